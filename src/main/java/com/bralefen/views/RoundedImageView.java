/*
 * Subclass of the library RoundedImageView whose constructors just pass through. Its one change is
 * to answer true to the base class's isOvalByDefault hook.
 */
package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像 + 认证标记，与 com.makeramen.roundedimageview.RoundedImageView 是同一控件，
 * 只是布局未写 riv_oval 时 默认画成圆形
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean isOvalByDefault() {
        return true;
    }
}
