package com.velletix.action.core;

import com.velletix.action.entity.FaceInfo;
import com.velletix.action.entity.Image;
import com.velletix.action.interf.FaceDetector;

import java.util.ArrayList;
import java.util.Map;

/**
 * Forwards each FaceDetector call to a static XYActionEngine method. params is used only by
 * encodeImages.
 */
public class EngineAdapter implements FaceDetector {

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
    public String encodeImages(byte[] detectData, int detectWidth, byte[] lightData, int lightWidth, byte[] ir1Data, int irWidth, byte[] ir2Data, int IR2Width, byte[] ir3Data, int IR3Width) {
        return XYActionEngine.initEngine(params, detectData, detectWidth, lightData, lightWidth, ir1Data, irWidth, ir2Data, IR2Width, ir3Data, IR3Width);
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
        XYActionEngine.isCollectMoreImage(collectMoreImage);
    }
}
