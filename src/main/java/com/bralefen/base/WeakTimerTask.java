/*
 * Calls the target's TimerTaskRunnable on each timer run while the target is still reachable.
 */
package com.bralefen.base;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * 弱引用目标的 TimerTask：在 Timer 线程上调用 TimerTaskRunnable，目标被回收后自行取消
 */
public class WeakTimerTask extends TimerTask {

    public interface ITimerTask {
        void TimerTaskRunnable();
    }

    private final WeakReference<ITimerTask> mTarget;

    public WeakTimerTask(ITimerTask target) {
        mTarget = new WeakReference<ITimerTask>(target);
    }

    @Override
    public void run() {
        ITimerTask target = mTarget.get();
        if (target != null) {
            target.TimerTaskRunnable();
        } else {
            // Cancelling stops only this task's later runs; the Timer and its other tasks
            // continue.
            cancel();
        }
    }
}
