// Stand-in for the device-fingerprint library (com.velletix.android.device.sdk): only what
// UUIDS and DeviceInfoRequest use.
package com.velletix.android.device.sdk.request;

/**
 * 设备信息记录，由Gson保存和读取
 */
public class DeviceReq {
    public String deviceId;
    public String brand;
    public String manufacturer;
    public String model;
    public String osVersion;
    public String sdkInt;
}
