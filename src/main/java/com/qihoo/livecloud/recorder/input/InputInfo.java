/*
 * Plain mutable holder for the kind of capture input, the Camera object used for it and the camera
 * frame rate. The constructor fills the type and camera, and the frame rate stays at 30 until
 * setCameraFps changes it.
 */
package com.qihoo.livecloud.recorder.input;

public class InputInfo {
    public static final int INPUT_TYPE_GLCAMERA = 0; // 摄像头输入 glSurface
    public static final int INPUT_TYPE_CAMERA = 1; // 摄像头输入
    public static final int INPUT_TYPE_VIDEO = 2; // 视频输入
    public static final int INPUT_TYPE_UNINIT = -1; // 未设置输入

    /**
     * 输入类型
     */
    private int inputType = INPUT_TYPE_CAMERA;

    /**
     * 摄像头对象
     */
    private android.hardware.Camera camera = null;

    /**
     * 摄像头FPS
     */
    private int cameraFps = 30;

    /**
     * cam may be null, for example for INPUT_TYPE_VIDEO; the constructor leaves the fps at its
     * default.
     */
    public InputInfo(int iInputType, android.hardware.Camera cam) {
        inputType = iInputType;
        this.camera = cam;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public android.hardware.Camera getCamera() {
        return camera;
    }

    public void setCamera(android.hardware.Camera camera) {
        this.camera = camera;
    }

    public int getCameraFps() {
        return cameraFps;
    }

    public void setCameraFps(int cameraFps) {
        this.cameraFps = cameraFps;
    }
}
