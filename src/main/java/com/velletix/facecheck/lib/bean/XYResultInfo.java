/*
 * Serializable result record for the whole check flow, carrying the outcome flag, picture bytes,
 * two levels, a score, identity fields, server code and message, transaction data, device info and
 * the client-side step. @SerializedName maps server keys to fields, so Gson reads code, desc,
 * trans_id, trade_no, level_1 and level_2 into errorCode, errorMsg, transId, tradeNo, level1 and
 * level2. Defaults hold until set: levels "0", score "0.0", tradeNo "", fee "N", step
 * STEP_LIVEPIC_CHECK. A non-null deviceInfo must itself be Serializable, or Java serialization of
 * this object fails.
 */
package com.velletix.facecheck.lib.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

/**
 * the result of the whole face recognition
 * 整个流程的结果
 *
 */
public class XYResultInfo implements Serializable {

    /**
     * if check success ,true,otherwise false
     */
    private boolean success;

    /**
     * the byte data of the picture
     */
    private byte[] img;

    /**
     * level 1 result,default 0
     */
    @SerializedName("level_1")
    private String level1 = "0";

    /**
     * level 2 result,default 0
     */
    @SerializedName("level_2")
    private String level2 = "0";

    /**
     * the check score,default 0.0
     */
    private String score = "0.0";

    /**
     * idNumber
     */
    private String idNo;

    /**
     * user name
     */
    private String idName;

    /**
     * error code
     */
    @SerializedName("code")
    private String errorCode;

    /**
     * the describe of error code,错误描述
     */
    @SerializedName("desc")
    private String errorMsg;

    /**
     * the transaction id ,交易流水号
     */
    @SerializedName("trans_id")
    private String transId;

    /**
     * transaction number,交易号
     */
    @SerializedName("trade_no")
    private String tradeNo = "";

    /**
     * if be fee,收费标志[Y:收费；N:免收]
     */
    private String fee = "N";

    /**
     * userDeviceInfo
     */
    private XYDeviceInfo deviceInfo;

    // ---------------------------------------客户端需要的额外字段----------------------------------

    /**
     * client face check step
     */
    private XYFaceCheckStep step = XYFaceCheckStep.STEP_LIVEPIC_CHECK;

    public XYDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getFee() {
        return fee;
    }

    public String getIdName() {
        return idName;
    }

    public String getIdNo() {
        return idNo;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this object.
     */
    public byte[] getImg() {
        return img;
    }

    public String getLevel1() {
        return level1;
    }

    public String getLevel2() {
        return level2;
    }

    public String getScore() {
        return score;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getTransId() {
        return transId;
    }

    /**
     * The accessor name differs from the field name; Gson works on fields, so the JSON key stays
     * "step".
     */
    public XYFaceCheckStep getXyFaceCheckStep() {
        return step;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setDeviceInfo(XYDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Any string is accepted; nothing here limits the value to Y or N.
     */
    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    /**
     * Keeps the caller's array reference without copying it.
     */
    public void setImg(byte[] img) {
        this.img = img;
    }

    public void setLevel1(String level1) {
        this.level1 = level1;
    }

    public void setLevel2(String level2) {
        this.level2 = level2;
    }

    /**
     * Any string is accepted; nothing here checks that it parses as a number.
     */
    public void setScore(String score) {
        this.score = score;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setXyFaceCheckStep(XYFaceCheckStep step) {
        this.step = step;
    }

    @Override
    public String toString() {
        // Arrays.toString lists every byte of img, so for a full picture the text gets very long;
        // a null img prints as "null".
        return "XYResultInfo{" +
                "success=" + success +
                ", img=" + Arrays.toString(img) +
                ", level1='" + level1 + '\'' +
                ", level2='" + level2 + '\'' +
                ", score='" + score + '\'' +
                ", idNo='" + idNo + '\'' +
                ", idName='" + idName + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", transId='" + transId + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                ", fee='" + fee + '\'' +
                ", deviceInfo=" + deviceInfo +
                ", step=" + step +
                '}';
    }
}
