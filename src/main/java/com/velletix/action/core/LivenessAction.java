/*
 * Runs one liveness-action check on a background thread. startWorking reads the action type from
 * params and starts a DetectionThread, which pulls frames from the video source and hands each to
 * the face detector. It reports each frame's state through onFrameResult; on engine success or a
 * failure after the action began, it gathers images and reports through onComplete and then
 * onWorkStopped. A static busy flag lets only one run proceed at a time across all instances, and
 * finishWorking and cancel end a run by setting flags that the frame loop checks.
 */
package com.velletix.action.core;

import com.velletix.action.config.XYActionError;
import com.velletix.action.config.XYActionKeys;
import com.velletix.action.config.XYActionType;
import com.velletix.action.entity.FaceInfo;
import com.velletix.action.entity.Image;
import com.velletix.action.interf.FaceDetector;
import com.velletix.camera.view.XYIVideoSource;
import com.velletix.camera.view.utils.XYAWLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class LivenessAction {

    /**
     * Static, so while a run is active in any instance, startWorking on every other instance
     * reports BUSY until that run's thread reaches its end.
     */
    private static volatile boolean isBusy = false;
    /**
     * 8 × 40 = 320, passed as the totalFrame argument when images are collected after a success.
     */
    private static int imageCount = 8 * 40;
    private  XYIVideoSource videoSource;
    private  FaceDetector faceProcessor;
    /**
     * Written by cancel on the caller's thread and read by the frame loop on the detection thread;
     * volatile so the loop sees the change at its next check.
     */
    private volatile boolean cancelled;
    private List<Image> resultImages = new ArrayList<>();
    private XYActionType actionType;
    private boolean actionBegun;
    private boolean collected;
    private volatile boolean finished = false;
    private int processedFrames = 0;
    /**
     * Last failure of the run; reset to null by startWorking and copied into each frame result.
     */
    private XYActionError error = null;
    private DetectionThread detectionThread;
    private Map<String, Object> params;

    /**
     * Both factory methods run inside this constructor, before a subclass's own field initializers
     * and constructor body, so overrides cannot rely on subclass fields; a null from either makes
     * every startWorking fail.
     */
    protected LivenessAction(Map<String, Object> params) {
        this.params = params;
        videoSource = createVideoSource();
        faceProcessor = createFaceProcessor();
    }

    public void startWorking() {
        XYAWLogger.d(" startWorking()   ");
        // A call during an active run only records BUSY in error and returns, with no callback.
        if (isBusy) {
            XYAWLogger.e(" is busy ");
            error = new XYActionError(XYActionError.BUSY);
            return;
        }

        isBusy = true;
        cancelled = false;
        finished = false;
        collected = false;
        actionBegun = false;
        error = null;


        // params must map ACTION_TYPE to an XYActionType, because the next line dereferences it.
        this.actionType = (XYActionType) params.get(XYActionKeys.ACTION_TYPE);
        XYAWLogger.d("mFOSActionType:" + actionType.name());
        //视频源和人脸处理器都可用时，创建并启动检测线程
        if (videoSource != null && faceProcessor != null) {
            // A thread runs only once, so a run after an earlier one gets a new thread.
            if (detectionThread == null || detectionThread.getState() != Thread.State.NEW) {
                detectionThread = new DetectionThread();
            }
            detectionThread.start();
        } else {
            XYAWLogger.e(String.format(Locale.getDefault(), " mVideoSource: %s, mFaceProcessor: %s ", videoSource, faceProcessor));
            // A missing source or detector is reported with the BUSY code straight through
            // onComplete on the caller's thread, and isBusy is cleared so that a later call can
            // try again.
            error = new XYActionError(XYActionError.BUSY);

            Map<String, Object> result = new HashMap<>();
            result.put(XYActionKeys.ERROR, error);
            onComplete(result);

            //状态还原，准备迎接下一次的检测操作
            isBusy = false;
        }
    }

    protected abstract void onImagesCollected(List<Image> images);

    protected abstract void onFrameResult(Map<String, Object> params);

    public void finishWorking() {
        XYAWLogger.d(" finishWorking() ");
        // Stops the loop at its next check; unless success was already seen, the run then ends
        // with ALIVE_ACTION_FAILED. The interrupt cuts short either sleep in the loop, and
        // clearing the reference makes the next startWorking build a new thread.
        finished = true;
        if (videoSource != null) {
            videoSource.finish();
        }
        if (detectionThread != null) {
            detectionThread.interrupt();
            detectionThread = null;
        }
    }

    protected abstract void onComplete(Map<String, Object> params);

    public void cancel() {
        XYAWLogger.d(" cancel() ");
        cancelled = true;
        // With no run active, cancel releases the detector and reports CANCELED at once on the
        // caller's thread; during a run it only sets the flag, and the thread's end path reports
        // CANCELED unless the engine had already reported success.
        if (!isBusy) {
            if (faceProcessor != null) {
                faceProcessor.release();
            }
            error = new XYActionError(XYActionError.CANCELED);
            Map<String, Object> result = new HashMap<>();
            result.put(XYActionKeys.ERROR, error);
            onComplete(result);
            onWorkStopped();
        }
    }

    protected abstract XYIVideoSource createVideoSource();

    protected abstract FaceDetector createFaceProcessor();

    protected abstract void prepare();

    protected abstract void onStop();

    protected abstract void onWorkStopped();

    private class DetectionThread extends Thread{

        /**
         * Collected-image count from the latest frame; after a success it becomes the bestFrameNum
         * argument of collectImages.
         */
        private int collectedCount;

        @Override
        public void run() {
            XYAWLogger.d(" run() start ");
            try {
                prepare();

                //设置活体动作类型
                int setAliveTypeResult = faceProcessor.setAliveType(actionType.getActionID());

                //需要给引擎适配设置抓图比例
                int setFacePercentResult = faceProcessor.setFacePercent(0.45F, 0.6F);
                // Neither setup result is checked; both are only logged.
                XYAWLogger.d("setAliveTypeResult:" + setAliveTypeResult + ",setFacePercentResult:" + setFacePercentResult);

                int pauseCount = 0; //count of pauses


                while (!cancelled && !finished) {
                    XYIVideoSource.VideoFrame videoFrame = videoSource.getVideoFrame();
                    // An end-marker frame leaves the loop just as a stop flag would, while null
                    // frames and frames without data are skipped uncounted and the source is
                    // polled again straight away.
                    if (videoFrame != null && videoFrame.isEnd()) {
                        break;
                    }

                    if (videoFrame != null && videoFrame.getVideoData() != null) {
                        processedFrames++;

                        Map<String, Object> result = new HashMap<>();
                        FaceInfo faceInfo = new FaceInfo();
                        // Passes frame height × 1.5 as the width argument and the frame width as
                        // the height; for example, a 640×480 frame gives 720 and 640.
                        int aliveDetectResult =  faceProcessor.detectAlive( (int)(videoFrame.getFrameHeight() * 1.5), videoFrame.getFrameWidth(), videoFrame.getVideoData(), videoFrame.getCameraRotation(), faceInfo);

                        collectedCount = faceInfo.getCollected_image_count();

                        XYAWLogger.d(" aliveDetectResult:" + aliveDetectResult + ",mFaceCollected:" + collectedCount + "faceInfo:land_mark_count:"
                                + faceInfo.land_mark_count + ",face_status:" + faceInfo.face_status + ",face_rect:" + Arrays.toString(faceInfo.face_rect) + ",multi_face:"
                                + faceInfo.multi_face + ",alive_action:" + faceInfo.alive_action);

                        short faceStatus = faceInfo.getFace_status();
                        // Only 0 ends the run as a success, and 1 marks the action begun the first
                        // time it appears. -3, -4 and -6 end the run with a matching error only
                        // once the action has begun, so before that they are ignored and the loop
                        // continues; any other code changes no state.
                        if (aliveDetectResult == 0) {
                            //成功
                            collected = true;
                            finished = true;

                        } else if (!actionBegun && aliveDetectResult == 1) {
                            //动作开始
                            actionBegun = true;

                        } else if ((aliveDetectResult == -4 || aliveDetectResult == -3 || aliveDetectResult == -6) && actionBegun) {
                            //失败
                            finished = true;

                            if (aliveDetectResult == -3){
                                error = new XYActionError(XYActionError.FAILED_ACTION_ERROR);
                            }

                            if (aliveDetectResult == -4){
                                error = new XYActionError(XYActionError.ACTION_BIG);
                            }

                            if (aliveDetectResult == -6){
                                error = new XYActionError(XYActionError.FAILED_ACTION_NO_FACE);
                            }
                        }

                        String actionName = actionType.getActionTip(faceInfo.alive_action);
                        // Bits 3 to 6 of face_status become four flags; for example, a status of
                        // 24 (8 + 16) sets isAreaLarge and isAreaSmall and leaves isDark and
                        // isBright false.
                        boolean isAreaLarge = (faceStatus & (1 << 3)) > 0;
                        boolean isAreaSmall = (faceStatus & (1 << 4)) > 0;
                        boolean isDark = (faceStatus & (1 << 5)) > 0;
                        boolean isBright = (faceStatus & (1 << 6)) > 0;
                        boolean isMultiFace = faceInfo.multi_face > 0;

                        //将本帧的检测结果存入result并回调
                        result.put(XYActionKeys.ACTION_PART_RESULT, aliveDetectResult);
                        result.put(XYActionKeys.ACTION_BEGIN, actionBegun);
                        result.put(XYActionKeys.ACTION_RESULT, aliveDetectResult == 0);
                        result.put(XYActionKeys.ACTION_CUR_NAME, actionName);
                        result.put(XYActionKeys.ACTION_FACE_COUNT, collectedCount);
                        result.put(XYActionKeys.ACTION_FACE_STATUS, faceInfo.face_status);
                        result.put(XYActionKeys.ALIVE_ACTION, faceInfo.alive_action);

                        result.put(XYActionKeys.AREA_LARGE, isAreaLarge);
                        result.put(XYActionKeys.AREA_SMALL, isAreaSmall);
                        result.put(XYActionKeys.DARK, isDark);
                        result.put(XYActionKeys.BRIGHT, isBright);
                        result.put(XYActionKeys.IS_MULTI_FACE, isMultiFace);
                        // ERROR is null in every frame result except the one whose failure code
                        // ended the loop.
                        result.put(XYActionKeys.ERROR, error);


                        videoSource.setRectInfo(faceInfo.getFace_rect()); //current face rect status
                        onFrameResult(result);

                        // Code 2 makes the thread wait 200 ms before reading the next frame; an
                        // interrupt from finishWorking only ends the wait early.
                        if (aliveDetectResult == 2) {
                            try {
                                sleep(200);

                            } catch (InterruptedException e) {
                                XYAWLogger.e(" Exception: " + e.getMessage());
                            }
                        }

                        // Before the action begins, the first frame with none of the five warning
                        // flags set triggers a single 1.5 s pause.
                        if (!actionBegun && pauseCount == 0 && (!isAreaLarge && !isAreaSmall && !isDark && !isBright && !isMultiFace)) {
                            try {

                                sleep(1500);

                            } catch (InterruptedException e) {
                                XYAWLogger.e(" Exception: " + e.getMessage());
                            }

                            pauseCount = 1; // pause only once
                        }

                    }
                }

                if (collected) {
                    // resultImages is not cleared by startWorking, so if this list is empty the
                    // images stored by an earlier run of the same instance are kept.
                    ArrayList<Image> collectedImages = faceProcessor.collectImages(imageCount, collectedCount);
                    XYAWLogger.d(" collectedImageSize:" + collectedImages.size());
                    if (!collectedImages.isEmpty()) {
                        resultImages.clear();
                        resultImages.addAll(collectedImages);
                    }
                }else{
                    // A loop that stopped with no success and no recorded code, whether through
                    // finishWorking, cancel or an end frame, is reported as ALIVE_ACTION_FAILED.
                    if (error == null) {
                        error = new XYActionError(XYActionError.ALIVE_ACTION_FAILED);
                    }
                }

                videoSource.clearBuffers();
                XYAWLogger.d(" total processed frames: " + processedFrames);

            } catch (Exception e) {
                e.printStackTrace();
                XYAWLogger.e(" Exception: " + e.getMessage());
                // Any exception in setup, the loop or image collection replaces the error with
                // UNKNOWN; the finally block still stops the source, releases the detector and
                // calls onStop.
                error = new XYActionError(XYActionError.UNKNOWN);
            } finally {
                if (videoSource != null) {
                    videoSource.stop();
                }
                if (faceProcessor != null) {
                    faceProcessor.release();
                }

                onStop();

            }

            //状态还原，准备迎接下一次的检测操作
            isBusy = false;
            // Every non-success exit has set error by this point, so this branch is reached only
            // after code 0. isBusy is cleared before these callbacks, so startWorking called from
            // onComplete or onWorkStopped is accepted and creates a new thread.
            if (error == null && finished) {
                onImagesCollected(resultImages);
                Map<String, Object> result = new HashMap<>();

                // The success map is empty, so listeners find no ERROR key in it.
                onComplete(result);
            } else {
                if (cancelled) {
                    // Cancel overrides any earlier code; for example, a -3 failure recorded in the
                    // frame where cancel arrived is reported as CANCELED.
                    error = new XYActionError(XYActionError.CANCELED);
                }

                //error赋值并执行剩余的回调逻辑
                Map<String, Object> result = new HashMap<>();
                result.put(XYActionKeys.ERROR, error);
                onComplete(result);
            }

            XYAWLogger.d(" didStopWorking ");
            // Runs last on both paths, after onComplete.
            onWorkStopped();
        }
    }
}
