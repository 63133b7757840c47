package com.velletix.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velletix.camera.view.utils.XYAWLogger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The front camera as a video source: each NV21 preview frame goes into a small queue that
 * getVideoFrame() polls. Shows the camera's picture on its surface while that exists (off-screen
 * before), and draws the face rectangle given by setRectInfo while showFaceObjects is on.
 */
public class XYCameraPreview extends SurfaceView implements XYIVideoSource, Camera.PreviewCallback,
        SurfaceHolder.Callback {
    private static final int QUEUE_SIZE = 3;
    /** How long getVideoFrame waits for a frame before it gives null. */
    private static final long POLL_MS = 30;
    private static final int PREFERRED_WIDTH = 640;
    private static final int PREFERRED_HEIGHT = 480;

    private final BlockingQueue<VideoFrame> frames = new ArrayBlockingQueue<>(QUEUE_SIZE);
    private Camera camera;
    private SurfaceTexture surfaceTexture;
    /** The holder while its surface exists. */
    private SurfaceHolder surface;
    private int previewWidth = PREFERRED_WIDTH;
    private int previewHeight = PREFERRED_HEIGHT;
    private int rotation;

    private boolean showFaceObjects = true;
    private volatile int[] rectInfo;
    private final Paint rectPaint = new Paint();

    public XYCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        rectPaint.setColor(Color.GREEN);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4);
        getHolder().addCallback(this);
        setWillNotDraw(false);
    }

    /**
     * Opens the front camera (camera 0 when none is listed as front) and starts its preview. When
     * the camera can't be opened or set up, the end frame is queued, so the run ends.
     */
    @Override
    public synchronized void start() {
        clearBuffers();
        if (camera != null) {
            return;
        }
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                rotation = info.orientation;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null && !sizes.isEmpty()) {
                Camera.Size size = sizes.get(0);
                for (Camera.Size s : sizes) {
                    if (s.width == PREFERRED_WIDTH && s.height == PREFERRED_HEIGHT) {
                        size = s;
                    }
                }
                parameters.setPreviewSize(size.width, size.height);
            }
            camera.setParameters(parameters);
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
            // the front camera's picture turned for the portrait screen, its mirror compensated
            camera.setDisplayOrientation((360 - rotation) % 360);
            if (surface != null) {
                camera.setPreviewDisplay(surface);
            } else {
                surfaceTexture = new SurfaceTexture(10);
                camera.setPreviewTexture(surfaceTexture);
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (RuntimeException | IOException e) {
            XYAWLogger.e("camera start failed: " + e.getMessage());
            stop();
            finish();
        }
    }

    /** A surface made while the camera runs takes over its preview from the off-screen texture. */
    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (RuntimeException | IOException e) {
                XYAWLogger.e("camera display failed: " + e.getMessage());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
    }

    /** Stops the preview and releases the camera. */
    @Override
    public synchronized void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    public void stopPreview() {
        stop();
    }

    @Override
    public void finish() {
        offer(new VideoFrame(null, 0, 0, 0, true));
    }

    /** The next frame, or null when none came within a short wait. */
    @Override
    public VideoFrame getVideoFrame() {
        try {
            return frames.poll(POLL_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    @Override
    public void clearBuffers() {
        frames.clear();
    }

    @Override
    public void setRectInfo(int[] rect) {
        rectInfo = rect == null ? null : rect.clone();
        postInvalidate();
    }

    public void showFaceObjects(boolean show) {
        showFaceObjects = show;
        postInvalidate();
    }

    /** Each NV21 preview frame, as the camera (or a run standing in for it) delivers it. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data != null) {
            offer(new VideoFrame(data, previewWidth, previewHeight, rotation, false));
        }
    }

    /** A full queue drops its oldest frame. */
    private void offer(VideoFrame frame) {
        while (!frames.offer(frame)) {
            frames.poll();
        }
    }

    /** The face rectangle is in frame pixels, scaled here to the view. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] rect = rectInfo;
        if (showFaceObjects && rect != null && rect.length >= 4) {
            float sx = (float) getWidth() / previewWidth;
            float sy = (float) getHeight() / previewHeight;
            canvas.drawRect(rect[0] * sx, rect[1] * sy, rect[2] * sx, rect[3] * sy, rectPaint);
        }
    }
}
