package com.bralefen.animation.core;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator.AnimatorListener的空实现，使用时只需覆写关心的回调；即系统的AnimatorListenerAdapter
 */
public abstract class SimpleListener extends AnimatorListenerAdapter {
}
