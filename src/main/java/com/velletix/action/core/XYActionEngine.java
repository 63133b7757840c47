/*
 * Serves as a static JNI bridge to the velletix_face native library, which the static initializer
 * loads once per process. Every method is static synchronized on this class, so native calls from
 * different threads run one at a time. initEngine returns a JSON string holding a code and msg.
 * When the library failed to load, it builds that string locally instead of calling native code.
 * The initialized flag tracks whether release() has anything to free.
 */
package com.velletix.action.core;

import android.content.Context;

import com.velletix.action.entity.FaceInfo;
import com.velletix.action.entity.Image;
import com.velletix.camera.view.utils.XYAWLogger;
import com.velletix.camera.view.utils.XYCommons;

import java.util.ArrayList;
import java.util.Map;

public class XYActionEngine {
    private static boolean initialized = false;
    private static boolean nativeLoaded = false;


    static {
        // Catching Throwable also catches UnsatisfiedLinkError, so class loading does not fail.
        // nativeLoaded then stays false and initEngine reports the failure instead of calling
        // native code.
        try {
            System.loadLibrary("velletix_face");
            nativeLoaded = true;
        } catch (Throwable t) {
            nativeLoaded = false;
            t.printStackTrace();
            XYAWLogger.d("loadLibrary failed" + t.getMessage());
        }
    }

    //Native Methods
    private static synchronized native int setFacePercent(float minFacePer, float maxFacePer);

    static synchronized int applyFacePercent(float minFacePer, float maxFacePer) {
        XYAWLogger.d(" setFacePercent:minFacePercent:" + minFacePer + ",maxFacePercent:" + maxFacePer);
        return setFacePercent(minFacePer, maxFacePer);
    }

    private static synchronized native int setCheckMask(int mask);

    private static synchronized int applyCheckMask(int mask) {
        XYAWLogger.d(" setFaceCheckMask:" + mask);
        return setCheckMask(mask);
    }

    private static synchronized native int setAliveType(int type);

    static synchronized int applyAliveType(int type) {
        XYAWLogger.d(" setAliveType:" + type);
        return setAliveType(type);
    }


    public static synchronized native int aliveDetect(int width, int height, byte[] data, int cameraRotation, FaceInfo faceInfo);

    public static synchronized native ArrayList<Image> getCollectedImages(int totalFrame, long bestFrameNum);

    private static synchronized native String initFaceDetector(
            Context context, String mCachePath,
            byte[] blinkModelData, int blinkModelSize,
            byte[] havEveModelData, int havEveModelSize,
            byte[] trackingModelData, int trackingModelSize,
            byte[] faceDetModelData, int faceDetModelSize,
            byte[] faceDetParamData, int faceDetParamSize);

    private static synchronized native int freeFaceDetector();

    private static synchronized native void setBackImageCount(boolean collectMoreImage);

    private static synchronized native String getVersionNum();

    //Helper Methods
    public static synchronized void release() {
        // The logged value is true when there is nothing to free.
        XYAWLogger.d(" release: " + !initialized);
        if (initialized) {
            freeFaceDetector();
            initialized = false;
        }
    }

    public static synchronized void setCollectMoreImage(boolean collectMoreImage) {
        XYAWLogger.d(" isReturnOneImage: " + collectMoreImage);
        setBackImageCount(collectMoreImage);
    }

    static synchronized String initEngine(
            Map<String, Object> config,
            byte[] blinkModelData, int blinkModelSize,
            byte[] havEveModelData, int havEveModelSize,
            byte[] trackingModelData, int trackingModelSize,
            byte[] faceDetModelData, int faceDetModelSize,
            byte[] faceDetParamData, int faceDetParamSize) {

        String result;

        XYAWLogger.d("FOSActionEngine init" + initialized);

        // An engine that is already initialized is only logged here. Control still continues to
        // the load check and the native init below.
        if (initialized) {
            XYAWLogger.d("FOSActionEngine init, pass");
        }
        if (!nativeLoaded) {
            result = "{\"code\":20013,\"msg\":\"动态库加载失败\"}";
        } else {

            // The context comes from config under "context", and the cache path passed is empty.
            result = initFaceDetector((Context) config.get("context"), "",
                    blinkModelData, blinkModelSize,
                    havEveModelData, havEveModelSize,
                    trackingModelData, trackingModelSize,
                    faceDetModelData, faceDetModelSize,
                    faceDetParamData, faceDetParamSize
            );
            XYAWLogger.d("initFaceNativeEngine result:" + result);

            // A missing mask defaults to -1, which means no mask is applied. For example, a mask
            // of 5 is logged as 101 and passed to setCheckMask.
            int mask = XYCommons.getInt(config, "mask", -1);
            XYAWLogger.d("mask:" + mask + "  " + Integer.toBinaryString(mask));
            if (mask != -1) {
                applyCheckMask(mask);
            }

            XYAWLogger.d(" faceDetVersion:" + getVersionNum());

            // The flag is set whatever code the native reply carries, so release() will call
            // freeFaceDetector after any native init attempt.
            initialized = true;
        }
        return result;
    }
}
