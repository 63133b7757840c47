/*
 * Starts LivePreviewHandler on a FrameLayout the way the face check does, and feeds NV21 frames
 * straight into the camera preview that it adds as the frame's first child. Listener calls land in
 * Calls, and the captured JPEG lands in an Outcome. Tests cover the path to a passed blink, a
 * camera that can't open, and release() both while the models are still being looked up and after
 * the capture has begun. In each release case shown, neither the listener nor the callback hears
 * anything afterwards.
 */
package com.velletix.facecheck.lib.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.FrameLayout;

import com.velletix.camera.view.XYCameraPreview;
import com.velletix.facecheck.lib.XYFaceCheckSDK;
import com.velletix.facecheck.lib.bean.XYFaceCheckAction;
import com.velletix.facecheck.lib.bean.XYFaceCheckType;
import com.velletix.facecheck.lib.interfaces.OnXYPreviewListener;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The liveness capture as the face check starts it: a FrameLayout, frames from its camera preview.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewHandlerTest {
    /**
     * Listener calls in order, for every start within a test.
     */
    private final Calls calls = new Calls();
    /**
     * Gets the captured picture's JPEG bytes through onSuccess.
     */
    private final FaceCheckHandlersTest.Outcome<byte[]> outcome = new FaceCheckHandlersTest.Outcome<>();
    private XYCameraPreview preview;

    /** An NV21 frame (the engine stand-in's size) whose luminance is all one value. */
    private static byte[] frame(int luma) {
        // NV21 holds a full-size luminance plane, then half as many bytes of interleaved chroma:
        // 307200 plus 153600, 460800 bytes in all.
        byte[] data = new byte[640 * 480 * 3 / 2];
        Arrays.fill(data, 0, 640 * 480, (byte) luma);
        // 128 is neutral chroma, so the frame is a flat grey at the given luminance.
        Arrays.fill(data, 640 * 480, data.length, (byte) 128);
        return data;
    }

    /** Records what a preview listener is told: each type, "success", or the failure's code. */
    public static class Calls extends ArrayList<Object> implements OnXYPreviewListener {
        @Override
        public void onTypeChanged(XYFaceCheckType type) {
            add(type);
        }

        @Override
        public void onSuccess() {
            add("success");
        }

        @Override
        public void onFailure(String code, String msg) {
            add(code);
        }
    }

    /** A camera that can't be opened: no permission, or another app holds it. */
    @Implements(Camera.class)
    public static class UnopenableCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Throwing from open makes every camera id fail to open.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** Starts the handler on a FrameLayout of an Activity. */
    private LivePreviewHandler start() {
        // Created before the handler so that the singleton's Handler binds to the main thread.
        XYFaceCheckSDK.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frameLayout = new FrameLayout(activity);
        LivePreviewHandler handler = new LivePreviewHandler(frameLayout, XYFaceCheckAction.ACTION_BLINK_OTHERONE, calls);
        handler.handle(new HashMap<String, String>(), outcome);
        // The preview is read as the frame's first child right after handle returns, so handle has
        // already added it.
        preview = (XYCameraPreview) frameLayout.getChildAt(0);
        return handler;
    }

    /** Starts the handler, feeding grey frames until the blink is asked for. */
    private LivePreviewHandler startUntilBlink() throws Exception {
        LivePreviewHandler handler = start();
        // The camera starts on the handler's own thread and empties its queue: feed until it is seen.
        for (int i = 0; i < 500 && !calls.contains(XYFaceCheckType.TYPE_BLINK); i++) {
            // Each round feeds one grey frame, waits 20 ms and idles the main looper so listener
            // calls posted there arrive; at most 500 rounds, about 10 s.
            preview.onPreviewFrame(frame(128), null);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(calls.contains(XYFaceCheckType.TYPE_BLINK));
        return handler;
    }

    @Test
    public void previewHandsTheBestPictureToItsCallback() throws Exception {
        startUntilBlink();
        // A brighter frame once the blink is asked for; this is the one the capture is expected to
        // keep.
        preview.onPreviewFrame(frame(200), null);
        // Waits until the callback has the picture and the listener has also heard success.
        for (int i = 0; i < 500 && !(outcome.done && calls.contains("success")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(outcome.done);
        assertNull(outcome.code);
        // the brighter frame, the one that completed the blink
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(outcome.data));
        assertEquals(640, picture.getWidth());
        // The centre pixel's first band matches the frame's luminance of 200, allowing 3 for JPEG
        // loss.
        assertEquals(200, picture.getRaster().getSample(320, 240, 0), 3);
        // TYPE_PASS comes right before the closing success.
        assertEquals(XYFaceCheckType.TYPE_PASS, calls.get(calls.size() - 2));
        assertEquals("success", calls.get(calls.size() - 1));
    }

    @Test
    @Config(shadows = UnopenableCamera.class)
    public void aCameraThatCannotOpenEndsTheCaptureWithC0003() throws Exception {
        start();
        for (int i = 0; i < 500 && calls.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The failure reaches only the listener, as C0003; the callback is never answered.
        assertEquals(Arrays.asList((Object) "C0003"), calls);
        assertTrue(!outcome.done);
    }

    @Test
    public void releaseWhileTheCaptureIsPreparedEndsItQuietly() throws Exception {
        // a device whose models are missing, left while they are still being looked for
        final CountDownLatch released = new CountDownLatch(1);
        final Thread[] preparing = new Thread[1];
        final List<Throwable> crashes = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Its getAssets records which thread calls it, catches anything that thread throws later,
        // and blocks it until released is counted down.
        final Context noModels = new ContextWrapper(activity.getApplication()) {
            @Override
            public AssetManager getAssets() {
                preparing[0] = Thread.currentThread();
                preparing[0].setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
                try {
                    released.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                // A bare AssetManager, so no model is found once the thread is let go.
                return new AssetManager();
            }
        };
        // The FrameLayout's context hands out noModels as its application context, so the
        // handler's asset lookup goes through the blocking getAssets.
        FrameLayout frameLayout = new FrameLayout(new ContextWrapper(activity) {
            @Override
            public Context getApplicationContext() {
                return noModels;
            }
        });
        LivePreviewHandler handler = new LivePreviewHandler(frameLayout, XYFaceCheckAction.ACTION_BLINK_OTHERONE, calls);
        handler.handle(new HashMap<String, String>(), outcome);
        // Waits up to about 5 s until the preparing thread is inside getAssets.
        for (int i = 0; i < 500 && preparing[0] == null; i++) {
            Thread.sleep(10);
        }
        // release comes while preparation is blocked, and only then is the thread let go; it must
        // then end with no crash and no listener or callback call.
        handler.release();
        released.countDown();
        // Join with a 10 s limit, then idle so anything it posted to the main looper runs before
        // the checks.
        preparing[0].join(10000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new ArrayList<Throwable>(), crashes);
        assertTrue(calls.isEmpty());
        assertTrue(!outcome.done);
    }

    @Test
    public void releaseStopsTheCapture() throws Exception {
        // What XYFaceCheckSDK.cancelFaceCheck() does with the handler startXYFaceCheck made.
        startUntilBlink().release();
        // Calls seen up to the blink; the bright frames fed after release must add none.
        int seen = calls.size();
        for (int i = 0; i < 25; i++) {
            preview.onPreviewFrame(frame(200), null);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(seen, calls.size());
        assertTrue(!outcome.done);
    }
}
