/*
 * Runs one liveness check on the main thread and reports its progress to an XYActionListener.
 * prepare() validates the context and config, reads five model assets, builds an EngineAdapter
 * detector and a LivenessAction worker over the camera preview, and then initializes the native
 * engine. startWorking() posts a request for a remote switch and starts the worker. The switch
 * reply decides whether the detector collects all images or only key images, which are then
 * uploaded. Each worker callback becomes a message on CallbackHandler, and that handler calls the
 * listener on the main looper. The expected call order is setActionListener, prepare,
 * startWorking, and finally cancel or finishWorking.
 */
package com.velletix.action.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.velletix.action.config.XYActionError;
import com.velletix.action.config.XYActionKeys;
import com.velletix.action.entity.Image;
import com.velletix.action.entity.SwitchEntity;
import com.velletix.action.interf.FaceDetector;
import com.velletix.action.interf.StringCallback;
import com.velletix.action.interf.XYActionListener;
import com.velletix.action.net.ActionApi;
import com.velletix.action.utils.ActionUtils;
import com.velletix.camera.view.XYCameraPreview;
import com.velletix.camera.view.XYIVideoSource;
import com.velletix.camera.view.utils.XYAWLogger;
import com.velletix.camera.view.utils.XYCommons;
import com.velletix.facecheck.lib.bean.Keys;
import com.velletix.facecheck.lib.net.JsonUtils;
import com.velletix.facecheck.lib.util.ThreadManager;
import com.velletix.facecheck.lib.util.XYUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class XYActionChecker {
    /** 算法库版本号 */
    private static final String libVersion = "2.0.5";

    // 主线程消息类型
    private static final int MSG_REQUEST_STATUS = 1;
    /**
     * These three codes are handled only by the outer handler. CallbackHandler has its own codes
     * in the same range, which do not clash because each Handler receives only the messages sent
     * to it.
     */
    private static final int MSG_HANDLE_RESPONSE = 2;
    private static final int MSG_UPLOAD_IMAGES = 3;

    private XYCameraPreview cameraPreview;
    private XYIVideoSource cameraSource;

    private LivenessAction worker;
    private FaceDetector detector;

    /**
     * applyResult sets this to the inverse of the switch value. It becomes true only when the
     * switch asks for key images alone, and uploadImages() sends nothing unless it is true.
     */
    private boolean uploadImages = false;
    private Context context;
    // 入参map
    private Map<String, Object> config;

    // 返回值map
    private Map<String, Object> resultMap = new HashMap<>();

    private Map<String, String> stringParams;

    /**
     * onImagesCollected refills this list. The same list object is passed to the listener and is
     * later read by the upload task on another thread.
     */
    private List<byte[]> collectedImages = new ArrayList<>();

    /**
     * cancel and finishWorking set this to true, and startWorking resets it. Only isFinished reads
     * it.
     */
    private boolean finished;

    private CallbackHandler callbackHandler;

    public XYActionChecker(Context context, XYCameraPreview cameraPreview,Map<String, Object>config) {
        XYAWLogger.d("FOSActionChecker");
        this.context = context;
        this.finished = false;
        this.config = config;
        stringParams = new HashMap<>();
        this.cameraPreview = cameraPreview;
        this.callbackHandler = new CallbackHandler(this);
    }

    /**
     * Returns null when the engine's JSON reply has code 0, and an XYActionError otherwise, so
     * callers of prepare() treat null as success. A reply with no code counts as -1, which is a
     * failure. For example, a reply with code 3 yields SDK_CHECK_FAIL. The reply's msg is passed
     * as extra info, but it never reaches the description.
     */
    private Object initNative(byte[] blinkModelData, int blinkModelSize,
                              byte[] havEveModelData, int havEveModelSize,
                              byte[] trackingModelData, int trackingModelSize,
                              byte[] faceDetModelData, int faceDetModelSize,
                              byte[] faceDetParamData, int faceDetParamSize) {
        XYActionError error = null;
        try {
            String initResult = detector.initEngine(blinkModelData, blinkModelSize,
                    havEveModelData, havEveModelSize,
                    trackingModelData, trackingModelSize,
                    faceDetModelData, faceDetModelSize,
                    faceDetParamData, faceDetParamSize);

            XYAWLogger.d("initResult:" + initResult);
            JSONObject initResultJson = new JSONObject(initResult);
            int code = initResultJson.optInt("code", -1);
            if (code != 0) {
                String msg = initResultJson.optString("msg");
                error = new XYActionError(XYActionError.SDK_CHECK_FAIL, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XYAWLogger.e(e.getMessage());
            error = new XYActionError(XYActionError.SDK_CHECK_FAIL);
        }
        return error;
    }

    /**
     * Posting the reply through handler makes handleResponse run on the main looper, whatever
     * thread calls onResult.
     */
    private void requestStatus() {
        ActionApi.requestStatus(new StringCallback() {
            @Override
            public void onResult(String result) {
                XYAWLogger.d(result);
                postMessageWithBody(MSG_HANDLE_RESPONSE, result);
            }
        });
    }

    private void postMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    private void postMessageWithBody(int what, String body) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = body;
        handler.sendMessage(msg);
    }

    /**
     * This field is created with the main looper during field initialization, before the
     * constructor body runs, so every method can post to it. Each what code is classified through
     * ActionUtils instead of being compared directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg != null) {
                int what = msg.what;
                // Only MSG_HANDLE_RESPONSE carries an obj, so resultStr is null for the other two
                // codes.
                String resultStr = (String) msg.obj;
                XYAWLogger.d("resultStr：" + resultStr);
                if (ActionUtils.isRequestStatusMessage(what)) {
                    // 请求开关
                    requestStatus();

                } else if (ActionUtils.isHandleResponseMessage(what)) {
                    // 处理结果
                    handleResponse(resultStr);
                } else if (ActionUtils.isUploadImagesMessage(what)) {
                    // 结果返回
                    uploadImages();
                }
            }
        }
    };

    /**
     * A reply that is empty, unparsable, unsuccessful or missing its data returns without calling
     * applyResult. That leaves the detector's collection mode and uploadImages unchanged. Only a
     * config value accepted by ActionUtils.isFalseValue selects key images with upload. Any other
     * value collects all images.
     */
    private void handleResponse(String result) {
        try {
            if (ActionUtils.isEmptyString(result)) return;

            JSONObject jsonObject = new JSONObject(result);

            // JsonUtils parses the text serialized from jsonObject. The JSONObject step therefore
            // mainly turns malformed text into a JSONException before JsonUtils sees it.
            SwitchEntity switchEntity = JsonUtils.fromJson(jsonObject.toString(), SwitchEntity.class);

            if (switchEntity == null || !switchEntity.isSuccess()) {
                return;
            }

            SwitchEntity.DataBean data = switchEntity.getResult();
            if (data == null) {
                return;
            }
            String isAllow = data.getConfigValue();
            if (ActionUtils.isFalseValue(isAllow)) {
                applyResult(false);// 只采关键图
                return;
            }
            applyResult(true); //采全部图
        } catch (JSONException e) {
            XYAWLogger.e(e.getMessage());
        }
    }

    /** 仅为true的时候才采全部图 */
    private void applyResult(boolean isCollectAllImage) {
        // A reply that arrives before prepare() has created the detector is dropped entirely, and
        // uploadImages does not change either.
        if (detector != null) {
            uploadImages = !isCollectAllImage;
            detector.setCollectMoreImage(isCollectAllImage);
        }
    }

    /**
     * Runs the encoding and upload on ThreadManager, off the main thread. The upload response is
     * only logged.
     */
    private void uploadImages() {
        // The flag is checked on the main thread when MSG_UPLOAD_IMAGES arrives. The bytes are
        // encoded on a ThreadManager thread. Images whose encoding is empty are skipped, and
        // nothing is sent when no images remain.
        if (uploadImages) {
            ThreadManager.execute(new Runnable() {
                @Override
                public void run() {
                    if (ActionUtils.isEmptyList(collectedImages)) return;
                    List<String> list = new ArrayList<>();
                    for (byte[] data : collectedImages) {
                        String bytesStr = ActionUtils.encodeBytes(data);
                        if (!TextUtils.isEmpty(bytesStr)) {
                            list.add(bytesStr);
                        }
                    }
                    if (ActionUtils.isEmptyList(list)) return;

                    XYAWLogger.e("size:" + list.size());

                    ActionApi.uploadImages(list, new StringCallback() {
                        @Override
                        public void onResult(String result) {
                            XYAWLogger.d(result);
                        }
                    });
                }
            });
        }
    }

    private void initializeFaceDetection() {
        XYAWLogger.d(" initializeFaceDetection() ");
        // The preview itself serves as the video source. It is started here, during prepare(),
        // before the native engine is initialized.
        this.cameraSource = this.cameraPreview;
        cameraSource.start();
        // Each override forwards a worker event to CallbackHandler, so listener calls happen on
        // the main looper whatever thread the worker uses.
        worker = new LivenessAction(config) {

            @Override
            protected void onImagesCollected(List<Image> collectedImages) {
                XYAWLogger.d(" onCollectImages ");
                // Clearing first keeps only the latest batch in the list. The listener and the
                // upload task both see this same list object.
                XYActionChecker.this.collectedImages.clear();
                for (Image image : collectedImages) {
                    XYActionChecker.this.collectedImages.add(image.getData());
                }
                callbackHandler.notifyCollectedImages(XYActionChecker.this.collectedImages);
            }

            @Override
            protected void onFrameResult(Map<String, Object> statusDict) {
                XYAWLogger.d(" onNewFaceStatus ");
                callbackHandler.notifyStatusChanged(statusDict);
            }

            @Override
            protected void onComplete(Map<String, Object> result) {
                XYAWLogger.d(" onResult ");
                // onWorkStopped reads ERROR from this map. If onComplete has not run,
                // onWorkStopped sees whatever map was there before: the empty initial map, or the
                // NOT_PREPARED map from startWorking.
                resultMap = result;
            }

            @Override
            protected XYIVideoSource createVideoSource() {
                return XYActionChecker.this.cameraSource;
            }

            @Override
            protected FaceDetector createFaceProcessor() {
                return XYActionChecker.this.detector;
            }

            // Reported to the listener as onReady.
            @Override
            protected void prepare() {
                XYAWLogger.d(" didStartWorking ");
                callbackHandler.notifyReady();
            }

            @Override
            protected void onStop() {
                XYAWLogger.d(" willStopWorking ");
                callbackHandler.notifyStopped();
            }

            @Override
            protected void onWorkStopped() {
                XYAWLogger.d(" didStopWorking ");
                // An error result skips the upload. A successful result posts MSG_UPLOAD_IMAGES
                // first, so the upload is queued before the finish message.
                XYActionError error = (XYActionError) resultMap.get(XYActionKeys.ERROR);
                if (error != null) {
                    //notify error
                    callbackHandler.notifyFinished(resultMap);
                } else {
                    postMessage(MSG_UPLOAD_IMAGES);

                    // When actionOffline is true in config (it defaults to false), the map goes
                    // straight to notifyFinished. Otherwise notifyResult passes the same map to
                    // the same call.
                    if (XYCommons.getBoolean(config, "actionOffline", false)) {
                        callbackHandler.notifyFinished(resultMap);
                    } else {
                        notifyResult();
                    }
                }
            }
        };
    }
    private void notifyResult() {
        //返回最终结果
        callbackHandler.notifyFinished(resultMap);
    }

    public void cancel() {
        XYAWLogger.d(" cancel() ");
        // Before prepare() there is no worker, so only this flag changes.
        finished = true;
        if (worker != null) {
            worker.cancel();
        }
    }

    public void finishWorking() {
        // This ends the worker through its finishWorking path instead of cancel. As with cancel,
        // only the flag changes when there is no worker yet.
        finished = true;
        XYAWLogger.d(" finishWorking() ");
        if (worker != null) {
            worker.finishWorking();
        }
    }

    /**
     * 获取SDK的版本号
     */
    public String getVersion() {
        XYAWLogger.d("getVersion | libVersion:" + libVersion);
        return libVersion;
    }

    /**
     * XYAWLogger.isDebug is a static flag, so this affects every XYAWLogger user in the process,
     * not just this checker.
     */
    public void isDebug(boolean isDebug) {
        XYAWLogger.isDebug = isDebug;
    }

    public boolean isFinished() {
        return finished;
    }


    /**
     * Returns null on success and an XYActionError otherwise. The checks stop at the first
     * failure, in this order: context, action_type, whether the model files exist, then each of
     * the five assets. For example, a config without action_type returns WRONG_ARGS with
     * 参数缺失:action_type before any asset is read. Callers must check the result before calling
     * startWorking, because startWorking only tests that a worker exists, and the worker is built
     * before native init.
     */
    public Object prepare() {
        XYAWLogger.d(" prepare()");
        byte[] blinkData, havEveData, trackingData, faceDetData, faceDetParamData;
        if (context == null) {
            return new XYActionError(XYActionError.WRONG_ARGS, "context");
        }
        if (config.get(XYActionKeys.ACTION_TYPE) == null) {
            return new XYActionError(XYActionError.WRONG_ARGS, "action_type");
        }
        if (XYUtils.checkModelNotExsit(context)) {
            return new XYActionError(XYActionError.FAILED_ERROR_MODELFILE_EMPTY);
        }
        blinkData = XYUtils.readModelAsset(context, Keys.NCNN_BLINK_MODEL);
        if (XYUtils.isByteEmpty(blinkData)) {
            return new XYActionError(XYActionError.FAILED_ERROR_MODELFILE_DATA_ERROR);
        }
        havEveData = XYUtils.readModelAsset(context, Keys.NCNN_HAVEVE_MODEL);
        if (XYUtils.isByteEmpty(havEveData)) {
            return new XYActionError(XYActionError.FAILED_ERROR_MODELFILE_DATA_ERROR);
        }
        trackingData = XYUtils.readModelAsset(context, Keys.NCNN_TRACKING_WEIGHTS);

        if (XYUtils.isByteEmpty(trackingData)) {
            return new XYActionError(XYActionError.FAILED_ERROR_MODELFILE_DATA_ERROR);
        }
        faceDetData = XYUtils.readModelAsset(context, Keys.VELLETIX_FACEDET_V1);
        if (XYUtils.isByteEmpty(faceDetData)) {
            return new XYActionError(XYActionError.FAILED_ERROR_MODELFILE_DATA_ERROR);
        }
        faceDetParamData = XYUtils.readModelAsset(context, Keys.VELLETIX_FACEDET_V1_PARAM);
        if (XYUtils.isByteEmpty(faceDetParamData)) {
            return new XYActionError(XYActionError.FAILED_ERROR_MODELFILE_DATA_ERROR);
        }

        // The EngineAdapter receives only config, so the context travels inside it. config is the
        // caller's own map and is changed in place.
        config.put("context", context);
        detector = new EngineAdapter(config);
        initializeFaceDetection();
        // Each size passed in is the full length of its array.
        return initNative(blinkData, blinkData.length,
                havEveData, havEveData.length,
                trackingData, trackingData.length,
                faceDetData, faceDetData.length,
                faceDetParamData, faceDetParamData.length
        );

    }

    public void setActionListener(XYActionListener listener) {
        if (callbackHandler != null) {
            callbackHandler.setListener(listener);
        } else {
            XYAWLogger.e("mCallbackHandler is null");
        }
    }

    /**
     * The switch request is posted before the worker starts, so its reply can change image
     * collection while the check is already running. Without a prior prepare(), the listener gets
     * onFinish with an ERROR of NOT_PREPARED, and the status request is still posted.
     */
    public void startWorking() {
        XYAWLogger.d(" startWorking() ");
        this.finished = false;
        postMessage(MSG_REQUEST_STATUS);
        if (worker != null) {
            worker.startWorking();
        } else {
            XYActionError error = new XYActionError(XYActionError.NOT_PREPARED);
            resultMap = new HashMap<>();
            resultMap.put(XYActionKeys.ERROR, error);
            callbackHandler.notifyFinished(resultMap);
        }

    }

    /**
     * Runs on the main looper and holds the checker only weakly, so pending messages do not keep
     * the checker alive. Once the checker has been collected, or while no listener is set,
     * messages are dropped rather than kept for later.
     */
    private static class CallbackHandler extends Handler {
        private static final int MSG_WORKER_DID_START = 1;
        private static final int MSG_CHANGED_STATUS = 2;
        private static final int MSG_WORKER_DID_STOP = 3;
        private static final int MSG_WORKER_FINISHED = 4;
        private static final int MSG_COLLECTED_IMAGES = 5;

        private WeakReference<XYActionChecker> checkerRef;
        private XYActionListener listener;
        private boolean paused = false;

        CallbackHandler(XYActionChecker checker) {
            super(Looper.getMainLooper());
            checkerRef = new WeakReference<>(checker);
        }

        void notifyReady() {
            Message.obtain(this, MSG_WORKER_DID_START).sendToTarget();
        }

        void setListener(XYActionListener listener) {
            this.listener = listener;
        }

        void notifyCollectedImages(List<byte[]> images) {
            Message.obtain(this, MSG_COLLECTED_IMAGES, images).sendToTarget();
        }

        void notifyStatusChanged(Map<String, Object> status) {
            Message.obtain(this, MSG_CHANGED_STATUS, status).sendToTarget();
        }

        void notifyStopped() {
            Message.obtain(this, MSG_WORKER_DID_STOP).sendToTarget();
        }

        void notifyFinished(Map<String, Object> result) {
            Message.obtain(this, MSG_WORKER_FINISHED, result).sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            XYActionChecker checker = checkerRef.get();
            // While paused is true, every message except stop and finish is discarded, so a final
            // onFinish still reaches the listener.
            boolean blockedWhilePaused = this.paused && msg.what != MSG_WORKER_DID_STOP &&
                    msg.what != MSG_WORKER_FINISHED;

            if (checker == null || blockedWhilePaused || this.listener == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WORKER_DID_START:
                    listener.onReady();
                    break;
                case MSG_CHANGED_STATUS:
                    listener.onStatusChanged((Map<String, Object>) msg.obj);
                    break;
                case MSG_WORKER_FINISHED:
                    listener.onFinish((Map<String, Object>) msg.obj);
                    break;
                case MSG_COLLECTED_IMAGES:
                    listener.onCollectedImages((List<byte[]>) msg.obj);
                default:
                    break;
            }
        }
    }
}
