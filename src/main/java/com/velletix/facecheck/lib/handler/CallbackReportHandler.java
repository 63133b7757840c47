/*
 * Reports a liveness result to the backend on a ThreadManager task, so handle returns as soon as
 * the task is queued. The task signs the caller's parameter map and encrypts it as JSON into one
 * content value. It wraps that value with the SDK's member, terminal and license identifiers and a
 * fixed version, then posts it to the callback endpoint under the configured base URL. The
 * server's answer or the failure code is written to the log.
 */
package com.velletix.facecheck.lib.handler;

import android.support.annotation.NonNull;

import com.velletix.facecheck.lib.XYFaceCheckSDK;
import com.velletix.facecheck.lib.bean.CallbackInfo;
import com.velletix.facecheck.lib.crypto.ContentEncryptor;
import com.velletix.facecheck.lib.net.JsonUtils;
import com.velletix.facecheck.lib.net.PostHelper;
import com.velletix.facecheck.lib.net.ResponseCallback;
import com.velletix.facecheck.lib.util.ErrorCode;
import com.velletix.facecheck.lib.util.Loggers;
import com.velletix.facecheck.lib.util.StringUtils;
import com.velletix.facecheck.lib.util.ThreadManager;
import com.velletix.facecheck.lib.util.XYConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * 向后台进行活体检查的回调上报
 */
public class CallbackReportHandler extends BaseHandler<Boolean> {
    @Override
    public void handle(@NonNull final Map<String, String> map, @NonNull Callback<Boolean> callback) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // The signature is computed before "sign" is added, so it covers only the caller's
                // own entries; putting it also changes the caller's map, which the caller sees
                // after the task runs.
                String sign = StringUtils.getSingParams(map);
                map.put("sign", sign);
                //3.2 构建参数
                String content = ContentEncryptor.encrypt(JsonUtils.toJson(map), "");
                XYFaceCheckSDK sdk = XYFaceCheckSDK.getInstance();
                Map<String, String> params = new HashMap<>();
                params.put("member_id", StringUtils.getNullString(sdk.getMemberId()));
                params.put("terminal_id", StringUtils.getNullString(sdk.getTerminalId()));
                params.put("license", StringUtils.getNullString(sdk.getLicense()));
                // Only this encrypted value carries the caller's fields; the other four outer
                // fields travel next to it in plain form.
                params.put("content", StringUtils.getNullString(content));
                params.put("version", "0.0.4");
                //3.3 提交请求
                PostHelper.postData(XYConstant.Base_URL + XYConstant.URL_CALLBACK, params, CallbackInfo.class, new ResponseCallback<CallbackInfo>() {
                    @Override
                    public void onSuccess(CallbackInfo baseResponse) {
                        //4.1 请求成功
                        Loggers.i("onSuccess: baseResponse=" + baseResponse);
                    }

                    @Override
                    public void onFailure(ErrorCode code) {
                        //4.2 请求失败
                        Loggers.eThird("previewCallback: onFailure: code=" + code.getErrorCode() + ";message="
                                + code.getErrorMsg());
                    }
                });
            }
        });
    }
}
