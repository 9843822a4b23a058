/*
 * Forwards each message to the IHandler passed in, on the main looper. Messages that arrive after
 * that target has been collected are discarded silently.
 */
package com.bralefen.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程 Handler，只弱引用处理消息的对象，对象被回收后消息丢弃，不会因此泄漏 Activity/Fragment
 */
public class WeakHandler extends Handler {

    public interface IHandler {
        void handleMessage(Message msg);
    }

    private final WeakReference<IHandler> mTarget;

    public WeakHandler(IHandler target) {
        // Bound to the main looper whatever thread constructs it.
        super(Looper.getMainLooper());
        mTarget = new WeakReference<IHandler>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler target = mTarget.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
