/*
 * Runs the network handlers CheckLivePicHandler, CheckPhotoHandler and CallbackReportHandler
 * against a local VendorService, started before each test and stopped after it, and reads back
 * what the service received. run() hands a handler an Outcome and polls until it answers.
 * Live-picture errors reach onError, both the service's own and a network failure. The
 * face-comparison failures shown here come through onSuccess as a failed XYResultInfo that still
 * holds the caller's photo array. The callback report is checked on the service side only.
 */
package com.velletix.facecheck.lib.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velletix.facecheck.lib.XYFaceCheckSDK;
import com.velletix.facecheck.lib.bean.XYResultInfo;
import com.velletix.facecheck.lib.util.StringUtils;
import com.velletix.facecheck.lib.util.XYConstant;
import com.velletix.stubs.service.VendorService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The handlers behind the licence: live-picture check, face comparison and callback report, each
 * against the vendor-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceCheckHandlersTest {
    private static final String ID_NO = "11010519491231002X";
    /**
     * XYConstant.Base_URL is a mutable static; its value is kept here and put back after each
     * test.
     */
    private final String baseUrl = XYConstant.Base_URL;
    private VendorService service;

    @Before
    public void setUp() {
        // The singleton's Handler binds to the looper of its first caller: make that the main thread.
        XYFaceCheckSDK.getInstance();
        // Each test gets a new service with no recorded requests.
        service = new VendorService();
        service.start();
    }

    @After
    public void tearDown() {
        service.stop();
        XYConstant.Base_URL = baseUrl;
    }

    /** Outcome of one handler run: data on success, code/msg on error. */
    static class Outcome<T> implements BaseHandler.Callback<T> {
        /**
         * volatile, because the handler answers on another thread: data, code and msg are written
         * before done, so once the test thread sees done it sees them too.
         */
        volatile boolean done;
        T data;
        String code;
        String msg;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(String code, String message) {
            this.code = code;
            this.msg = message;
            done = true;
        }
    }

    /**
     * Polls up to 200 rounds of 50 ms, about 10 s, without idling any looper; fails if neither
     * callback has run by then.
     */
    private static <T> Outcome<T> run(BaseHandler<T> handler, Map<String, String> map) throws InterruptedException {
        Outcome<T> outcome = new Outcome<>();
        handler.handle(map, outcome);
        for (int i = 0; i < 200 && !outcome.done; i++) {
            Thread.sleep(50);
        }
        assertTrue("handler answered", outcome.done);
        return outcome;
    }

    static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Red is 4·x, green 4·y and blue 0x80, so pixel (10, 5) is 0x281480; each channel
                // stays under 256 for images up to 64 by 64.
                image.setRGB(x, y, (x * 4) << 16 | (y * 4) << 8 | 0x80);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Base fields for both picture checks; tests add photo or dfp_sign as they need.
     */
    private static Map<String, String> params(String idNo) {
        Map<String, String> map = new HashMap<>();
        map.put("trans_id", "T100");
        map.put("trade_date", "20240101120000");
        map.put("source", "ANDROID");
        map.put("id_no", idNo);
        map.put("id_name", "张三");
        map.put("package_name", "com.velletix.facecheck.lib");
        return map;
    }

    @Test
    public void livePicCheckSendsThePictureAndHandsItBack() throws Exception {
        Outcome<String> outcome = run(new CheckLivePicHandler(jpeg(64, 48)), params(ID_NO));

        assertNull(outcome.code);
        List<Map<String, String>> requests = service.requests(XYConstant.URL_ENHANCEDBIOPSY);
        assertEquals(1, requests.size());
        // The handler hands back the base64 image exactly as it sent it.
        assertEquals(requests.get(0).get("image"), outcome.data);
        assertEquals("T100", requests.get(0).get("trans_id"));
        // package_name is in the input map but is not sent.
        assertFalse(requests.get(0).containsKey("package_name"));
        // Decoding the sent image gives back the picture's own 64×48 size.
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(outcome.data)));
        assertEquals(64, sent.getWidth());
        assertEquals(48, sent.getHeight());
    }

    @Test
    public void livePicCheckErrors() throws Exception {
        // A null field is signed as "" but left out of the JSON content: the service refuses the
        // sign, and its code and msg reach the caller.
        Map<String, String> map = params(ID_NO);
        map.put("dfp_sign", null);
        Outcome<String> badSign = run(new CheckLivePicHandler(jpeg(32, 32)), map);
        assertEquals("S0001", badSign.code);
        assertEquals("签名错误", badSign.msg);

        // With the service stopped the request can't connect; that failure comes back as C1015
        // with no data.
        service.stop();
        Outcome<String> offline = run(new CheckLivePicHandler(jpeg(32, 32)), params(ID_NO));
        assertNull(offline.data);
        assertEquals("C1015", offline.code);
    }

    @Test
    public void faceComparisonGivesTheResult() throws Exception {
        byte[] photo = jpeg(40, 40);
        Map<String, String> map = params(ID_NO);
        // The photo goes to the handler as bytes and into the map as base64.
        map.put("photo", Base64.getEncoder().encodeToString(photo));
        XYResultInfo info = run(new CheckPhotoHandler(photo), map).data;

        assertTrue(info.isSuccess());
        assertEquals("00000", info.getErrorCode());
        assertEquals("T100", info.getTransId());
        assertEquals("Y", info.getFee());
        assertFalse(info.getTradeNo().isEmpty());
        // assertSame: the result holds the very array passed to the constructor.
        assertSame(photo, info.getImg());
    }

    @Test
    public void faceComparisonFailuresComeBackAsResults() throws Exception {
        byte[] photo = jpeg(40, 40);
        // The service answers this id number with a failed comparison and its own message.
        Map<String, String> map = params("110105194912310021");
        map.put("photo", Base64.getEncoder().encodeToString(photo));
        XYResultInfo badId = run(new CheckPhotoHandler(photo), map).data;
        assertFalse(badId.isSuccess());
        assertEquals("身份证号码有误", badId.getErrorMsg());
        assertSame(photo, badId.getImg());

        // A network failure is handed to onSuccess too, as a failed result.
        service.stop();
        // The same map is reused with the good id number back in place, so only the stopped
        // service explains the failure.
        map.put("id_no", ID_NO);
        XYResultInfo offline = run(new CheckPhotoHandler(photo), map).data;
        assertFalse(offline.isSuccess());
        assertEquals("C1015", offline.getErrorCode());
        assertSame(photo, offline.getImg());
    }

    @Test
    public void callbackReportReachesTheServiceSigned() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("trans_id", "T100");
        map.put("product_type", "HTJC_XY");
        map.put("fee", "");
        map.put("success", "Y");
        // The Outcome is not waited on; the test polls the service instead, for up to about 10 s.
        new CallbackReportHandler().handle(map, new Outcome<Boolean>());
        List<Map<String, String>> requests = service.requests(XYConstant.URL_CALLBACK);
        for (int i = 0; i < 200 && requests.isEmpty(); i++) {
            Thread.sleep(50);
            requests = service.requests(XYConstant.URL_CALLBACK);
        }

        assertEquals(1, requests.size());
        // Copied so the sign can be taken out without touching the recorded request.
        Map<String, String> fields = new HashMap<>(requests.get(0));
        assertEquals("Y", fields.get("success"));
        assertEquals("T100", fields.get("trans_id"));
        String sign = fields.remove("sign");
        assertNotNull(sign);
        // The sign is getSingParams over every other field the service received.
        assertEquals(StringUtils.getSingParams(fields), sign);
    }
}
