/*
 * Base for capture sources that hold shared MediaSettings and forward data or errors to one
 * InputCallBack. Subclasses implement init, unInit, start and stop, and call doCallback or
 * doErrorCallBack, which do nothing until setInputCallBack has registered a receiver. The effect,
 * filter and display-view hooks are no-ops here, and the effect methods return 0.
 */
package com.qihoo.livecloud.recorder.input;

import android.content.Context;
import android.view.View;

import com.qihoo.livecloud.recorder.setting.MediaSettings;

public abstract class BaseInput {
    /**
     * Passed as the first onError argument: AudioInput sends ERROR_AUDIO_INPUT_LENGTH when a read
     * fails and ERROR_AUDIO_INPUT_EXCEPTION when its capture thread throws.
     */
    public static final int ERROR_AUDIO_INPUT_LENGTH = 0;
    public static final int ERROR_AUDIO_INPUT_EXCEPTION = 1;

    /**
     * 公共设置
     */
    protected MediaSettings inputSetting = null;

    /**
     * 设置数据获取的回调
     */
    protected InputCallBack mInputCallBack = null;

    protected void doCallback(byte[] buf, int length, int encodeSize) {
        if (mInputCallBack != null) {
            mInputCallBack.onInput(buf, length, encodeSize);
        }
    }

    protected void doErrorCallBack(int errorType, int length) {
        if (mInputCallBack != null) {
            mInputCallBack.onError(errorType, length);
        }
    }

    public void setInputCallBack(InputCallBack inputCallBack) {
        this.mInputCallBack = inputCallBack;
    }

    public abstract boolean init(Context context, MediaSettings setting);

    public abstract void unInit();

    public abstract void start();

    public abstract void stop();

    public int chooseEffect(Context context, String groupPath) {
        return 0;
    }

    public int disableEffect() {
        return 0;
    }

    public void setDisplayView(Context context, View view) {
    }

    public void switchFilter(int filterType) {
    }
}
