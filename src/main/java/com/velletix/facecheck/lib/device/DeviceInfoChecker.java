/*
 * Reports whether two classes of the device fingerprint library can be loaded. Catching Throwable
 * turns both a missing class and a linkage error into false.
 */
package com.velletix.facecheck.lib.device;

/**
 * 检查设备指纹依赖库是否可用
 */
public class DeviceInfoChecker {

    /**
     * @return 设备指纹库的类能加载时为true
     */
    public static boolean isAvailable() {
        try {
            Class.forName("com.velletix.android.device.sdk.request.DeviceReq");
            Class.forName("com.velletix.android.device.sdk.utils.SPUtils");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
