/*
 * Checks an already captured face photo for liveness. handle compresses the image on a
 * ThreadManager task, Base64-encodes it into the caller's map, takes package_name out, and signs
 * and encrypts the rest. checkLivePic then posts the encrypted content with the SDK identifiers
 * and device details. A data code of "0" returns the Base64 image to the callback; codes "1" to
 * "4" map to C2003 to C2006, and any other code maps to C1019. Callback, image and package name
 * sit in fields shared by these steps, so a second handle on the same instance overwrites them.
 */
package com.velletix.facecheck.lib.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velletix.facecheck.lib.BuildConfig;
import com.velletix.facecheck.lib.XYFaceCheckSDK;
import com.velletix.facecheck.lib.bean.Keys;
import com.velletix.facecheck.lib.bean.LivePicData;
import com.velletix.facecheck.lib.bean.LivePicResponse;
import com.velletix.facecheck.lib.crypto.ContentEncryptor;
import com.velletix.facecheck.lib.net.JsonUtils;
import com.velletix.facecheck.lib.net.PostHelper;
import com.velletix.facecheck.lib.net.ResponseCallback;
import com.velletix.facecheck.lib.util.BitmapUtils;
import com.velletix.facecheck.lib.util.ErrorCode;
import com.velletix.facecheck.lib.util.Loggers;
import com.velletix.facecheck.lib.util.StringUtils;
import com.velletix.facecheck.lib.util.ThreadManager;
import com.velletix.facecheck.lib.util.XYConstant;
import com.velletix.facecheck.lib.util.XYUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：核对已经有的活体照片
 */
public class CheckLivePicHandler extends BaseHandler<String> {
    /**
     * Set by handle and read later by the response callbacks through notifyFailure, which drops
     * errors while it is still null.
     */
    private Callback<String> callback;
    private byte[] imageData;
    /**
     * Filled in the background task and returned on a "0" response, so the caller receives the
     * compressed image's Base64 text rather than the original bytes.
     */
    private String imageBase64;
    /**
     * Taken out of the map before signing, so it is sent only as an outer plain parameter, not
     * inside the signed content.
     */
    private String packageName;

    public CheckLivePicHandler(byte[] image) {
        imageData = image;
    }

    /**
     * 发送检查
     *
     * @param content 活体加密数据
     */
    private void checkLivePic(String content) {
        XYFaceCheckSDK sdk = XYFaceCheckSDK.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("member_id", StringUtils.getNullString(sdk.getMemberId()));
        params.put("terminal_id", StringUtils.getNullString(sdk.getTerminalId()));
        params.put("content", StringUtils.getNullString(content));
        params.put("license", StringUtils.getNullString(sdk.getLicense()));
        params.put("version", BuildConfig.VERSION_NAME);
        params.put("package_name", packageName);
        params.put("serial", XYUtils.getSerial());
        params.put("interface_version", Keys.INTERFACE_VERSION);

        //请求活体检验
        PostHelper.postData(XYConstant.Base_URL + XYConstant.URL_ENHANCEDBIOPSY, params, LivePicResponse.class, new ResponseCallback<LivePicResponse>() {
            @Override
            public void onSuccess(LivePicResponse baseResponse) {
                Loggers.i("XYFaceCheckSDK", "checkLivePic= " + baseResponse);
                //2.2 返回数据处理
                if (baseResponse.isSuccess() && baseResponse.getData() != null) {
                    LivePicData data = baseResponse.getData();
                    // Example: a data code of "2" skips this branch, and the switch below reports
                    // C2004 with its message.
                    if (TextUtils.equals("0", data.getCode())) {
                        callback.onSuccess(imageBase64);
                    } else {
                        String code;
                        String message;
                        switch (data.getCode()) {
                            case "1":
                                code = ErrorCode.CODE_C2003.getErrorCode();
                                message = ErrorCode.CODE_C2003.getErrorMsg();
                                break;
                            case "2":
                                code = ErrorCode.CODE_C2004.getErrorCode();
                                message = ErrorCode.CODE_C2004.getErrorMsg();
                                break;
                            case "3":
                                code = ErrorCode.CODE_C2005.getErrorCode();
                                message = ErrorCode.CODE_C2005.getErrorMsg();
                                break;
                            case "4":
                                code = ErrorCode.CODE_C2006.getErrorCode();
                                message = ErrorCode.CODE_C2006.getErrorMsg();
                                break;
                            default:
                                code = ErrorCode.CODE_C1019.getErrorCode();
                                message = ErrorCode.CODE_C1019.getErrorMsg();
                                break;
                        }
                        notifyFailure(code, message);
                    }
                } else {
                    //2.1 返回失败
                    notifyFailure(baseResponse.getErrorCode(), baseResponse.getErrorMsg());
                }
            }

            @Override
            public void onFailure(ErrorCode code) {
                //3.1 访问失败
                if (code != null) {
                    notifyFailure(code.getErrorCode(), code.getErrorMsg());
                } else {
                    notifyFailure(ErrorCode.CODE_C1019.getErrorCode(), ErrorCode.CODE_C1019.getErrorMsg());
                }
            }
        });
    }

    /**
     * Every error from the network response goes through here; the exception path in handle calls
     * the callback directly instead.
     */
    private void notifyFailure(String code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    /**
     * @param map 增加签名，发送检验请求
     */
    private void signAndSend(Map<String, String> map) {
        //1.1 生成签名
        String sign = StringUtils.getSingParams(map);
        //1.2 加入签名
        map.put("sign", sign);
        //1.3 生成加密
        String content = ContentEncryptor.encrypt(JsonUtils.toJson(map), "");
        //2.1 提交检查
        checkLivePic(content);
    }

    @Override
    public void handle(@NonNull final Map<String, String> map, @NonNull final Callback<String> callback) {
        this.callback = callback;
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //0.1 计算并压缩照片
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    //0.2 请求图片转换 BASE64 数据
                    Bitmap compassBitmap = BitmapUtils.compassBitmap(bitmap, 40.0F);
                    // Stored in the field before it is added to the map, because the success path
                    // returns this field rather than reading the map again.
                    imageBase64 = StringUtils.getNullString(BitmapUtils.getImageStr(compassBitmap));
                    // The image goes into the caller's own map, so after the task that map also
                    // holds image and sign and no longer holds package_name.
                    map.put("image", imageBase64);
                    // Read before removal; if the caller gave no package_name, the outer parameter
                    // is put as null.
                    packageName = map.get("package_name");
                    map.remove("package_name");

                    //0.3 签名并发送
                    signAndSend(map);
                } catch (Exception e) {
                    // Any exception in decoding, compressing, signing or encrypting, including a
                    // null image array, ends here and is reported as C1019.
                    Loggers.eThird("CheckLivePicHandler: handle: e=" + e.getMessage());
                    callback.onError(ErrorCode.CODE_C1019.getErrorCode(), ErrorCode.CODE_C1019.getErrorMsg());
                }
            }
        });
    }
}
