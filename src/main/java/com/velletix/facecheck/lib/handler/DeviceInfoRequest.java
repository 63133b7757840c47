/*
 * Builds an XYDeviceInfo on the shared background pool and hands it to the callback on that pool
 * thread. The device fields come from a record kept by UUIDS when one exists; otherwise they are
 * read from Build plus a new UUID and then saved, so later calls reuse them. The sign is
 * StringUtils.getSingParams over those six fields plus name and idNo from the caller's map. Any
 * Throwable during collection or signing ends the call with C0005 and no onSuccess.
 */
package com.velletix.facecheck.lib.handler;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.velletix.android.device.sdk.request.DeviceReq;
import com.velletix.facecheck.lib.bean.XYDeviceInfo;
import com.velletix.facecheck.lib.util.ErrorCode;
import com.velletix.facecheck.lib.util.Loggers;
import com.velletix.facecheck.lib.util.StringUtils;
import com.velletix.facecheck.lib.util.ThreadManager;
import com.velletix.facecheck.lib.util.UUIDS;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：采集设备指纹信息，并与姓名、身份证号一起签名
 */
public class DeviceInfoRequest extends BaseHandler<XYDeviceInfo> {
    /**
     * Used only inside the background task to reach the stored device record.
     */
    private Context context;

    public DeviceInfoRequest(Context context) {
        this.context = context;
    }

    @Override
    public void handle(@NonNull final Map<String, String> map, @NonNull final Callback<XYDeviceInfo> callback) {
        // Returns at once; onError or onSuccess comes later on a pool thread, so callers must
        // switch threads before touching views.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                XYDeviceInfo info;
                try {
                    //1.1 读取保存的设备信息，没有时采集并保存
                    UUIDS uuids = UUIDS.buidleID(context);
                    DeviceReq deviceReq = uuids.checkDeviceInfoFile();
                    // Null means there is no saved record, so the fields are collected now and
                    // saved. A saved record is reused as it is, which keeps the sign stable for
                    // the same name and ID.
                    if (deviceReq == null) {
                        deviceReq = new DeviceReq();
                        deviceReq.deviceId = uuids.getUuid();
                        deviceReq.brand = Build.BRAND;
                        deviceReq.manufacturer = Build.MANUFACTURER;
                        deviceReq.model = Build.MODEL;
                        deviceReq.osVersion = Build.VERSION.RELEASE;
                        deviceReq.sdkInt = String.valueOf(Build.VERSION.SDK_INT);
                        uuids.saveDeviceInfo(deviceReq);
                    }
                    //1.2 设备字段与姓名、身份证号签名
                    Map<String, String> params = new HashMap<>();
                    params.put("deviceId", deviceReq.deviceId);
                    params.put("brand", deviceReq.brand);
                    params.put("manufacturer", deviceReq.manufacturer);
                    params.put("model", deviceReq.model);
                    params.put("osVersion", deviceReq.osVersion);
                    params.put("sdkInt", deviceReq.sdkInt);
                    // A missing name or idNo puts null here, and the signer counts null as an
                    // empty string.
                    params.put("name", map.get("name"));
                    params.put("idNo", map.get("idNo"));

                    info = new XYDeviceInfo();
                    info.setDeviceId(deviceReq.deviceId);
                    info.setBrand(deviceReq.brand);
                    info.setManufacturer(deviceReq.manufacturer);
                    info.setModel(deviceReq.model);
                    info.setOsVersion(deviceReq.osVersion);
                    info.setSdkInt(deviceReq.sdkInt);
                    // Sorted by key, the signed text runs brand, deviceId, idNo, manufacturer,
                    // model, name, osVersion, sdkInt.
                    info.setSign(StringUtils.getSingParams(params));
                } catch (Throwable e) {
                    // Catching Throwable rather than Exception also turns errors such as an
                    // unloadable library class into C0005.
                    Loggers.eThird("DeviceInfoRequest: handle: e=" + e.getMessage());
                    callback.onError(ErrorCode.CODE_C0005.getErrorCode(), ErrorCode.CODE_C0005.getErrorMsg());
                    return;
                }
                // Called outside the try, so an exception thrown by onSuccess is not reported as
                // C0005.
                callback.onSuccess(info);
            }
        });
    }
}
