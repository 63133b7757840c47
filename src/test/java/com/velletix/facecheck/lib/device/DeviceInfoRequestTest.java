/*
 * Runs DeviceInfoRequest on the application context and checks the device record it returns. The
 * record is made and saved on the first run and read back from the saved file on later runs. Its
 * sign changes with the name, the id number and the model. That sign is then passed as dfp_sign to
 * CheckLivePicHandler, and the local VendorService shows it arriving unchanged. request() blocks
 * on a latch until the callback answers.
 */
package com.velletix.facecheck.lib.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.velletix.android.device.sdk.request.DeviceReq;
import com.velletix.facecheck.lib.XYFaceCheckSDK;
import com.velletix.facecheck.lib.bean.XYDeviceInfo;
import com.velletix.facecheck.lib.handler.BaseHandler;
import com.velletix.facecheck.lib.handler.CheckLivePicHandler;
import com.velletix.facecheck.lib.handler.DeviceInfoRequest;
import com.velletix.facecheck.lib.util.UUIDS;
import com.velletix.facecheck.lib.util.XYConstant;
import com.velletix.stubs.service.VendorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoRequestTest {
    private static final String ID_NO = "11010519491231002X";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // UUIDS keeps the saved record beside FILE_ANDROID; start each test without one.
        File dir = new File(UUIDS.FILE_ANDROID).getParentFile();
        dir.mkdirs();
        new File(dir, "velletix_device_android").delete();
    }

    @Test
    public void makesSavesAndSignsTheDeviceRecordForTheLivePictureCheck() throws Exception {
        XYDeviceInfo first = request("张三", ID_NO);
        assertFalse(TextUtils.isEmpty(first.getSign()));
        assertFalse(TextUtils.isEmpty(first.getDeviceId()));
        // A newly made record takes its model from the running build.
        assertEquals(Build.MODEL, first.getModel());
        // checkDeviceInfoFile reads back the record the request saved.
        DeviceReq saved = UUIDS.buidleID(context).checkDeviceInfoFile();
        assertNotNull(saved);
        assertEquals(first.getDeviceId(), saved.deviceId);

        XYDeviceInfo second = request("张三", ID_NO);
        // The same inputs and the same saved record give the same id and the same sign, so the
        // sign is repeatable.
        assertEquals(first.getDeviceId(), second.getDeviceId());
        assertEquals(first.getSign(), second.getSign());
        // Changing only the name, or only the id number, changes the sign.
        assertNotEquals(first.getSign(), request("李四", ID_NO).getSign());
        assertNotEquals(first.getSign(), request("张三", "110105194912310038").getSign());

        // The sign goes to the live-picture check as dfp_sign, in the parameters XYFaceCheckSDK builds.
        XYFaceCheckSDK.getInstance();
        VendorService service = new VendorService();
        service.start();
        try {
            final String[] answer = new String[1];
            // jpeg() is a blank 32×32 image; only the parameters matter here.
            new CheckLivePicHandler(jpeg()).handle(livePicParams(first.getSign()), new BaseHandler.Callback<String>() {
                @Override
                public void onSuccess(String data) {
                    answer[0] = "ok";
                }

                @Override
                public void onError(String code, String message) {
                    answer[0] = code;
                }
            });
            // Polls up to 200 rounds of 50 ms, about 10 s; the main looper is not idled here.
            for (int i = 0; i < 200 && answer[0] == null; i++) {
                Thread.sleep(50);
            }
            assertEquals("ok", answer[0]);
            // The first request recorded on the live-picture path carries the sign unchanged.
            assertEquals(first.getSign(), service.requests(XYConstant.URL_ENHANCEDBIOPSY).get(0).get("dfp_sign"));
        } finally {
            service.stop();
        }
    }

    @Test
    public void takesTheSavedRecord() throws Exception {
        // A record saved before any request is used in place of a new one.
        DeviceReq record = new DeviceReq();
        record.deviceId = "saved-device";
        record.model = "SAVED-1";
        UUIDS.buidleID(context).saveDeviceInfo(record);
        XYDeviceInfo info = request("张三", ID_NO);
        assertEquals("saved-device", info.getDeviceId());

        record.model = "SAVED-2";
        UUIDS.buidleID(context).saveDeviceInfo(record);
        XYDeviceInfo other = request("张三", ID_NO);
        // The saved model is read again on each request, and since it is part of what is signed,
        // the sign changes with it.
        assertEquals("SAVED-2", other.getModel());
        assertNotEquals(info.getSign(), other.getSign());
    }

    private static Map<String, String> livePicParams(String dfpSign) {
        // The fields the live-picture check takes, with dfp_sign given by the caller.
        Map<String, String> map = new HashMap<>();
        map.put("trans_id", "T100");
        map.put("trade_date", "20240101120000");
        map.put("product_type", "TPHTJC");
        map.put("sub_product_type", "");
        map.put("source", "ANDROID");
        map.put("id_no", ID_NO);
        map.put("id_name", "张三");
        map.put("dfp_sign", dfpSign);
        map.put("package_name", "com.velletix.facecheck.lib");
        return map;
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A TYPE_INT_RGB image starts all black; ImageIO encodes it as JPEG bytes.
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /**
     * Returns the record from onSuccess. An error counts the latch down with no record, so it
     * fails at assertNotNull at once instead of at the 10 s timeout.
     */
    private XYDeviceInfo request(String name, String idNo) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("idNo", idNo);
        final XYDeviceInfo[] result = new XYDeviceInfo[1];
        final CountDownLatch done = new CountDownLatch(1);
        new DeviceInfoRequest(context).handle(params, new BaseHandler.Callback<XYDeviceInfo>() {
            @Override
            public void onSuccess(XYDeviceInfo data) {
                result[0] = data;
                done.countDown();
            }

            @Override
            public void onError(String code, String message) {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull(result[0]);
        return result[0];
    }
}
