/*
 * Converts Android bitmaps to and from Base64 strings and JPEG files, and shrinks them toward a
 * size budget. compassBitmap measures the bitmap as a quality-100 JPEG. If it is over budget, it
 * passes both sides divided by the square root of the size ratio to zoomImage, because encoded
 * size tracks pixel area. getImageStr encodes as PNG and strToBitmap decodes, and each returns
 * null rather than throwing when it fails.
 */
package com.velletix.facecheck.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {


    /**
     * 像素压缩
     *
     * @param bitmap
     * @param maxfilesize 最大文件大小（KB），最小为10
     * @return
     */
    public static Bitmap compassBitmap(Bitmap bitmap, float maxfilesize) {
        // Budgets under 10 KB are raised to 10.
        if (maxfilesize < 10) {
            maxfilesize = 10;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        // Integer division happens before widening, so size is whole KB rounded down; 10,239 bytes
        // gives 9.0.
        double size = bytes.length / 1024;
        Loggers.i("FaceCheckResultActivity", "size1= " + size);

        if (size > maxfilesize) {
            // Example: size 400 KB and budget 100 give ratio 4 and sqrt 2, so 1000x800 becomes
            // 500x400, a quarter of the area. The result is not re-measured, so it only
            // approximates the budget.
            double val = size / maxfilesize;
            double sqrt = Math.sqrt(val);
            double heigth = bitmap.getHeight() / sqrt;
            double width = bitmap.getWidth() / sqrt;
            bitmap = zoomImage(bitmap, width, heigth);
        }
        return bitmap;
    }

    /**
     * 将图片转换成Base64编码的字符串
     */
    public static String getImageStr(Bitmap bitmap) {
        String imageString = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                String base64 = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
                //base64编码中可能包含\n和\r以及空格，因此除去分割符号
                base64 = base64.replaceAll("[\\s*\t\n\r]", "");
                imageString = base64;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos!=null){
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageString;
    }

    /**
     * 保存bitmap为图片
     *
     * @param bitmap
     * @param filepath 已经含路径的完整的文件路径
     */
    public static boolean saveBitmap(Bitmap bitmap, String filepath) {
        // A null bitmap or empty path gives false without touching the disk.
        if (bitmap == null || TextUtils.isEmpty(filepath)) {
            return false;
        }
        File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        boolean flag = false;
        try {
            out = new FileOutputStream(file);
            // Returns true only when compress reports success; any throwable while opening or
            // writing leaves flag false.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                flag = true;
            }
        } catch (Throwable e) {
            Loggers.e(e.toString());
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (Throwable e) {
                    Loggers.d(e.toString());
                }
            }
        }
        return flag;
    }

    /**
     * Base64字符串转Bitmap
     *
     * @param base64Str
     * @return
     */
    public static Bitmap strToBitmap(String base64Str) {
        Bitmap bm = null;
        try {
            // Decoding errors, such as malformed Base64 or a null input, are swallowed, and null
            // is returned; null is also returned when the bytes are not a decodable image.
            byte[] byteArray = Base64.decode(base64Str, Base64.DEFAULT);
            bm = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        } catch (Exception e) {

        }
        return bm;
    }


    /**
     * 按目标宽高缩放图片
     *
     * @param origin     原图
     * @param widthpixel 目标宽度
     * @param hightpixel 目标高度
     * @return 新的bitmap
     */
    public static Bitmap zoomImage(Bitmap origin, double widthpixel, double hightpixel) {
        float width = origin.getWidth();
        float height = origin.getHeight();
        Matrix matrix = new Matrix();
        // Scale factors are target over original per axis, so the aspect ratio can change;
        // 1000x800 with target 500x400 gives 0.5 on both axes.
        matrix.postScale((float) widthpixel / width, (float) hightpixel / height);// 长和宽放大缩小的比例
        // Filtering is on, so scaling is smoothed instead of nearest-pixel.
        return Bitmap.createBitmap(origin, 0, 0, (int) width, (int) height, matrix, true);
    }

}
