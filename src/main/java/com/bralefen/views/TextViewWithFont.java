/*
 * Every constructor resets the typeface to Typeface.DEFAULT after the superclass applies layout
 * attributes, carrying over the style the layout already chose.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** 使用应用字体的 TextView（没有字体资源，用系统默认字体，保留布局里的 textStyle） */
public class TextViewWithFont extends TextView {
	public TextViewWithFont(Context context) {
		super(context);
		InitTextViewFont();
	}
	public TextViewWithFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitTextViewFont();
	}
	public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		InitTextViewFont();
	}

	private void InitTextViewFont() {
		if (isInEditMode()) {
			return;
		}
		// Keeps the current style, e.g. a layout with textStyle italic stays italic; with no
		// typeface yet, normal style is used.
		setTypeface(Typeface.DEFAULT, getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
	}
}
