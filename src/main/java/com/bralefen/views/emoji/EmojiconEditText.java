/*
 * EditText that re-applies emoji size spans to its own editable text after every change.
 * mEmojiconSize starts as the view's text size in pixels, and setEmojiconSize replaces it and
 * re-spans the current text at once.
 */
package com.bralefen.views.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** 按 setEmojiconSize 的大小显示输入的表情字符的 EditText（没有表情图片资源，用系统表情字体） */
public class EmojiconEditText extends EditText {

    private int mEmojiconSize;

    public EmojiconEditText(Context context) {
        super(context);
        init();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Runs after the super constructor, so onTextChanged calls made during construction still
        // see 0 and do nothing.
        mEmojiconSize = (int) getTextSize();
    }

    /** 表情大小，像素 **/
    public void setEmojiconSize(int pixels) {
        mEmojiconSize = pixels;
        Emojicon.applyEmojiconSize(getText(), mEmojiconSize);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A size of zero or less skips restyling here; setEmojiconSize(0) has already removed the
        // spans once.
        if (mEmojiconSize > 0 && getText() != null) {
            Emojicon.applyEmojiconSize(getText(), mEmojiconSize);
        }
    }
}
