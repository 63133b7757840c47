package com.velletix.facecheck.lib.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.velletix.android.device.sdk.request.DeviceReq;
import com.velletix.android.device.sdk.utils.SPUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 生成设备id
 */
public class UUIDS {
    private static final String DEFAULT_DEVICE_ID = "velletix_dervice_id";
    private static final String DEFAULT_FILE_NAME = ".velletix_system_device_id";
    private static final String DEFAULT_NAME = "velletix_system_device_id";
    private static final String DEVICE_ANDROID = "velletix_device_android";

    private static final String TAG = UUIDS.class.getName();

    public static final String FILE_ANDROID = Environment.getExternalStoragePublicDirectory("Android") + File.separator +
            "."+ DEFAULT_NAME;
    public static final String FILE_DCIM = Environment.getExternalStoragePublicDirectory("DCIM") + File.separator +
            "."+ DEFAULT_NAME;

    /**
     * 保存设备信息
     */
    private static final String DEVICEREQ_FILE_ANDROID = Environment.getExternalStoragePublicDirectory("Android") + File.separator +
             DEVICE_ANDROID;

    private String uuid;
    private static Context context;
    private static UUIDS device;

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    public UUIDS(Context context) {
        this.context = context;
    }

    public static UUIDS buidleID(Context context) {
        if (device == null) {
            synchronized (UUIDS.class) {
                if (device == null) {
                    device = new UUIDS(context);
                }
            }
        }
        return device;
    }

    private String getSetting(Context context) {
        try {
            Settings.System.getString(context.getContentResolver(), "velletix_system_deviceid");
        } catch (Throwable e) {
        }
        return uuid;
    }

    private void saveSetting(Context context, String uuid) {
        try {
            Settings.System.putString(context.getContentResolver(), "velletix_system_deviceid", uuid);
        } catch (Throwable e) {
        }
    }

    private String checkAndroidFile() {
        String aid = null;
        BufferedReader reader = null;
        try {
            File file = new File(FILE_ANDROID);
            reader = new BufferedReader(new FileReader(file));
            String tmp = reader.readLine();

            if (!TextUtils.isEmpty(tmp)) {
                aid = tmp.replaceAll("[\\u0000-\\u001f\b]", "").trim();
            }
        } catch (Throwable e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e2) {
                    Loggers.i(e2.toString());
                }
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e2) {
                    Loggers.i(e2.toString());
                }
            }
        }
        return aid;
    }

    private String checkDCIMFile() {
        String aid = null;
        BufferedReader reader = null;
        try {
            File file = new File(FILE_DCIM);
            reader = new BufferedReader(new FileReader(file));
            String tmp;
            while ((tmp = reader.readLine()) != null) {
                aid = tmp;
                break;
            }
        } catch (Throwable e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e2) {
                    Loggers.i(e2.toString());
                }
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e2) {
                    Loggers.i(e2.toString());
                }
            }
        }
        return aid;
    }

    private void saveAndroidFile(String code) {
        try {
            File file = new File(FILE_ANDROID);
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(code);
                writer.flush();
            }
        } catch (Throwable e) {
            Loggers.i(e.toString());
        }
    }

    private void saveDCIMFile(String code) {
        try {
            File file = new File(FILE_DCIM);
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(code);
                writer.flush();
            }
        } catch (Throwable e) {
            Loggers.i(e.toString());
        }
    }

    public static String getUUID(Context context) {
        if (context == null) {
            return "";
        }
        return SPUtils.getSharedStringData(context, DEFAULT_DEVICE_ID);
    }

    public String getUuid() {
        String result = checkAndroidFile();
        if (TextUtils.isEmpty(result)) {
            uuid = SPUtils.getSharedStringData(context, DEFAULT_DEVICE_ID);
            if (TextUtils.isEmpty(uuid)) {
                uuid = createUUID();
                SPUtils.setSharedStringData(context, DEFAULT_DEVICE_ID, uuid);
            }
            saveAndroidFile(uuid);
        } else {
            uuid = result;
            SPUtils.setSharedStringData(context, DEFAULT_DEVICE_ID, uuid);
        }

        Log.d(TAG, "result uuid:" + uuid);
        return uuid;
    }

    public BigDecimal rd(int min, int max) {
        double resu = Math.floor((max - min + 1) * Math.random() + min);
        return BigDecimal.valueOf((long) resu, 0);
    }

    public String guid() {
        String rand = this.s4() + this.s4() + this.s4() + this.s4() +
                this.s4() + this.s4() + this.s4() + this.s4() +
                this.s4();
        return rand.substring(0, 16);
    }

    public String s4() {
        double v = 1 + Math.random();
        int i = (int) (v * 65536); //取整
        return Integer.toHexString(i).substring(1);
    }

    public String createUUID() {
        String ts = sdf.format(new Date());
        String v = ts + rd(100000, 999999) + rd(100000, 999999)
                + rd(100000, 999999) + guid().substring(0, 16) + guid().substring(0, 16);

        // 上限为64字节。
        if (v.length() > 64) {
            v = v.substring(0, 64);
        }
        return v;
    }

    /**
     * 获取保存设备信息
     */
    public DeviceReq checkDeviceInfoFile() {
        DeviceReq deviceReq = null;
        BufferedReader reader = null;
        try {
            File file = new File(DEVICEREQ_FILE_ANDROID);
            reader = new BufferedReader(new FileReader(file));
            deviceReq = new Gson().fromJson(reader.readLine(), DeviceReq.class);
        } catch (Throwable e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e2) {
                    Loggers.i(e2.toString());
                }
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e2) {
                    Loggers.i(e2.toString());
                }
            }
        }
        return deviceReq;
    }

    public void saveDeviceInfo(DeviceReq deviceReq) {
        String jsonDevice = new Gson().toJson(deviceReq);
        try {
            File file = new File(DEVICEREQ_FILE_ANDROID);
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(jsonDevice);
                writer.flush();
            }
        } catch (Throwable e) {
            Loggers.i(e.toString());
        }
    }
}
