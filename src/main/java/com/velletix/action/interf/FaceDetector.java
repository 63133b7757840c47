package com.velletix.action.interf;

import com.velletix.action.entity.FaceInfo;
import com.velletix.action.entity.Image;

import java.util.ArrayList;

public interface FaceDetector {
    int setFacePercent(float minPercent, float maxPercent);

    int setAliveType(int aliveType);

    int detectAlive(int width, int height, byte[] data, int cameraRotation, FaceInfo faceInfo);

    String encodeImages(byte[] detectData, int detectWidth, byte[] lightData, int lightWidth, byte[] ir1Data, int irWidth, byte[] ir2Data, int IR2Width, byte[] ir3Data, int IR3Width);

    ArrayList<Image> collectImages(int totalFrame, long bestFrameNum);

    void release();

    void setCollectMoreImage(boolean collectMoreImage);
}
