package com.bralefen.animation.core;

/**
 * 对float数组逐项做线性插值，用于同时驱动缩放、x、y等多个值；即系统的FloatArrayEvaluator
 */
public class FloatArrayEvaluator extends android.animation.FloatArrayEvaluator {
}
