/*
 * Runs the privacy-agreement step of a face check. It initialises the agreement SDK with the
 * face-check SDK's member id, the fixed "FACE_CHECK" scene and a device identifier from UUIDS. It
 * then asks that SDK to check the agreement and forwards the outcome to the caller's callback:
 * success carries an empty string, and errors keep the agreement SDK's code and message.
 */
package com.velletix.facecheck.lib.handler;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velletix.facecheck.lib.XYFaceCheckSDK;
import com.velletix.facecheck.lib.agrement.AgrementSDK;
import com.velletix.facecheck.lib.agrement.interfaces.PrivacyProtocolCallback;
import com.velletix.facecheck.lib.util.Loggers;
import com.velletix.facecheck.lib.util.UUIDS;

import java.util.Map;

/**
 * 类描述：协议处理handler
 *
 */
public class AgreementCheckHandler extends BaseHandler<String> {
    /**
     * Kept for the handler's lifetime; handle passes it both to UUIDS for the identifier and to
     * checkAgrement as its context.
     */
    private Context context;

    public AgreementCheckHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(@NonNull Map<String, String> map, final @NonNull Callback<String> callback) {
        XYFaceCheckSDK sdk = XYFaceCheckSDK.getInstance();
        //0. 获取唯一标识
        String uuid = UUIDS.getUUID(context);
        //1.1 协议初始化
        AgrementSDK.getInstance().init(sdk.getMemberId(), "FACE_CHECK", "", uuid);
        AgrementSDK.getInstance().checkAgrement(context, new PrivacyProtocolCallback() {
            @Override
            public void onError(String code, String msg) {
                Loggers.i(TAG, "onError: s=" + code + "" + msg);
                callback.onError(code, msg);
            }
            @Override
            public void onSuccess(String code, String msg) {
                //2.1 协议完成回调
                Loggers.i(TAG, "onSuccess: s=" + code + "" + msg);
                callback.onSuccess("");
            }
        });
    }

    private static final String TAG = "CheckAgrementHandler";
}
