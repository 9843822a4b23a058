/*
 * Turns a view about the vertical axis through a fixed pivot while moving it along Z. On each
 * frame, applyTransformation interpolates the angle linearly, lets a Camera build the 3D matrix,
 * and shifts that matrix so the pivot stays in place. initialize must run before the first frame,
 * because it creates the Camera.
 */
package com.bralefen.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴的3D旋转动画，可同时沿Z轴推远或拉近
 */
public class Rotate3dAnimation extends Animation {
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    private final boolean mReverse;
    private Camera mCamera;

    /**
     * @param fromDegrees 起始角度
     * @param toDegrees   结束角度
     * @param centerX     旋转中心x
     * @param centerY     旋转中心y
     * @param depthZ      Z轴最大位移
     * @param reverse     true：由近推远；false：由远拉近
     */
    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        // The depth goes from 0 up to depthZ when reverse is true, and from depthZ down to 0
        // otherwise. For example, with depthZ 300 and interpolatedTime 0.25, reverse gives z 75
        // and otherwise 225.
        float z = mReverse ? mDepthZ * interpolatedTime : mDepthZ * (1.0f - interpolatedTime);

        Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.translate(0.0f, 0.0f, z);
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        // restore undoes the translate and rotate, so the next frame starts from an untransformed
        // camera.
        mCamera.restore();

        // 以(mCenterX, mCenterY)为中心旋转
        matrix.preTranslate(-mCenterX, -mCenterY);
        // The pre step runs before the camera matrix and the post step after it, so the pivot is
        // shifted to the origin, turned, and shifted back.
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
