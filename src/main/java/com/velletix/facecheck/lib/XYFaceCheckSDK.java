/*
 * Runs the face verification flow as one shared instance, with the instance holding the merchant
 * credentials from init and the per-transaction transId, name and ID number that later steps send.
 * checkSDK validates those values locally, then checks the license and then the agreement, and
 * posts one code to OnXYCheckListener through the handler. After that passes, startXYFaceCheck
 * runs the live preview, optionally collects device info, sends the captured bytes for a
 * live-picture check and then a photo comparison. Every outcome or error becomes an XYResultInfo
 * posted to OnXYFaceCheckListener, while a preview report goes out on its own path.
 */
package com.velletix.facecheck.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.velletix.facecheck.lib.handler.AgreementCheckHandler;
import com.velletix.facecheck.lib.handler.BaseHandler;
import com.velletix.facecheck.lib.handler.CallbackReportHandler;
import com.velletix.facecheck.lib.handler.CheckLicenseHandler;
import com.velletix.facecheck.lib.handler.CheckLivePicHandler;
import com.velletix.facecheck.lib.handler.CheckPhotoHandler;
import com.velletix.facecheck.lib.handler.DeviceInfoRequest;
import com.velletix.facecheck.lib.handler.LivePreviewHandler;
import com.velletix.facecheck.lib.bean.XYDeviceInfo;
import com.velletix.facecheck.lib.bean.XYFaceCheckAction;
import com.velletix.facecheck.lib.bean.XYFaceCheckStep;
import com.velletix.facecheck.lib.bean.XYResultInfo;
import com.velletix.facecheck.lib.device.DeviceInfoChecker;
import com.velletix.facecheck.lib.interfaces.OnXYCheckListener;
import com.velletix.facecheck.lib.interfaces.OnXYFaceCheckListener;
import com.velletix.facecheck.lib.interfaces.OnXYPreviewListener;
import com.velletix.facecheck.lib.util.DateUtils;
import com.velletix.facecheck.lib.util.ErrorCode;
import com.velletix.facecheck.lib.util.IdCardUtils;
import com.velletix.facecheck.lib.util.IdNameUtils;
import com.velletix.facecheck.lib.util.Loggers;
import com.velletix.facecheck.lib.util.StringUtils;
import com.velletix.facecheck.lib.util.XYConstant;
import com.velletix.facecheck.lib.util.XYUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 人脸识别SDK
 */
public class XYFaceCheckSDK {
    public static final String TAG = "XYFaceCheckSDK";
    /**
     * Values for Message.what. handleMessage has cases only for CODE_LICENSE (10) and
     * CODE_FACE_CHECK (31); a message with any other value falls to default and is dropped.
     */
    private static final int CODE_LICENSE = 10;
    private static final int CODE_FACE_CHECK_START = 30;
    private static final int CODE_FACE_CHECK = 31;
    private static final int CODE_PREVIEW_READY = 20;
    private static final int CODE_PREVIEW_CHANGED = 21;
    private static final int CODE_PREVIEW_FINISH = 22;
    private static XYFaceCheckSDK instance = null;
    /**
     * Read again at several points of a run: in checkParams, in the preview success callback, in
     * livePicCheck and in faceCheck, so changing it mid-run affects only the later steps.
     */
    private boolean collectDeviceInfo = true;//是否采集设备信息
    private String memberId;
    private String terminalId;
    private String transId;
    private String idName;
    private String idNo;
    private String license;
    /**
     * The gate for startXYFaceCheck. Only the agreement success sets it true; a license error or
     * an agreement error sets it back to false.
     */
    private boolean isLicenseChecked = false;
    /**
     * Handed to LivePreviewHandler when startXYFaceCheck runs, so setXYFaceCheckAction must be
     * called before that call to take effect.
     */
    private XYFaceCheckAction mXYFaceCheckAction = XYFaceCheckAction.ACTION_BLINK_OTHERONE;
    private OnXYFaceCheckListener onXYFaceCheckListener;
    private OnXYCheckListener onXYCheckListener;
    /**
     * Written only by a successful getDeviceInfo and never cleared, so it keeps the value from an
     * earlier run when a later collection fails. livePicCheck sends its sign, and faceCheck
     * attaches it to a successful result.
     */
    private XYDeviceInfo mXYDeviceInfo;
    /**
     * A weak reference keeps the long-lived singleton from holding the Context alive. Once the
     * reference is cleared, checkParams rejects the call with C0002.
     */
    private WeakReference<Context> contextReference;//方法上下文
    /**
     * Kept so that cancelFaceCheck can release the preview that is running.
     */
    private LivePreviewHandler previewHandler = null;
    /**
     * Read only when faceCheck builds its request, where it is sent as "url".
     */
    private String backUrl;
    private boolean debug;
    private boolean playSound;//是否播放语音提示

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private XYFaceCheckSDK() {
    }

