/*
 * Every constructor applies Typeface.DEFAULT_BOLD after the superclass has read layout attributes,
 * so it overrides any textStyle or font set in XML.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** 使用应用粗体字体的 TextView（没有字体资源，用系统默认粗体） */
public class TextViewWithBlodFont extends TextView {
	public TextViewWithBlodFont(Context context) {
		super(context);
		InitTextViewFont();
	}
	public TextViewWithBlodFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitTextViewFont();
	}
	public TextViewWithBlodFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		InitTextViewFont();
	}

	private void InitTextViewFont() {
		// Skipped in the layout editor preview, where isInEditMode is true.
		if (isInEditMode()) {
			return;
		}
		setTypeface(Typeface.DEFAULT_BOLD);
	}
}
