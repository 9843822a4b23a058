/*
 * Builds a centred vertical view with a selector background and two white 14sp text lines: a fixed
 * label on top and a changeable line below.
 */
package com.bralefen.detail.Comment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bralefen.plugin.R;
import com.bralefen.views.TextViewWithFont;

public class GiftBurstView extends LinearLayout {

	private TextViewWithFont text = null;
	private TextViewWithFont time = null;

	public GiftBurstView(Context context) {
		super(context);
		initView(context);
	}

	public GiftBurstView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public GiftBurstView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		// Cleared first so that only the two views added below remain as children.
		removeAllViews();

		this.setGravity(Gravity.CENTER);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.drawable.gift_burst_send_selector);

		text = new TextViewWithFont(context);
		text.setTextColor(getResources().getColor(android.R.color.white));
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setText("连发");
		text.setGravity(Gravity.CENTER);
		
		time = new TextViewWithFont(context);
		time.setTextColor(getResources().getColor(android.R.color.white));
		time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setGravity(Gravity.CENTER);
		
		// -2 is WRAP_CONTENT for both width and height, so each line sizes to its text; the same
		// params object is shared by both children.
		LayoutParams l = new LayoutParams(-2, -2);
		this.addView(text, l);
		this.addView(time, l);
	}
	
	/**
	 * Changes only the lower line, and the upper label keeps its fixed text.
	 */
	public void setText(String msg){
		time.setText(msg);
	}
}
