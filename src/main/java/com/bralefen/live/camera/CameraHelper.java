/*
 * Wraps the android.hardware.Camera API to open cameras and look them up by facing. It also
 * computes preview and frame rotation from CameraInfo. A camera id of -1 means "default", which
 * resolves to the first back camera, or camera 0 when there is no back camera. A null return means
 * no camera could be opened.
 */
package com.bralefen.live.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * 摄像头辅助：打开摄像头、查前后置、计算预览和视频方向
 */
public class CameraHelper {

    public CameraHelper() {
    }

    /**
     * 打开指定摄像头，失败（被占用、无权限）时返回null
     */
    public Camera openCamera(int cameraId) {
        try {
            // Camera.open throws RuntimeException when the camera is in use, missing or not
            // permitted. This method turns that into null.
            return Camera.open(cameraId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 打开默认摄像头（第一个后置），没有后置时打开第一个摄像头
     */
    public Camera openDefaultCamera() {
        int id = getDefaultCameraId();
        // getDefaultCameraId returns -1 only when the device reports no cameras at all.
        if (id == -1) {
            return null;
        }
        return openCamera(id);
    }

    /**
     * 预览画面需要旋转的角度，用于Camera.setDisplayOrientation
     */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // An id of -1 is replaced by the default camera id before the lookup.
        Camera.getCameraInfo(cameraId == -1 ? getDefaultCameraId() : cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the angle is added and then inverted. For example,
            // orientation 270 with display rotation 90 gives (270+90)%360 = 0, then (360-0)%360 =
            // 0.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // 前置镜像
        } else {
            // For back cameras the display rotation is subtracted. Orientation 90 with rotation 0
            // gives 90; with rotation 90 it gives 0. Adding 360 keeps the value non-negative.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * 摄像头输出画面（视频帧）相对自然方向的旋转角度
     */
    public int getVideoOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId == -1 ? getDefaultCameraId() : cameraId, info);
        // This is the sensor's mounting angle only and does not depend on display rotation.
        return info.orientation;
    }

    public boolean isFrontCamera(int cameraId) {
        // Out-of-range ids, including -1, return false before getCameraInfo is called.
        if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public boolean hasFrontCamera() {
        return getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT) != -1;
    }

    /**
     * 按朝向取摄像头id
     * @param facing Camera.CameraInfo.CAMERA_FACING_BACK / CAMERA_FACING_FRONT
     * @return 摄像头id，没有时返回-1
     */
    public int getCameraId(int facing) {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The scan returns the lowest id with the requested facing.
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Kept static because the static getCameraDisplayOrientation also needs it.
     */
    private static int getDefaultCameraId() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        // With no back camera, camera 0 is used; with no cameras at all, the result is -1.
        return count > 0 ? 0 : -1;
    }
}
