/*
 * Robolectric tests that drive XYActionChecker through an XYCameraPreview with NV21 frames
 * differing only in brightness, against a shadowed action engine. Each run is built by started()
 * (prepare, listener, startWorking) and fed frames through onPreviewFrame. The test then idles the
 * main looper until onFinish arrives, and finishCode turns the result map into 0 or an
 * XYActionError code. Every started run is kept so that endRuns can end any leftover run. The
 * cases cover a full capture with its statuses and JPEG, surface setup, each failure path, reuse,
 * refusal of a second run, setup errors and the upload switch.
 */
package com.velletix.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;

import com.velletix.action.config.XYActionError;
import com.velletix.action.config.XYActionType;
import com.velletix.action.core.ShadowXYActionEngine;
import com.velletix.action.core.XYActionChecker;
import com.velletix.action.interf.XYActionListener;
import com.velletix.action.net.ActionApi;
import com.velletix.camera.view.XYCameraPreview;
import com.velletix.facecheck.lib.util.XYConstant;
import com.velletix.stubs.service.VendorService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class XYActionCheckerTest {
    /**
     * Frame size in pixels; both frame() and the decoded-JPEG size check in the first test depend
     * on it.
     */
    private static final int W = 640, H = 480;
    private final Application app = RuntimeEnvironment.getApplication();
    /** Started runs, so that one a failed test leaves behind is cancelled (the engine is one per process). */
    private final Map<XYActionChecker, Recorder> runs = new HashMap<>();

    /** Records what the checker tells its listener. */
    static class Recorder implements XYActionListener {
        /**
         * Set by onReady; it stays false for a run the engine refuses.
         */
        boolean ready;
        final List<Map<String, Object>> statuses = new ArrayList<>();
        /**
         * Null until onCollectedImages, so null means no picture was delivered; the list is
         * copied, so later changes to the caller's list do not show here.
         */
        List<byte[]> images;
        /**
         * Null until onFinish; await and finishCode poll it to learn that a run has ended.
         */
        Map<String, Object> finish;

        @Override public void onReady() { ready = true; }
        @Override public void onStatusChanged(Map<String, Object> status) { statuses.add(status); }
        @Override public void onCollectedImages(List<byte[]> list) { images = new ArrayList<>(list); }
        @Override public void onFinish(Map<String, Object> result) { finish = result; }
    }

    /** An NV21 frame whose luminance is all one value. */
    private static byte[] frame(int luma) {
        // NV21 holds a full-size Y plane followed by chroma at half that size: 640 × 480 = 307200
        // luma bytes, 460800 bytes in all.
        byte[] data = new byte[W * H * 3 / 2];
        Arrays.fill(data, 0, W * H, (byte) luma);
        // 128 is the neutral chroma value, so the frame is flat grey and only the luma byte
        // varies.
        Arrays.fill(data, W * H, data.length, (byte) 128);
        return data;
    }

    private static Map<String, Object> config(XYActionType type) {
        Map<String, Object> config = new HashMap<>();
        // Leaving action_type out is how setupErrorsAreReported makes prepare return WRONG_ARGS.
        if (type != null) {
            config.put("action_type", type);
        }
        return config;
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 5 ms, idling the main looper each time so that posted listener calls run;
        // fail() ends the test after 10 s.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    private static int finishCode(final Recorder r) throws Exception {
        await(() -> r.finish != null);
        XYActionError error = (XYActionError) r.finish.get("error");
        // A finish map with no error entry counts as success and gives 0.
        return error == null ? 0 : error.getErrorCode();
    }

    private XYActionChecker started(XYCameraPreview preview, XYActionType type, Recorder r) {
        XYActionChecker checker = new XYActionChecker(app, preview, config(type));
        // prepare returns null on success and the error object otherwise, so a setup failure stops
        // the test here.
        assertNull(checker.prepare());
        checker.setActionListener(r);
        checker.startWorking();
        // Registered for endRuns; putting the same checker in again replaces its recorder.
        runs.put(checker, r);
        return checker;
    }

    @After
    public void endRuns() throws Exception {
        // Cancels each unfinished run and waits for its onFinish, so the engine is free before the
        // next test. A run that never finishes fails through await's timeout.
        for (Map.Entry<XYActionChecker, Recorder> run : runs.entrySet()) {
            if (run.getValue().finish == null) {
                run.getKey().cancel();
                finishCode(run.getValue());
            }
        }
    }

    @Test
    public void captureFollowsTheActionsAndCollectsAPicture() throws Exception {
        XYCameraPreview preview = new XYCameraPreview(app, null);
        Recorder r = new Recorder();
        // With ACTION12 the run asks for a nod and then a blink, as the status names below show.
        started(preview, XYActionType.ACTION12, r);
        // a face, a change (the nod done, a blink asked for), another change (the blink done)
        preview.onPreviewFrame(frame(128), null);
        preview.onPreviewFrame(frame(200), null);
        preview.onPreviewFrame(frame(120), null);

        assertEquals(0, finishCode(r));
        assertTrue(r.ready);
        // Three frames give three statuses: the first carries action_begin, the second
        // action_result false while naming the blink, and the third action_result true.
        assertEquals(3, r.statuses.size());
        assertEquals(true, r.statuses.get(0).get("action_begin"));
        assertTrue(((String) r.statuses.get(0).get("action_name")).contains("点点头"));
        assertTrue(((String) r.statuses.get(1).get("action_name")).contains("眨眨眼"));
        assertEquals(false, r.statuses.get(1).get("action_result"));
        assertEquals(true, r.statuses.get(2).get("action_result"));

        assertEquals(1, r.images.size());
        byte[] jpeg = r.images.get(0);
        // FF D8 is the JPEG start-of-image marker, and a decoded size of W × H shows the frame was
        // encoded at full resolution.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(W, bitmap.getWidth());
        assertEquals(H, bitmap.getHeight());
    }

    @Test
    public void aSurfaceMadeDuringTheCaptureShowsThePreview() throws Exception {
        XYCameraPreview preview = new XYCameraPreview(app, null);
        Recorder r = new Recorder();
        started(preview, XYActionType.ACTION14, r);
        // as Android does once the view's surface exists
        SurfaceHolder holder = preview.getHolder();
        // Robolectric creates no real surface, so surfaceCreated is called by hand on each
        // callback the preview registered.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is a private field; it is read by reflection to check that the preview was
        // attached to this holder and started.
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        assertSame(holder, shadowOf(camera).getPreviewDisplay());
        assertTrue(shadowOf(camera).isPreviewing());

        // For ACTION14, two frames (a face, then a change) are enough to finish with 0.
        preview.onPreviewFrame(frame(128), null);
        preview.onPreviewFrame(frame(200), null);
        assertEquals(0, finishCode(r));
    }

    @Test
    public void runsThatDoNotSucceedEndWithTheirError() throws Exception {
        // no face after the action began
        XYCameraPreview preview = new XYCameraPreview(app, null);
        Recorder r = new Recorder();
        started(preview, XYActionType.ACTION14, r);
        preview.onPreviewFrame(frame(128), null);
        // Luma 10 after the action began ends the run with no face, and the second status reports
        // dark.
        preview.onPreviewFrame(frame(10), null);
        assertEquals(XYActionError.FAILED_ACTION_NO_FACE, finishCode(r));
        assertEquals(true, r.statuses.get(1).get("dark"));
        // No picture is handed over when the run fails.
        assertNull(r.images);

        // finished by the caller before success
        r = new Recorder();
        XYActionChecker checker = started(new XYCameraPreview(app, null), XYActionType.ACTION14, r);
        // Ending the run before the action succeeded counts as a failed action, and isFinished is
        // true afterwards.
        checker.finishWorking();
        assertEquals(XYActionError.ALIVE_ACTION_FAILED, finishCode(r));
        assertTrue(checker.isFinished());

        r = new Recorder();
        checker = started(new XYCameraPreview(app, null), XYActionType.ACTION14, r);
        // cancel ends the run with CANCELED instead.
        checker.cancel();
        assertEquals(XYActionError.CANCELED, finishCode(r));
    }

    @Test
    public void aCheckerRunsAgainAfterAFailedRun() throws Exception {
        XYCameraPreview preview = new XYCameraPreview(app, null);
        Recorder r = new Recorder();
        XYActionChecker checker = started(preview, XYActionType.ACTION14, r);
        preview.onPreviewFrame(frame(128), null);
        preview.onPreviewFrame(frame(10), null);
        assertEquals(XYActionError.FAILED_ACTION_NO_FACE, finishCode(r));

        r = new Recorder();
        // The same prepared checker is restarted with a new listener and no second prepare; the
        // new recorder replaces the old one in runs.
        checker.setActionListener(r);
        runs.put(checker, r);
        checker.startWorking();
        preview.onPreviewFrame(frame(128), null);
        preview.onPreviewFrame(frame(200), null);
        assertEquals(0, finishCode(r));
    }

    @Test
    public void aCaptureAskedForWhileAnotherRunsIsRefusedEachTime() throws Exception {
        final Recorder first = new Recorder();
        XYActionChecker running = started(new XYCameraPreview(app, null), XYActionType.ACTION14, first);
        // Waiting for onReady makes sure the first run holds the engine before the second one
        // asks.
        await(() -> first.ready);

        Recorder second = new Recorder();
        XYActionChecker refused = started(new XYCameraPreview(app, null), XYActionType.ACTION14, second);
        // The second run is asked twice, once in started and once here, and both requests must be
        // refused.
        refused.startWorking();
        // About 200 ms of looper idling gives a wrongly accepted run time to report onReady.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(second.ready);
        // Ending the first run frees the engine; the refused run is left to endRuns.
        running.finishWorking();
        assertEquals(XYActionError.ALIVE_ACTION_FAILED, finishCode(first));
    }

    @Test
    public void setupErrorsAreReported() throws Exception {
        Recorder r = new Recorder();
        XYActionChecker checker = new XYActionChecker(app, new XYCameraPreview(app, null), config(XYActionType.ACTION14));
        checker.setActionListener(r);
        // Without prepare, startWorking reports NOT_PREPARED through onFinish.
        checker.startWorking();
        assertEquals(XYActionError.NOT_PREPARED, finishCode(r));

        // With no action_type, prepare returns the error object instead of null.
        Object error = new XYActionChecker(app, new XYCameraPreview(app, null), config(null)).prepare();
        assertEquals(XYActionError.WRONG_ARGS, ((XYActionError) error).getErrorCode());

        // An empty AssetManager behind a wrapped context leaves no model files in assets, which
        // gives FAILED_ERROR_MODELFILE_EMPTY.
        final AssetManager noModels = new AssetManager();
        Context bare = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return noModels;
            }
        };
        error = new XYActionChecker(bare, new XYCameraPreview(app, null), config(XYActionType.ACTION14)).prepare();
        assertEquals(XYActionError.FAILED_ERROR_MODELFILE_EMPTY, ((XYActionError) error).getErrorCode());
    }

    @Test
    public void picturesAreUploadedWhenTheSwitchSaysFalse() throws Exception {
        // The static base URL is saved here and restored in finally, so any change made during the
        // test does not leak into later tests.
        String baseUrl = XYConstant.Base_URL;
        // The stub answers the switch request with "false", the answer under which the pictures
        // are uploaded.
        final VendorService service = new VendorService("false");
        service.start();
        try {
            XYCameraPreview preview = new XYCameraPreview(app, null);
            Recorder r = new Recorder();
            started(preview, XYActionType.ACTION14, r);
            // the switch's answer reaches the engine before the frames
            await(() -> ShadowXYActionEngine.backAllImages != null);
            preview.onPreviewFrame(frame(128), null);
            preview.onPreviewFrame(frame(200), null);
            assertEquals(0, finishCode(r));

            // The upload may arrive after onFinish, so it is awaited on its own; exactly one
            // switch request and one upload request are expected.
            await(() -> service.requests(ActionApi.UPLOAD_PATH).size() == 1);
            assertEquals(1, service.requests(ActionApi.SWITCH_PATH).size());
            JSONArray images = new JSONArray(service.requests(ActionApi.UPLOAD_PATH).get(0).get("images"));
            assertEquals(1, images.length());
            // The uploaded Base64 string must decode to the same bytes the listener received.
            assertTrue(Arrays.equals(r.images.get(0), Base64.decode(images.getString(0), Base64.DEFAULT)));
        } finally {
            service.stop();
            XYConstant.Base_URL = baseUrl;
        }
    }
}