    /**
     * Double-checked locking creates the single instance. Because the handler field is built in
     * the constructor, the thread of the first caller decides which looper delivers every
     * callback.
     */
    public static XYFaceCheckSDK getInstance() {
        if (instance == null) {
            synchronized (XYFaceCheckSDK.class) {
                if (instance == null) {
                    instance = new XYFaceCheckSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param mContext   上下文
     * @param memberId   商户号
     * @param terminalId 终端号
     * @param license    授权码
     */
    public void init(Context mContext, String memberId, String terminalId, String license) {
        // Only a weak reference is kept; see contextReference.
        contextReference = new WeakReference<>(mContext);
        this.memberId = memberId;
        this.terminalId = terminalId;
        this.license = license;
    }

    /**
     * 初始化，并设置是否播放语音提示
     *
     * @param playSound 是否播放语音提示
     */
    public void init(Context mContext, String memberId, String terminalId, String license, boolean playSound) {
        // Set before delegating, so both overloads share the same storage. The four-argument init
        // never touches playSound, so calling it later keeps the earlier value.
        this.playSound = playSound;
        init(mContext, memberId, terminalId, license);
    }

    /**
     * 打开人脸识别页面
     *
     * @param showInputView 是否显示输入姓名和身份证号的页面
     * @param inputEditing  输入框是否可编辑
     */
    public void start(Context context, String transId, boolean showInputView, boolean inputEditing,
                      String idName, String idNo) {
        // Kept as checkSDK keeps them: leaving the screen before checkSDK reports this transaction.
        this.transId = transId;
        // The fields hold the normalised values that later requests send. The intent extras below
        // carry the raw arguments instead.
        this.idName = StringUtils.getNullString(idName);
        this.idNo = StringUtils.getNullString(idNo);
        Intent intent = new Intent(context, XYFaceCheckActivity.class);
        intent.putExtra(XYFaceCheckActivity.EXTRA_TRANS_ID, transId);
        intent.putExtra(XYFaceCheckActivity.EXTRA_SHOW_INPUT_VIEW, showInputView);
        intent.putExtra(XYFaceCheckActivity.EXTRA_INPUT_EDITING, inputEditing);
        intent.putExtra(XYFaceCheckActivity.EXTRA_ID_NAME, idName);
        intent.putExtra(XYFaceCheckActivity.EXTRA_ID_NO, idNo);
        // A non-Activity context has no task to start into, and Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public boolean isPlaySound() {
        return playSound;
    }

    /**
     * Starts the authorisation check for one transaction. The result arrives later on the
     * handler's looper through onXYCheckListener, and each failing local check posts exactly one
     * code.
     */
    public void checkSDK(final Context context, String transId, String idName,
                         String idNo, OnXYCheckListener onXYCheckListener) {
        this.transId = transId;
        this.idName = StringUtils.getNullString(idName);
        this.idNo = StringUtils.getNullString(idNo);
        // The handler reads this field when it delivers, so if checkSDK is called again before the
        // first result arrives, both results go to the newer listener.
        this.onXYCheckListener = onXYCheckListener;

        if (checkParams(context)) {
            checkLicense(context);
        }
    }

    /**
     * The checks run in order and the first failure wins. For example, with memberId empty and
     * license also empty only C0006 is reported. The name is checked before the ID number, and
     * both checks use the normalised fields.
     */
    private boolean checkParams(Context mContext) {
        boolean flag = false;
        if (contextReference == null || contextReference.get() == null) {
            handleLicenseCallback(ErrorCode.CODE_C0002.getErrorCode(), ErrorCode.CODE_C0002.getErrorMsg());
        } else if (TextUtils.isEmpty(memberId)) {
            handleLicenseCallback(ErrorCode.CODE_C0006.getErrorCode(), ErrorCode.CODE_C0006.getErrorMsg());
        } else if (TextUtils.isEmpty(terminalId)) {
            handleLicenseCallback(ErrorCode.CODE_C0007.getErrorCode(), ErrorCode.CODE_C0007.getErrorMsg());
        } else if (TextUtils.isEmpty(license)) {
            handleLicenseCallback(ErrorCode.CODE_C0008.getErrorCode(), ErrorCode.CODE_C0008.getErrorMsg());
        } else if (TextUtils.isEmpty(transId)) {
            handleLicenseCallback(ErrorCode.CODE_C0009.getErrorCode(), ErrorCode.CODE_C0009.getErrorMsg());
        } else if (!IdNameUtils.isValidatedName(idName)) {
            handleLicenseCallback(ErrorCode.CODE_C0011.getErrorCode(), ErrorCode.CODE_C0011.getErrorMsg());
        } else if (!IdCardUtils.isValidatedAllIdcard(idNo)) {
            handleLicenseCallback(ErrorCode.CODE_C0010.getErrorCode(), ErrorCode.CODE_C0010.getErrorMsg());
        } else if (XYUtils.checkModelNotExsit(mContext)) {
            handleLicenseCallback(ErrorCode.CODE_C1001.getErrorCode(), ErrorCode.CODE_C1001.getErrorMsg());
        } else if (XYUtils.checkModelIllegal(mContext)) {
            handleLicenseCallback(ErrorCode.CODE_C1002.getErrorCode(), ErrorCode.CODE_C1002.getErrorMsg());
        } else if (collectDeviceInfo && !DeviceInfoChecker.isAvailable()) {
            handleLicenseCallback(ErrorCode.CODE_C9998.getErrorCode(), ErrorCode.CODE_C9998.getErrorMsg());
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Sends the stored credentials and the package name. Success does not finish authorisation: it
     * chains to checkAgrement, and isLicenseChecked is left unchanged until that step ends.
     */
    private void checkLicense(final Context context) {
        Map<String, String> parserParams = new HashMap<>();
        parserParams.put("member_id", StringUtils.getNullString(memberId));
        parserParams.put("terminal_id", StringUtils.getNullString(terminalId));
        parserParams.put("license", StringUtils.getNullString(license));
        // The package name comes from the stored context reference, not from the context argument.
        parserParams.put("package_name", XYUtils.getPackageName(contextReference.get()));

        new CheckLicenseHandler().handle(parserParams, new BaseHandler.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                Loggers.e(TAG, "checkLicense: onSuccess: result=" + result);
                checkAgrement(context);
            }

            @Override
            public void onError(String errorCode, String msg) {
                Loggers.e(TAG, "checkLicense: onFailure: code=" + errorCode + ";message=" + msg);
                isLicenseChecked = false;
                handleLicenseCallback(errorCode, msg);
            }
        });
    }

    /**
     * The request carries an empty parameter map; its input comes only from the context given to
     * the handler's constructor.
     */
    private void checkAgrement(Context context) {
        Map<String, String> parserParams = new HashMap<>();
        new AgreementCheckHandler(context).handle(parserParams, new BaseHandler.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                // The only place the gate opens. It is set before the 00000 code is posted, so a
                // listener may call startXYFaceCheck as soon as it sees success.
                isLicenseChecked = true;
                handleLicenseCallback(ErrorCode.CODE_00000.getErrorCode(), ErrorCode.CODE_00000.getErrorMsg());
            }

            @Override
            public void onError(String errorCode, String msg) {
                isLicenseChecked = false;
                handleLicenseCallback(errorCode, msg);
            }
        });
    }

    /**
     * 开始人脸采集，未通过授权校验时返回false
     */
    public boolean startXYFaceCheck(@NonNull FrameLayout frameLayout, @NonNull OnXYPreviewListener previewListener) {
        // Returns false and starts nothing, with no listener call, until a checkSDK run has passed
        // both the license and the agreement checks.
        boolean flag = false;
        if (isLicenseChecked) {
            flag = true;
            previewHandler = new LivePreviewHandler(frameLayout, mXYFaceCheckAction, previewListener);
            previewHandler.handle(null, new BaseHandler.Callback<byte[]>() {
                @Override
                public void onSuccess(byte[] result) {
                    Loggers.e(TAG, "startFaceCheck: onSuccess: result=" + result.length);
                    String currentDateString = DateUtils.getCurrentDateString(DateUtils.PATTERN_YYYYMMddHHMMSS);
                    // When collection is on, livePicCheck runs from getDeviceInfo's callback; when
                    // it is off, it runs directly with the capture time.
                    if (collectDeviceInfo) {
                        getDeviceInfo(result);
                    } else {
                        livePicCheck(result, currentDateString);
                    }
                    // The preview report is sent at once with "Y", without waiting for the
                    // live-picture or comparison result.
                    previewCallback(true, currentDateString);
                }

                @Override
                public void onError(String code, String message) {
                    Loggers.e(TAG, "startFaceCheck: onFailure: code=" + code + ";message=" + message);
                    // A preview failure is reported to the face listener as a live-picture-step
                    // error, and the report is sent with "N".
                    errorMessage(code, message, XYFaceCheckStep.STEP_LIVEPIC_CHECK);
                    previewCallback(false, DateUtils.getCurrentDateString(DateUtils.PATTERN_YYYYMMddHHMMSS));
                }
            });
        }
        return flag;
    }

    /**
     * 获取采集设备信息
     */
    private void getDeviceInfo(final byte[] predata) {
        // Both callbacks below go on to livePicCheck, so a failed device-info collection never
        // stops the flow; it only decides whether mXYDeviceInfo is refreshed.
        Map<String, String> parserParams = new HashMap<>();
        parserParams.put("name", StringUtils.getNullString(idName));
        parserParams.put("idNo", StringUtils.getNullString(idNo));
        new DeviceInfoRequest(contextReference.get()).handle(parserParams, new BaseHandler.Callback<XYDeviceInfo>() {
            @Override
            public void onSuccess(XYDeviceInfo xyDeviceInfo) {
                Loggers.e(TAG, "getDeviceInfo: onSuccess: result=" + xyDeviceInfo);
                mXYDeviceInfo = xyDeviceInfo;
                // The trade date is taken when the device info arrives, not when the face was
                // captured.
                String currentDateString = DateUtils.getCurrentDateString(DateUtils.PATTERN_YYYYMMddHHMMSS);
                livePicCheck(predata, currentDateString);
            }

            @Override
            public void onError(String code, String message) {
                //继续动体检测流程
                Loggers.e(TAG, "getDeviceInfo: onFailure: code=" + code + ";message=" + message);
                String currentDateString = DateUtils.getCurrentDateString(DateUtils.PATTERN_YYYYMMddHHMMSS);
                livePicCheck(predata, currentDateString);
            }
        });
    }

    /**
     * 活体图片检测
     */
    private void livePicCheck(final byte[] predata, String currentDateString) {
        Map<String, String> parserParams = new HashMap<>();
        parserParams.put("trans_id", StringUtils.getNullString(transId));
        parserParams.put("trade_date", StringUtils.getNullString(currentDateString));
        parserParams.put("product_type", "TPHTJC");
        parserParams.put("sub_product_type", "");
        parserParams.put("source", "ANDROID");
        parserParams.put("id_no", StringUtils.getNullString(idNo));
        parserParams.put("id_name", StringUtils.getNullString(idName));
        // A sign is sent only when collection is on and device info exists; in every other case
        // the field is an empty string.
        if (null != mXYDeviceInfo && collectDeviceInfo) {
            parserParams.put("dfp_sign", mXYDeviceInfo.getSign());
        } else {
            parserParams.put("dfp_sign", "");
        }
        parserParams.put("package_name", XYUtils.getPackageName(contextReference.get()));
        // On success the returned string is passed on as the photo for the comparison step.
        new CheckLivePicHandler(predata).handle(parserParams, new BaseHandler.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                Loggers.e(TAG, "livePicCheck: onSuccess: result=" + result);
                //动体检测通过，进行人脸比对操作
                faceCheck(predata, result);
            }

            @Override
            public void onError(String code, String msg) {
                Loggers.e(TAG, "livePicCheck: onFailure: code=" + code + ";message=" + msg);
                errorMessage(code, msg, XYFaceCheckStep.STEP_LIVEPIC_CHECK);
            }
        });
    }

