/*
 * Verifies the SDK license with a remote service on a ThreadManager task, posting the caller's map
 * unchanged and turning the answer into one success or error on the callback. A license counts as
 * valid only when the response reports success and its data flag is true. Any other response
 * forwards the server's error code and message. A transport failure forwards its ErrorCode,
 * falling back to C1019 when none is given.
 */
package com.velletix.facecheck.lib.handler;

import android.support.annotation.NonNull;

import com.velletix.facecheck.lib.bean.LicenseResponse;
import com.velletix.facecheck.lib.net.PostHelper;
import com.velletix.facecheck.lib.net.ResponseCallback;
import com.velletix.facecheck.lib.util.ErrorCode;
import com.velletix.facecheck.lib.util.Loggers;
import com.velletix.facecheck.lib.util.ThreadManager;
import com.velletix.facecheck.lib.util.XYConstant;

import java.util.Map;

/**
 * 检查License
 */
public class CheckLicenseHandler extends BaseHandler<String> {
    @Override
    public void handle(@NonNull final Map<String, String> map, @NonNull final Callback<String> callback) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // The host is chosen from the configured base URL: when it equals the one fixed
                // value compared here, the first host is used, and for any other base URL the
                // second.
                String domin = "https://cv.vendor-ai.example".equals(XYConstant.Base_URL) ? "https://api.vendor.example" : "https://test.vendor.example";
                PostHelper.postData(domin + XYConstant.API_CHECK_LICENSE, map, LicenseResponse.class, new ResponseCallback<LicenseResponse>() {

                    @Override
                    public void onSuccess(LicenseResponse baseResponse) {
                        //4.1 请求成功
                        Loggers.i("XYFaceCheckSDK", "checkLicense= " + baseResponse);
                        if (baseResponse.isSuccess() && baseResponse.isData()) {
                            //授权成功
                            callback.onSuccess("");
                        } else {
                            callback.onError(baseResponse.getErrorCode(), baseResponse.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(ErrorCode code) {
                        //4.2 请求错误
                        if (code != null) {
                            callback.onError(code.getErrorCode(), code.getErrorMsg());
                        } else {
                            callback.onError(ErrorCode.CODE_C1019.getErrorCode(), ErrorCode.CODE_C1019.getErrorMsg());
                        }
                    }
                });

            }
        });
    }
}
