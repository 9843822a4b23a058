/*
 * TextView that sends every setText through a SpannableStringBuilder copy, in which
 * applyEmojiconSize marks emoji with the current mEmojiconSize.
 */
package com.bralefen.views.emoji;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/** 按 setEmojiconSize 的大小显示表情字符的 TextView（没有表情图片资源，用系统表情字体） */
public class EmojiconTextView extends TextView {

    private int mEmojiconSize;

    public EmojiconTextView(Context context) {
        super(context);
        init();
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mEmojiconSize = (int) getTextSize();
        // Text set while the super constructor ran was passed on unstyled, because the size was
        // still 0; setting it again now applies the spans.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != null && mEmojiconSize > 0) {
            // The builder is a copy that keeps the caller's existing spans, so the caller's
            // CharSequence itself is not changed.
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            Emojicon.applyEmojiconSize(builder, mEmojiconSize);
            text = builder;
        }
        super.setText(text, type);
    }

    /** 表情大小，像素 **/
    public void setEmojiconSize(int pixels) {
        mEmojiconSize = pixels;
        // Goes back through the overridden setText; applyEmojiconSize strips the old size spans
        // before adding new ones.
        setText(getText());
    }
}
