/*
 * Adds a LivePicData payload to the success flag, error code and message taken from BaseResponse,
 * and toString prints all four.
 */
package com.velletix.facecheck.lib.bean;

public class LivePicResponse extends BaseResponse {

    private LivePicData data;

    public LivePicData getData() {
        return data;
    }

    public void setData(LivePicData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "LivePicResponse{" +
                "="+isSuccess()+
                "data=" + data +
                "="+getErrorCode()+
                "="+getErrorMsg()+
                '}';
    }
}
