// Stand-in for the LiveCloud SDK's LiveCloudPlayView (SDK not served by any reachable registry): the
// player's video surface, a renderer; this stand-in draws no decoded picture, only a black surface.
// Only the members this project calls.
package com.qihoo.livecloud.view;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LiveCloudPlayView extends GLSurfaceView {
    // 播放器句柄
    private int mHandle = 0;
    private float mRotateX = 0;
    private float mRotateY = 0;
    private float mRotateZ = 0;

    public LiveCloudPlayView(Context context) {
        super(context);
        init();
    }

    public LiveCloudPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                GLES20.glClearColor(0f, 0f, 0f, 1f);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setHandle(int handle) {
        mHandle = handle;
    }

    public void setRotate(float x, float y, float z) {
        mRotateX = x;
        mRotateY = y;
        mRotateZ = z;
        requestRender();
    }

    public void startRender() {
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public void stopRender() {
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
