package com.velletix.camera.view;

/**
 * A source of camera frames for the liveness worker.
 */
public interface XYIVideoSource {
    void start();

    void stop();

    /** Queues an end frame, so the worker's loop stops. */
    void finish();

    /** The next frame, or null when none came. */
    VideoFrame getVideoFrame();

    void clearBuffers();

    void setRectInfo(int[] rect);

    class VideoFrame {
        private final byte[] videoData;
        private final int frameWidth;
        private final int frameHeight;
        private final int cameraRotation;
        private final boolean end;

        public VideoFrame(byte[] videoData, int frameWidth, int frameHeight, int cameraRotation, boolean end) {
            this.videoData = videoData;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.cameraRotation = cameraRotation;
            this.end = end;
        }

        public byte[] getVideoData() {
            return videoData;
        }

        public int getFrameWidth() {
            return frameWidth;
        }

        public int getFrameHeight() {
            return frameHeight;
        }

        public int getCameraRotation() {
            return cameraRotation;
        }

        public boolean isEnd() {
            return end;
        }
    }
}
