/*
 * Runs a live face check on the camera. The constructor fills the given container with a camera
 * preview; handle builds an action checker over it, prepares it on a new thread and starts it.
 * Status updates become XYFaceCheckType hints for the listener, the first collected image goes to
 * the callback, and the session end becomes listener success, a listener failure or a retryable
 * callback error. Image data and retryable errors reach the callback, while hints and final
 * outcomes reach the listener. Once release stops the checker and preview and drops the listener,
 * handle only reports C0002.
 */
package com.velletix.facecheck.lib.handler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.velletix.action.config.XYActionError;
import com.velletix.action.config.XYActionKeys;
import com.velletix.action.config.XYActionType;
import com.velletix.action.core.XYActionChecker;
import com.velletix.action.interf.XYActionListener;
import com.velletix.camera.view.XYCameraPreview;
import com.velletix.facecheck.lib.bean.XYFaceCheckAction;
import com.velletix.facecheck.lib.bean.XYFaceCheckType;
import com.velletix.facecheck.lib.interfaces.OnXYPreviewListener;
import com.velletix.facecheck.lib.util.ErrorCode;
import com.velletix.facecheck.lib.util.Loggers;
import com.velletix.facecheck.lib.util.StringUtils;
import com.velletix.facecheck.lib.util.XYConstant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：实时预览图片
 */
public class LivePreviewHandler extends BaseHandler<byte[]> {
    /**
     * Cleared by release; each use below checks it for null, so nothing is delivered after
     * release.
     */
    private OnXYPreviewListener listener;
    private XYCameraPreview cameraPreview;
    /**
     * May be null, in which case buildActionParams falls back to ACTION14.
     */
    private XYFaceCheckAction action;
    private XYActionChecker actionChecker;
    /**
     * Set by onReady; the timeout in onStatusChanged measures from it.
     */
    private long startTime = 0;