    /**
     * 人脸比对
     */
    private void faceCheck(final byte[] predata, String photo) {
        // Each step stamps its own current time, so the trade date here can differ from the one
        // livePicCheck sent.
        final String currentDateString = DateUtils.getCurrentDateString(DateUtils.PATTERN_YYYYMMddHHMMSS);

        Map<String, String> parserParams = new HashMap<>();
        parserParams.put("trans_id", StringUtils.getNullString(transId));
        parserParams.put("trade_date", StringUtils.getNullString(currentDateString));
        parserParams.put("source", "ANDROID");
        parserParams.put("product_type", "YYRXBD");
        parserParams.put("sub_product_type", "");
        parserParams.put("url", StringUtils.getNullString(backUrl));
        parserParams.put("id_no", StringUtils.getNullString(idNo));
        parserParams.put("id_name", StringUtils.getNullString(idName));
        parserParams.put("photo", photo);
        parserParams.put("package_name", XYUtils.getPackageName(contextReference.get()));
        new CheckPhotoHandler(predata).handle(parserParams, new BaseHandler.Callback<XYResultInfo>() {
            @Override
            public void onSuccess(XYResultInfo info) {
                Loggers.e(TAG, "faceCheck: onSuccess: info=" + info);
                // A null result is turned into a C1019 error at the comparison step, so the
                // listener always gets a non-null result.
                if (info != null) {
                    // The identity fields are overwritten with the SDK's normalised copies before
                    // delivery.
                    info.setIdNo(idNo);
                    info.setIdName(idName);
                    info.setXyFaceCheckStep(XYFaceCheckStep.STEP_FACE_CHECK);
                    // A successful result also gets the device info when collection is on; a
                    // failed result is stamped with the transaction id instead.
                    if (info.isSuccess()) {
                        //设置设备信息
                        if (collectDeviceInfo) {
                            info.setDeviceInfo(mXYDeviceInfo);
                        }
                        faceCheckReturnData(info);
                    } else {
                        info.setTransId(transId);
                        info.setIdName(idName);
                        info.setIdNo(idNo);
                        faceCheckReturnData(info);
                    }
                } else {
                    errorMessage(ErrorCode.CODE_C1019.getErrorCode(), ErrorCode.CODE_C1019.getErrorMsg(), XYFaceCheckStep.STEP_FACE_CHECK);
                }
            }

            @Override
            public void onError(String code, String msg) {
                Loggers.e(TAG, "faceCheck: onFailure: code=" + code + ";message=" + msg);
                errorMessage(code, msg, XYFaceCheckStep.STEP_FACE_CHECK);
            }
        });
    }

