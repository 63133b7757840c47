/*
 * Reply parsed by Gson whose data holds the comparison result, or null when absent.
 */
package com.velletix.facecheck.lib.bean;

/**
 * 人脸比对的返回，data为比对结果
 */
public class FaceCheckResponse extends BaseResponse {

    private XYResultInfo data;

    public XYResultInfo getData() {
        return data;
    }
}
