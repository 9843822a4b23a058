/*
 * Draws the parent's rounded image and then, when getShownLevel reaches GOLD_BORDER_LEVEL, strokes
 * a gold circle inside the padded content area. The paint is reconfigured on each draw, and the
 * stroke is 2dp wide.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 圆形头像 + 认证标记，高等级用户（30级及以上，与进场特权提醒的分级一致）外加金色描边
 */
public class GoldBorderRoundedImageView extends RoundedImageView {

    /** 显示金边的最低等级 **/
    private static final int GOLD_BORDER_LEVEL = 30;
    private static final int GOLD_COLOR = 0xFFFFC73A;

    private final Paint mGoldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GoldBorderRoundedImageView(Context context) {
        super(context);
    }

    public GoldBorderRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoldBorderRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getShownLevel() < GOLD_BORDER_LEVEL) {
            return;
        }
        float stroke = getResources().getDisplayMetrics().density * 2;
        mGoldPaint.setStyle(Paint.Style.STROKE);
        mGoldPaint.setStrokeWidth(stroke);
        mGoldPaint.setColor(GOLD_COLOR);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The stroke is centered on the path, so shrinking the radius by half the stroke keeps its
        // outer edge on the content edge, e.g. 100px content at density 2 gives stroke 4 and
        // radius 48, with the outer edge at 50.
        canvas.drawCircle(getPaddingLeft() + w / 2, getPaddingTop() + h / 2,
                (Math.min(w, h) - stroke) / 2, mGoldPaint);
    }
}
