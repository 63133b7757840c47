/*
 * Stand-in for the native library "velletix_face" (the liveness engine behind XYActionEngine's
 * native methods), which can't be had. A Robolectric shadow named in robolectric.properties: its
 * static methods run in place of XYActionEngine's native ones. It computes from its input:
 * a frame's luminance mean decides between no face (dark or bright) and a face, and a change of
 * that mean by more than 30 from the previous kept frame counts as the current action done.
 */
package com.velletix.action.core;

import android.content.Context;

import com.velletix.action.config.XYActionType;
import com.velletix.action.entity.FaceInfo;
import com.velletix.action.entity.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@Implements(value = XYActionEngine.class, isInAndroidSdk = false)
public class ShadowXYActionEngine {
    private static final String VERSION = "velletix_face stand-in 1.0";
    private static final int DARK_MEAN = 40;
    private static final int BRIGHT_MEAN = 220;
    private static final int ACTION_CHANGE = 30;

    private static boolean initialized;
    private static float minFacePercent;
    private static float maxFacePercent;
    private static int checkMask = -1;
    /** What setBackImageCount was last given; null while it was not called (one picture). */
    public static volatile Boolean backAllImages;

    private static int[] actions;
    private static int actionIndex;
    private static boolean actionBegun;
    private static double lastMean;
    /** Kept frames: their luminance planes, widths and heights. */
    private static final List<byte[]> keptLuma = new ArrayList<>();
    private static final List<int[]> keptSize = new ArrayList<>();

    @Resetter
    public static void reset() {
        initialized = false;
        minFacePercent = 0;
        maxFacePercent = 0;
        checkMask = -1;
        backAllImages = null;
        actions = null;
        clearRun();
    }

    private static void clearRun() {
        actionIndex = 0;
        actionBegun = false;
        lastMean = 0;
        keptLuma.clear();
        keptSize.clear();
    }

    @Implementation
    protected static int setFacePercent(float minFacePer, float maxFacePer) {
        minFacePercent = minFacePer;
        maxFacePercent = maxFacePer;
        return 0;
    }

    @Implementation
    protected static int setCheckMask(int mask) {
        checkMask = mask;
        return 0;
    }

    /** 12: a nod, then a blink; 13 and 14: a blink; -1 for any other type. */
    @Implementation
    protected static int setAliveType(int type) {
        clearRun();
        if (type == XYActionType.ACTION12.getActionID()) {
            actions = new int[]{XYActionType.ALIVE_NOD, XYActionType.ALIVE_BLINK};
        } else if (type == XYActionType.ACTION13.getActionID() || type == XYActionType.ACTION14.getActionID()) {
            actions = new int[]{XYActionType.ALIVE_BLINK};
        } else {
            actions = null;
            return -1;
        }
        return 0;
    }

    /**
     * buf is an NV21 frame: its first two thirds are the luminance plane, width pixels wide.
     * Returns 2 (no face, action not begun), -6 (no face after it began), 1 (face, action going
     * on), the next action's code (an action done) or 0 (the last action done).
     */
    @Implementation
    protected static int aliveDetect(int imageNum, int width, byte[] buf, int rotation, FaceInfo faceinfo) {
        if (actions == null || buf == null || width <= 0) {
            return -1;
        }
        int lumaLength = buf.length * 2 / 3;
        int height = lumaLength / width;
        long sum = 0;
        for (int i = 0; i < lumaLength; i++) {
            sum += buf[i] & 0xFF;
        }
        double mean = lumaLength == 0 ? 0 : (double) sum / lumaLength;
        if (mean < DARK_MEAN || mean > BRIGHT_MEAN) {
            faceinfo.face_status |= (short) (1 << (mean < DARK_MEAN ? 5 : 6));
            return actionBegun ? -6 : 2;
        }

        // A face: the middle half of the frame.
        faceinfo.face_rect = new int[]{width / 4, height / 4, width * 3 / 4, height * 3 / 4};
        byte[] luma = new byte[width * height];
        System.arraycopy(buf, 0, luma, 0, luma.length);
        keptLuma.add(luma);
        keptSize.add(new int[]{width, height});
        faceinfo.collected_image_count = keptLuma.size();

        int result = 1;
        if (!actionBegun) {
            actionBegun = true;
        } else if (actionIndex < actions.length && Math.abs(mean - lastMean) > ACTION_CHANGE) {
            actionIndex++;
            result = actionIndex < actions.length ? actions[actionIndex] : 0;
        }
        lastMean = mean;
        faceinfo.alive_action = actions[Math.min(actionIndex, actions.length - 1)];
        return result;
    }

    /** The kept frames as greyscale JPEGs, the last first; only that one unless setBackImageCount(true). */
    @Implementation
    protected static ArrayList<Image> getCollectedImages(int aliveType, long templateTime) {
        ArrayList<Image> images = new ArrayList<>();
        for (int i = keptLuma.size() - 1; i >= 0; i--) {
            int[] size = keptSize.get(i);
            BufferedImage picture = new BufferedImage(size[0], size[1], BufferedImage.TYPE_BYTE_GRAY);
            picture.getRaster().setDataElements(0, 0, size[0], size[1], keptLuma.get(i));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(picture, "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            images.add(new Image(out.toByteArray()));
            if (!Boolean.TRUE.equals(backAllImages)) {
                break;
            }
        }
        return images;
    }

    /** {"code":0,...} when all five models are non-empty and each size is its array's length. */
    @Implementation
    protected static String initFaceDetector(
            Context context, String mCachePath,
            byte[] blinkModelData, int blinkModelSize,
            byte[] havEveModelData, int havEveModelSize,
            byte[] trackingModelData, int trackingModelSize,
            byte[] faceDetModelData, int faceDetModelSize,
            byte[] faceDetParamData, int faceDetParamSize) {
        byte[][] models = {blinkModelData, havEveModelData, trackingModelData, faceDetModelData, faceDetParamData};
        int[] sizes = {blinkModelSize, havEveModelSize, trackingModelSize, faceDetModelSize, faceDetParamSize};
        for (int i = 0; i < models.length; i++) {
            if (models[i] == null || models[i].length == 0 || sizes[i] != models[i].length) {
                initialized = false;
                return "{\"code\":" + (20001 + i) + ",\"msg\":\"模型" + (i + 1) + "数据不合法\"}";
            }
        }
        initialized = true;
        clearRun();
        return "{\"code\":0,\"msg\":\"success\"}";
    }

    @Implementation
    protected static int freeFaceDetector() {
        reset();
        return 0;
    }

    @Implementation
    protected static void setBackImageCount(boolean isReturnOneImage) {
        backAllImages = isReturnOneImage;
    }

    @Implementation
    protected static String getVersionNum() {
        return VERSION;
    }
}
