/*
 * Callback an effect invokes once its whole animation sequence has ended.
 */
package com.bralefen.animation;

/**
 * 组合动画（大礼物特效）全部播放完毕的回调
 */
public interface CompositeAnimListener {
    void onCompositeAnimFinish();
}
