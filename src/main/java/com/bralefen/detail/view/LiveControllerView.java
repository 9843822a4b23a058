/*
 * A RelativeLayout subclass that adds no behavior of its own; its three constructors only pass
 * their arguments on to the matching RelativeLayout constructors, so it can be built in code or
 * inflated from XML.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 播放器上层的控制层容器（顶部信息、聊天、礼物、底部操作栏）
 */
public class LiveControllerView extends RelativeLayout {

    public LiveControllerView(Context context) {
        super(context);
    }

    public LiveControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