    public LivePreviewHandler(FrameLayout container, XYFaceCheckAction action, OnXYPreviewListener listener) {
        cameraPreview = new XYCameraPreview(container.getContext(), null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        cameraPreview.setLayoutParams(params);
        container.addView(cameraPreview);
        cameraPreview.showFaceObjects(false);
        cameraPreview.setKeepScreenOn(true);

        this.action = action;
        this.listener = listener;
    }

    private Map<String, Object> buildActionParams() {
        Map<String, Object> params = new HashMap<>();
        // ACTION14 is used for a null action and for any action other than the two mapped to
        // ACTION12 and ACTION13, so the third branch only restates the default.
        XYActionType defaultType = XYActionType.ACTION14;
        if (action != null) {
            if (action == XYFaceCheckAction.ACTION_BLINK_NOD_OTHERTWO) {
                defaultType = XYActionType.ACTION12;
            } else if (action == XYFaceCheckAction.ACTION_BLINK_OTHERTWO) {
                defaultType = XYActionType.ACTION13;
            } else if (action == XYFaceCheckAction.ACTION_BLINK_OTHERONE) {
                defaultType = XYActionType.ACTION14;
            }
        }
        params.put(XYActionKeys.ACTION_TYPE, defaultType);
        return params;
    }

    /**
     * 判断错误是是否可重试
     *
     * @param code 错误码
     * @return 是否可重试
     */
    private static boolean isRetryableError(int code) {
        // Only these three errors count as retryable; every other checker error becomes a final
        // listener failure in onFinish.
        return XYActionError.UNKNOWN == code || XYActionError.WRONG_ARGS == code || XYActionError.BUSY == code;
    }

    /**
     * 释放相机
     */
    public void release() {
        // The listener is cleared first, so callbacks that arrive while the checker shuts down are
        // dropped.
        listener = null;
        if (actionChecker != null) {
            actionChecker.finishWorking();
            actionChecker = null;
        }
        if (cameraPreview != null) {
            cameraPreview.stopPreview();
            cameraPreview = null;
        }
    }

    @Override
    public void handle(@NonNull Map<String, String> map, @NonNull final Callback<byte[]> callback) {
        // Both are non-null only between construction and release, provided a listener was given.
        if (cameraPreview != null && listener != null) {
            //1.1 开启相机并实时检测图片
            Context context = cameraPreview.getContext();
            // Each call creates a new checker and stores it in the field that release and the
            // status callback finish.
            actionChecker = new XYActionChecker(context.getApplicationContext(), cameraPreview, buildActionParams());
            actionChecker.setActionListener(new XYActionListener() {
                @Override
                public void onCollectedImages(List<byte[]> list) {
                    Loggers.i("onCollectedImages");
                    //3.1 拍照回调
                    if (list == null || list.isEmpty()) {
                        if (listener != null) {
                            listener.onFailure(ErrorCode.CODE_C0001.getErrorCode(), ErrorCode.CODE_C0001.getErrorMsg());
                        }
                    } else {
                        //4.1 成功结束获取图片
                        callback.onSuccess(list.get(0));
                    }
                }

                @Override
                public void onFinish(Map<String, Object> map) {
                    Loggers.i("onFinish: map=" + map);
                    // A null map is ignored, so neither receiver hears about the end of the
                    // session.
                    if (map != null) {
                        //3.2.1 检测
                        XYActionError error = (XYActionError) map.get(XYActionKeys.ERROR);
                        if (error != null) {
                            if (isRetryableError(error.getErrorCode())) {
                                // Example: a BUSY error reaches the callback as C2001 so the
                                // caller can start again, while any other error code goes to the
                                // listener as C0003.
                                callback.onError(ErrorCode.CODE_C2001.getErrorCode(), ErrorCode.CODE_C2001.getErrorMsg());
                            } else {
                                if (listener != null) {
                                    listener.onFailure(ErrorCode.CODE_C0003.getErrorCode(), ErrorCode.CODE_C0003.getErrorMsg());
                                }
                            }
                        } else {
                            //采集结束
                            if (listener != null) {
                                // Listener success carries no data; the image comes only through
                                // onCollectedImages.
                                listener.onSuccess();
                            }
                        }
                    }
                }

                @Override
                public void onReady() {
                    //2.2 采集准备
                    Loggers.i("onReady");
                    startTime = System.currentTimeMillis();
                }

                @Override
                public void onStatusChanged(Map<String, Object> map) {
                    //3.4 状态改变通知
                    Loggers.i("onStatusChanged: faceInfo=" + map);
                    long now = System.currentTimeMillis();
                    //3.2 判断并回传结果
                    XYFaceCheckType type = XYFaceCheckType.TYPE_FACE_FRAME;
                    // These unboxings require the status map to carry both flags as non-null
                    // values; a missing key throws a NullPointerException.
                    boolean actionResult = (Boolean) map.get(XYActionKeys.ACTION_RESULT);
                    boolean actionBegin = (Boolean) map.get(XYActionKeys.ACTION_BEGIN);
                    if (actionBegin) {
                        //3.2.1 活体检验
                        String actionNames = StringUtils.getNullString((String) map.get(XYActionKeys.ACTION_CUR_NAME));
                        if (actionResult) {
                            type = XYFaceCheckType.TYPE_PASS;
                            // After a pass, the name text becomes the pass description and the
                            // checker is finished, but the contains tests below still run on that
                            // text and can change the type.
                            actionNames = type.getDesc();
                            if (actionChecker != null) {
                                actionChecker.finishWorking();
                            }
                        }
                        // Order decides when a name matches several descriptions: blink first,
                        // then shake left, shake right, nod and open mouth; an unmatched name
                        // keeps the frame or pass type.
                        if (actionNames.contains(XYFaceCheckType.TYPE_BLINK.getDesc())) {
                            type = XYFaceCheckType.TYPE_BLINK;
                        } else if (actionNames.contains(XYFaceCheckType.TYPE_SHAKE_LEFT.getDesc())) {
                            type = XYFaceCheckType.TYPE_SHAKE_LEFT;
                        } else if (actionNames.contains(XYFaceCheckType.TYPE_SHAKE_RIGHT.getDesc())) {
                            type = XYFaceCheckType.TYPE_SHAKE_RIGHT;
                        } else if (actionNames.contains(XYFaceCheckType.TYPE_NOD.getDesc())) {
                            type = XYFaceCheckType.TYPE_NOD;
                        } else if (actionNames.contains(XYFaceCheckType.TYPE_OPEN_MOUTH.getDesc())) {
                            type = XYFaceCheckType.TYPE_OPEN_MOUTH;
                        }
                    } else {
                        //3.2.2 位置检测
                        Boolean large = (Boolean) map.get(XYActionKeys.AREA_LARGE);
                        Boolean small = (Boolean) map.get(XYActionKeys.AREA_SMALL);
                        Boolean light = (Boolean) map.get(XYActionKeys.BRIGHT);
                        Boolean dark = (Boolean) map.get(XYActionKeys.DARK);
                        if (large) {
                            type = XYFaceCheckType.TYPE_LARGE;
                        } else if (small) {
                            type = XYFaceCheckType.TYPE_SMALL;
                        } else if (light) {
                            type = XYFaceCheckType.TYPE_BRIGHT;
                        } else if (dark) {
                            type = XYFaceCheckType.TYPE_DARK;
                        } else {
                            type = XYFaceCheckType.TYPE_FACE_FRAME;
                        }
                    }
                    if (listener != null) {
                        listener.onTypeChanged(type);
                    }
                    //3.3 请求是否超时
                    long time = now - startTime;
                    if (time >= XYConstant.DEFAULT_LIMIT_TOTAL_TIME_FACE && actionChecker != null) {
                        actionChecker.finishWorking();
                    }
                }
            });
            // prepare runs on this new thread rather than the caller's, and only a prepare that
            // returns no XYActionError leads to startWorking.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // release() on the main thread may null actionChecker and listener at any
                    // time, so each is read once into a local before it is used.
                    XYActionChecker checker = actionChecker;
                    OnXYPreviewListener previewListener;
                    //2.1 检测采集准备
                    if (checker == null) {
                        previewListener = listener;
                        if (previewListener != null) {
                            previewListener.onFailure(ErrorCode.CODE_C2001.getErrorCode(), ErrorCode.CODE_C2001.getErrorMsg());
                        }
                    } else {
                        Object object = checker.prepare();
                        if (object instanceof XYActionError) {
                            //2.1 准备采集错误回传
                            previewListener = listener;
                            if (previewListener != null) {
                                previewListener.onFailure(ErrorCode.CODE_C2001.getErrorCode(), ErrorCode.CODE_C2001.getErrorMsg());
                            }
                        } else {
                            //2.2 开启活体检测
                            checker = actionChecker;
                            if (checker != null) {
                                checker.startWorking();
                            }
                        }
                    }
                }
            }).start();
        } else {
            // Reached after release or when no listener was given; the error goes to the callback
            // because the listener may be absent.
            callback.onError(ErrorCode.CODE_C0002.getErrorCode(), ErrorCode.CODE_C0002.getErrorMsg());
        }
    }
}
