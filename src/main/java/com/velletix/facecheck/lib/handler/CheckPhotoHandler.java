/*
 * Sends the fields of an existing photo check to the server and answers through onSuccess with an
 * XYResultInfo in each response case; only an exception inside handle's task reaches onError.
 * handle takes package_name out of the caller's map on a ThreadManager task, signAndSend signs and
 * encrypts the rest, and checkFace posts it with the SDK identifiers and device details. A server
 * result of "0" is marked successful. Other results, missing data, server errors and transport
 * failures come back as unsuccessful results that carry the photo bytes, so callers must read
 * isSuccess.
 */
package com.velletix.facecheck.lib.handler;

import android.support.annotation.NonNull;

import com.velletix.facecheck.lib.BuildConfig;
import com.velletix.facecheck.lib.XYFaceCheckSDK;
import com.velletix.facecheck.lib.bean.FaceCheckResponse;
import com.velletix.facecheck.lib.bean.Keys;
import com.velletix.facecheck.lib.bean.XYResultInfo;
import com.velletix.facecheck.lib.crypto.ContentEncryptor;
import com.velletix.facecheck.lib.net.JsonUtils;
import com.velletix.facecheck.lib.net.PostHelper;
import com.velletix.facecheck.lib.net.ResponseCallback;
import com.velletix.facecheck.lib.util.ErrorCode;
import com.velletix.facecheck.lib.util.Loggers;
import com.velletix.facecheck.lib.util.StringUtils;
import com.velletix.facecheck.lib.util.ThreadManager;
import com.velletix.facecheck.lib.util.XYConstant;
import com.velletix.facecheck.lib.util.XYUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 检测已经存在的图片
 * <p>
 * 0.2 构建参数
 * 0.3 生成签名
 * 0.4 生成加密内容
 * 2.1 构建参数 请求活体检测
 * 2.2 构建返回结果，回传
 */
public class CheckPhotoHandler extends BaseHandler<XYResultInfo> {
    /**
     * Assigned in handle before the task starts; notifyFailure drops the result if it is still
     * null.
     */
    private Callback<XYResultInfo> callback;
    /**
     * Not sent to the server by this class; it is only attached to result objects so the caller
     * gets its photo back.
     */
    private byte[] photoData;
    /**
     * Removed from the map before signing, so it travels only as an outer plain parameter.
     */
    private String packageName;

    public CheckPhotoHandler(byte[] photo) {
        this.photoData = photo;
    }

    /**
     * 发送面容比对请求
     *
     * @param content 活体加密数据
     */
    private void checkFace(String content) {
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

        // Both outcomes of this request are reported through the callback field set in handle.
        PostHelper.postData(XYConstant.Base_URL + XYConstant.URL_ASSESSMENT, params, FaceCheckResponse.class, new ResponseCallback<FaceCheckResponse>() {
            @Override
            public void onSuccess(FaceCheckResponse baseResponse) {
                //2.2 返回数据处理
                if (baseResponse.isSuccess()) {
                    XYResultInfo info = baseResponse.getData();
                    if (info != null) {
                        // The photo is attached before the code is rewritten, so both the
                        // successful and the unsuccessful result carry it.
                        info.setImg(photoData);
                        // On this path the server's "0" is replaced by the SDK's own CODE_00000
                        // value before the result reaches the caller.
                        if ("0".equals(info.getErrorCode())) {
                            info.setSuccess(true);
                            info.setErrorCode(ErrorCode.CODE_00000.getErrorCode());
                        } else {
                            String code;
                            switch (info.getErrorCode()) {
                                case "1":
                                    code = "";
                                    break;
                                case "2":
                                    code = "";
                                    break;
                                case "3":
                                    code = "";
                                    break;
                                case "4":
                                    code = "";
                                    break;
                                case "5":
                                    code = "";
                                    break;
                                case "6":
                                    code = "";
                                    break;
                                case "9":
                                    code = "";
                                    break;
                                default:
                                    code = "";
                                    break;
                            }
                            info.setSuccess(false);
                            info.setErrorCode(code);
                            info.setErrorMsg(info.getErrorMsg());
                        }
                        // A non-zero server result still goes to onSuccess, with success set to
                        // false.
                        callback.onSuccess(info);
                    } else {
                        // A successful response without data is treated as a failure with C1019.
                        notifyFailure(ErrorCode.CODE_C1019.getErrorCode(), ErrorCode.CODE_C1019.getErrorMsg());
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
     * Builds the failure as an ordinary result with an empty fee and the original photo, delivered
     * through onSuccess rather than onError.
     */
    private void notifyFailure(String code, String message) {
        XYResultInfo resultInfo = new XYResultInfo();
        resultInfo.setErrorCode(code);
        resultInfo.setFee("");
        resultInfo.setImg(photoData);
        resultInfo.setSuccess(false);
        resultInfo.setErrorMsg(message);
        if (callback != null) {
            callback.onSuccess(resultInfo);
        }
    }

    private void signAndSend(Map<String, String> map) {
        //1.1 生成签名
        String sign = StringUtils.getSingParams(map);
        //1.2 加入签名
        map.put("sign", sign);
        //1.3 生成加密
        String content = ContentEncryptor.encrypt(JsonUtils.toJson(map), "");
        //2.1 提交检查
        checkFace(content);
    }

    @Override
    public void handle(@NonNull final Map<String, String> map, @NonNull final Callback<XYResultInfo> callback) {
        this.callback = callback;
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Example: a map holding package_name and user fields leaves here with only
                    // the user fields, which are then signed and encrypted; the removal changes
                    // the caller's map too.
                    packageName = map.get("package_name");
                    map.remove("package_name");

                    //0.3 签名并发送
                    signAndSend(map);
                } catch (Exception e) {
                    Loggers.eThird("CheckPhotoHandler: handle: e=" + e.getMessage());
                    // Only failures thrown inside this task take the onError route.
                    callback.onError(ErrorCode.CODE_C1019.getErrorCode(), ErrorCode.CODE_C1019.getErrorMsg());
                }
            }
        });
    }

}
