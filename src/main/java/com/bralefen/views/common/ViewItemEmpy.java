/*
 * Builds a full-width placeholder for an empty list or page, showing either a centred line of text
 * or a single picture as chosen by setEmptyStyle. Every constructor funnels into initView, which
 * fixes the view's pixel width and height once. onMeasure then reports exactly those sizes.
 * Callers can reach the text view through getTextView to change its wording.
 */
package com.bralefen.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralefen.plugin.R;
import com.bralefen.utils.ConfigUtils;
import com.bralefen.views.TextViewWithFont;

public class ViewItemEmpy extends LinearLayout {
	private int mWidth;
	private int mHeight;
	private TextViewWithFont text = null;
	private ImageView image = null;
	
	public static final int STYLE_DEFAULT = 0;
	public static final int STYLE_BLACK_LIST = 1;
	public static final int STYLE_RANK= 2;

	public ViewItemEmpy(Context context, int height) {
		super(context);
		initView(context, height);
	}
	
	public ViewItemEmpy(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, 0);
	}

	public ViewItemEmpy(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, 0);
	}

	public ViewItemEmpy(Context context) {
		super(context);
		initView(context, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Overrides whatever super measured and the parent's specs, so the view is always screen
		// width by mHeight.
		setMeasuredDimension(mWidth, mHeight);
	}
	
	private void initView(Context context, int height) {
		this.removeAllViews();
		this.setGravity(Gravity.CENTER);
		this.setBackgroundResource(android.R.color.transparent);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		mWidth = dm.widthPixels;
		
		// Zero means derive the height: screen height minus the ConfigUtils status bar height and
		// two 48dp bars. For example, density 2.0, a 48px status bar and a 1920px screen give
		// 48+192=240, so mHeight is 1680.
		if (height == 0 ) {
			int titleBarHeight = (int)(ConfigUtils.getStatusBarHeight(context) + dm.density * 48 * 2);
			mHeight = dm.heightPixels - titleBarHeight;
		} else {
			mHeight = height;
		}
		
		text = new TextViewWithFont(context);
		text.setTextColor(context.getResources().getColor(R.color.color_T1));
		text.setText("什么都没有");
		text.setGravity(Gravity.CENTER);
		// The text is as tall as the whole view, so it fills the fixed height and its centre
		// gravity places the words mid-screen.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeight);
		
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.MATRIX);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		this.addView(text, textParams);
		this.addView(image, imageParams);
	}
	
	public TextViewWithFont getTextView() {
		return text;
	}
	
	/**
	 * Any value other than the black-list and rank constants, including STYLE_DEFAULT, shows the
	 * text and hides the image. Until this is called, both children keep their initial visibility.
	 */
	public void setEmptyStyle(int style) {
		if(style == STYLE_BLACK_LIST){
			text.setVisibility(GONE);
			image.setVisibility(VISIBLE);
			image.setImageResource(R.drawable.black_name_list_empty);
		}else if(style == STYLE_RANK){
			text.setVisibility(GONE);
			image.setVisibility(VISIBLE);
			image.setImageResource(R.drawable.rank_defult_pic);
		}
		else{
			text.setVisibility(VISIBLE);
			image.setVisibility(GONE);
		}
	}
	
}
