package com.velletix.action.interf;

import com.velletix.action.entity.FaceInfo;
import com.velletix.action.entity.Image;

import java.util.ArrayList;

public interface FaceDetector {
    int setFacePercent(float minPercent, float maxPercent);

    int setAliveType(int aliveType);

    int detectAlive(int width, int height, byte[] data, int cameraRotation, FaceInfo faceInfo);

    String initEngine(byte[] blinkModelData, int blinkModelSize, byte[] havEveModelData, int havEveModelSize, byte[] trackingModelData, int trackingModelSize, byte[] faceDetModelData, int faceDetModelSize, byte[] faceDetParamData, int faceDetParamSize);

    ArrayList<Image> collectImages(int totalFrame, long bestFrameNum);

    void release();

    void setCollectMoreImage(boolean collectMoreImage);
}