    /**
     * The report is fire-and-forget: both outcomes are only logged and never reach a listener.
     */
    private void previewCallback(boolean isSuccess, String currentDateString) {
        Map<String, String> map = new HashMap<>();
        map.put("member_id", StringUtils.getNullString(memberId));
        map.put("terminal_id", StringUtils.getNullString(terminalId));
        map.put("trans_id", StringUtils.getNullString(transId));
        map.put("product_type", "HTJC_XY");
        map.put("fee", "");
        map.put("transDate", StringUtils.getNullString(currentDateString));
        map.put("success", (isSuccess ? "Y" : "N"));

        new CallbackReportHandler().handle(map, new BaseHandler.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Loggers.e(TAG, "previewCallback: onSuccess: result=" + result);
            }

            @Override
            public void onError(String code, String message) {
                Loggers.e(TAG, "previewCallback: onFailure: code=" + code + ";message=" + message);
            }
        });
    }

    /**
     * Package-private, so other classes in the package can report a failure. It builds a result
     * with success false, fee "N" and the current transaction fields, then delivers it the same
     * way as a normal result.
     */
    void errorMessage(String errorCode, String errorMessage, XYFaceCheckStep xyFaceCheckStep) {
        Loggers.i(TAG, "errorMessage: transId=" + transId + ": xyFaceCheckStep=" + xyFaceCheckStep.getStepValue());
        XYResultInfo info = new XYResultInfo();
        info.setErrorCode(errorCode);
        info.setFee("N");
        info.setSuccess(false);
        info.setTransId(transId);
        info.setIdName(idName);
        info.setIdNo(idNo);
        info.setErrorMsg(errorMessage);
        info.setXyFaceCheckStep(xyFaceCheckStep);
        faceCheckReturnData(info);
    }

    /**
     * Empty score and level fields are defaulted to "0.0", "0" and "0", so the listener never sees
     * them empty. A null result skips the defaults but is still posted.
     */
    private void faceCheckReturnData(XYResultInfo mXYResultInfo) {
        if (mXYResultInfo != null) {
            if (TextUtils.isEmpty(mXYResultInfo.getScore())) {
                mXYResultInfo.setScore("0.0");
            }
            if (TextUtils.isEmpty(mXYResultInfo.getLevel1())) {
                mXYResultInfo.setLevel1("0");
            }

            if (TextUtils.isEmpty(mXYResultInfo.getLevel2())) {
                mXYResultInfo.setLevel2("0");
            }
        }
        Message msg = Message.obtain();
        msg.what = CODE_FACE_CHECK;
        msg.obj = mXYResultInfo;
        // Posting through the handler moves the listener call onto the handler's looper thread,
        // whatever thread the network callback ran on.
        handler.sendMessage(msg);
    }

    /**
     * Bound to the looper of the thread that constructed the singleton; see getInstance.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_LICENSE: {
                    Bundle bundle = msg.getData();
                    String code = bundle.getString("code");
                    String message = bundle.getString("msg");
                    // The "code" and "msg" keys must match the keys written by
                    // handleLicenseCallback.
                    onXYCheckListener.onChecked(code, message);
                }
                break;

                case CODE_FACE_CHECK: {
                    XYResultInfo result = (XYResultInfo) msg.obj;
                    // A face result is silently dropped when no listener is set, so
                    // setOnXYFaceCheckListener must be called before startXYFaceCheck.
                    if (onXYFaceCheckListener != null) {
                        onXYFaceCheckListener.onCallBack(result);
                    }
                }
                break;

                default:
                    break;

            }
        }
    };

    /**
     * 设置人脸检测结果监听
     *
     * @param onXYFaceCheckListener 结果返回
     */
    public void setOnXYFaceCheckListener(OnXYFaceCheckListener onXYFaceCheckListener) {
        this.onXYFaceCheckListener = onXYFaceCheckListener;
    }

    /**
     * 设置人脸图片返回地址
     */
    public void setBackUrl(String backUrl) {
        // Read when faceCheck builds its request, so a change takes effect on the next comparison.
        this.backUrl = backUrl;
    }

    /**
     * 设置是否采集设备信息,默认为采集
     */
    public void setCollectDeviceInfo(boolean collectDeviceInfo) {
        this.collectDeviceInfo = collectDeviceInfo;
    }

    /**
     * Packs the code and message into a Bundle and posts it, so onXYCheckListener always runs on
     * the handler's looper thread, even for failures found synchronously in checkParams.
     */
    private void handleLicenseCallback(String code, String errorMsg) {
        Loggers.i("code=" + code + "; msg=" + errorMsg);
        Message msg = Message.obtain();
        msg.what = CODE_LICENSE;
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putString("msg", errorMsg);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public String getMemberId() {
        return memberId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getLicense() {
        return license;
    }

    public String getIdName() {
        return idName;
    }

    public String getIdNo() {
        return idNo;
    }

    /**
     * Rewrites the shared XYConstant.Base_URL for the names "test", "qas" and "pro"; any other
     * name leaves it unchanged.
     */
    private void setEnv(String env) {
        switch (env) {
            case "test":
                XYConstant.Base_URL = " https://dev-api.vendor.example";
                break;
            case "qas":
                XYConstant.Base_URL = "http://qas.vendor.example";
                break;
            case "pro":
                XYConstant.Base_URL = "https://cv.vendor.example";
                break;
            default:
                break;
        }
    }

    /**
     * Only stored here and returned; no code in this class reads it.
     */
    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Takes effect on the next startXYFaceCheck; a preview that is already running keeps its
     * action.
     */
    public void setXYFaceCheckAction(XYFaceCheckAction mXYFaceCheckAction) {
        this.mXYFaceCheckAction = mXYFaceCheckAction;
    }

    /**
     * Releases the preview and drops the reference but leaves isLicenseChecked as it is, so
     * startXYFaceCheck can run again without another checkSDK.
     */
    public void cancelFaceCheck() {
        if (previewHandler != null) {
            previewHandler.release();
            previewHandler = null;
        }
    }
}
