/*
 * Routes each FaceDetector call on this adapter to one static engine, so every adapter instance
 * drives the same engine state. The adapter's only state is the params map, which reaches the
 * engine only when the models are loaded.
 */
package com.velletix.action.core;

import com.velletix.action.entity.FaceInfo;
import com.velletix.action.entity.Image;
import com.velletix.action.interf.FaceDetector;

import java.util.ArrayList;
import java.util.Map;

/**
 * Forwards each FaceDetector call to a static XYActionEngine method. params is used only by
 * initEngine.
 */
public class EngineAdapter implements FaceDetector {

    /**
     * Only the reference is stored, so changes the caller makes to the map before initEngine is
     * called are what the engine receives.
     */
    private Map<String, Object> params;

    public EngineAdapter(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public int setFacePercent(float minPercent, float maxPercent) {
        return XYActionEngine.applyFacePercent(minPercent, maxPercent);
    }

    @Override
    public int setAliveType(int aliveType) {
        return XYActionEngine.applyAliveType(aliveType);
    }

    @Override
    public int detectAlive(int width, int height, byte[] data, int cameraRotation, FaceInfo faceInfo) {
        return XYActionEngine.aliveDetect(width, height, data, cameraRotation, faceInfo);
    }

    @Override
    public String initEngine(byte[] blinkModelData, int blinkModelSize, byte[] havEveModelData, int havEveModelSize, byte[] trackingModelData, int trackingModelSize, byte[] faceDetModelData, int faceDetModelSize, byte[] faceDetParamData, int faceDetParamSize) {
        // The stored params go first, followed by the ten model arguments in their declared order;
        // the engine's String result is returned unchanged.
        return XYActionEngine.initEngine(params, blinkModelData, blinkModelSize, havEveModelData, havEveModelSize, trackingModelData, trackingModelSize, faceDetModelData, faceDetModelSize, faceDetParamData, faceDetParamSize);
    }

    @Override
    public ArrayList<Image> collectImages(int totalFrame, long bestFrameNum) {
        return XYActionEngine.getCollectedImages(totalFrame, bestFrameNum);
    }

    @Override
    public void release() {
        XYActionEngine.release();
    }

    @Override
    public void setCollectMoreImage(boolean collectMoreImage) {
        XYActionEngine.setCollectMoreImage(collectMoreImage);
    }
}
