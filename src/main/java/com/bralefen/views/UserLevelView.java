/*
 * Draws a pill-shaped badge whose width follows its text. setLevel picks the label and background
 * color, then requests layout so onMeasure can size the view to the new text. onDraw fills the
 * padded area and centers the label. Until setLevel is called the text is empty and nothing is
 * drawn.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * 用户等级标识：圆角底色 + "LV等级"，底色按等级段变化（30、40、80 级分段，与进场提醒一致）；
 * 官方账号显示"官方"
 */
public class UserLevelView extends View {

	private static final int COLOR_OFFICIAL = 0xFFFF4F6E;
	private static final int COLOR_LEVEL_NORMAL = 0xFF5BC0F8;
	private static final int COLOR_LEVEL_30 = 0xFFFFA21F;
	private static final int COLOR_LEVEL_40 = 0xFFFF6A3D;
	private static final int COLOR_LEVEL_80 = 0xFFB44CF5;

	private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private String mText = "";
	private float mDensity;

	public UserLevelView(Context context) {
		super(context);
		init();
	}

	public UserLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UserLevelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mDensity = getResources().getDisplayMetrics().density;
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mTextPaint.setTextSize(10 * mDensity);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mBgPaint.setColor(COLOR_LEVEL_NORMAL);
	}

	/**
	 * @param level 用户等级
	 * @param isOfficial 是否官方账号
	 */
	public void setLevel(int level, boolean isOfficial) {
		if (isOfficial) {
			mText = "官方";
			mBgPaint.setColor(COLOR_OFFICIAL);
		} else {
			mText = "LV" + level;
			// Thresholds are tested from highest down, so e.g. level 45 gets COLOR_LEVEL_40 and
			// level 80 gets COLOR_LEVEL_80.
			if (level >= 80) {
				mBgPaint.setColor(COLOR_LEVEL_80);
			} else if (level >= 40) {
				mBgPaint.setColor(COLOR_LEVEL_40);
			} else if (level >= 30) {
				mBgPaint.setColor(COLOR_LEVEL_30);
			} else {
				mBgPaint.setColor(COLOR_LEVEL_NORMAL);
			}
		}
		setContentDescription(mText);
		// Layout is requested because the badge width depends on the text.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Text width plus 10dp of horizontal room, and a height of 14dp, each plus padding;
		// resolveSize then applies the parent's limits.
		int w = (int) (mTextPaint.measureText(mText) + 10 * mDensity) + getPaddingLeft() + getPaddingRight();
		int h = (int) (14 * mDensity) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mText.length() == 0) {
			return;
		}
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		// A radius of half the height gives fully rounded ends.
		float r = mRect.height() / 2;
		canvas.drawRoundRect(mRect, r, r, mBgPaint);
		// ascent is negative, so subtracting half of descent plus ascent centers the glyphs, e.g.
		// ascent -10 and descent 3 put the baseline at centerY plus 3.5.
		canvas.drawText(mText, mRect.centerX(),
				mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
	}
}
