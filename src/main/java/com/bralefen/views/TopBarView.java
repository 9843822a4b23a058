/*
 * Builds a fixed three-part title bar in code: a left text button that finishes the hosting
 * Activity by default, an empty right button, and a single-line centered title. The fields are
 * public, so callers set text and listeners directly and can replace the default left click
 * handler. Sizes are in dp, converted with the view's own display density.
 */
package com.bralefen.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.plugin.R;

/**
 * 标题栏：左（返回）、中（标题）、右 三个按钮，调用方直接使用 mLeft / mCenter / mRight。
 * 注意 mLeft、mRight 与 View 自身的 protected int 字段同名，这里重新声明为控件，将其隐藏。
 */
public class TopBarView extends RelativeLayout {

    public View mLeft;
    public TextView mCenter;
    public TextView mRight;

    public TopBarView(Context context) {
        super(context);
        init(context);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        int padding = dp(12);
        // All three children are 48dp tall, matching this minimum height.
        setMinimumHeight(dp(48));

        TextView left = newButton(context, R.id.top_bar_left_btn, 15);
        left.setText("返回");
        left.setPadding(padding, 0, padding, 0);
        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        leftLp.addRule(ALIGN_PARENT_LEFT);
        leftLp.addRule(CENTER_VERTICAL);
        addView(left, leftLp);
        mLeft = left;
        // 默认 关闭所在的 Activity
        mLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a context that is itself an Activity is finished; a wrapped context, e.g. a
                // ContextThemeWrapper, leaves the click doing nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });

        mRight = newButton(context, R.id.top_bar_right_btn, 15);
        mRight.setPadding(padding, 0, padding, 0);
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        rightLp.addRule(ALIGN_PARENT_RIGHT);
        rightLp.addRule(CENTER_VERTICAL);
        addView(mRight, rightLp);

        // Added last so the title draws above the side buttons if they meet.
        mCenter = newButton(context, View.NO_ID, 18);
        mCenter.setSingleLine(true);
        mCenter.setEllipsize(TextUtils.TruncateAt.END);
        // Leaves 140dp for the side buttons, e.g. a 720px screen at density 2 gives a 440px title
        // limit; longer titles end with an ellipsis.
        mCenter.setMaxWidth(getResources().getDisplayMetrics().widthPixels - dp(140));
        LayoutParams centerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        centerLp.addRule(CENTER_IN_PARENT);
        addView(mCenter, centerLp);
    }

    private TextView newButton(Context context, int id, int textSizeSp) {
        TextView tv = new TextViewWithFont(context);
        tv.setId(id);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xff333333);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        return tv;
    }

    private int dp(float dp) {
        // Rounds to nearest by adding 0.5 before the cast.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
