/*
 * Serializable holder for the device fingerprint that DeviceInfoRequest fills. It has six device
 * fields, taken from a stored record or freshly collected, and a sign computed over those fields
 * together with the name and ID number. Only deviceId, model and sign have getters. The other
 * fields are write-only here and appear only through toString.
 */
package com.velletix.facecheck.lib.bean;

import java.io.Serializable;

/**
 * 设备指纹信息：采集的设备字段和签名
 */
public class XYDeviceInfo implements Serializable {

    /**
     * 设备id
     */
    private String deviceId;

    private String brand;

    private String manufacturer;

    private String model;

    /**
     * 系统版本
     */
    private String osVersion;

    /**
     * Holds the SDK level as decimal text, so it goes into the signed key=value string the same
     * way as the other text fields.
     */
    private String sdkInt;

    /**
     * 设备字段与姓名、身份证号的签名，作为dfp_sign上送
     */
    private String sign;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSdkInt(String sdkInt) {
        this.sdkInt = sdkInt;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        return "XYDeviceInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", brand='" + brand + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", sdkInt='" + sdkInt + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
