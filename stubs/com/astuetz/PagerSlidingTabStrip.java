// Stand-in for a changed copy of astuetz' PagerSlidingTabStrip (with OnPagerTabClickListener and
// setTextColorStateList) that can't be had from any reachable registry: only the members this project calls;
// a real tab strip over a ViewPager.
package com.astuetz;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 标签栏：每页一个标题，均分宽度，当前页标题选中并在下方画指示条，随 ViewPager 滑动 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** 点击标签 的回调；未设置时 点击直接切换页面 **/
    public interface OnPagerTabClickListener {
        void onTabClicked(int position);
    }

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    private OnPagerTabClickListener mTabClickListener;
    private ColorStateList mTextColor;
    private int mCurrentPosition = 0;
    private float mCurrentOffset = 0f;
    private final int mIndicatorHeight;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentOffset = positionOffset;
            scrollToChild(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStyles(position);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * In this stub the attribute set only reaches HorizontalScrollView, and the indicator colour,
     * the heights and the 14sp text size are fixed, so XML styling of the strip has no effect.
     * This is unlike astuetz' class, which reads its own styled attributes in this constructor.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        mIndicatorHeight = (int) (2 * density);
        setMinimumHeight((int) (44 * density));
        mIndicatorPaint.setColor(0xFFFF4F6E);
    }

    /**
     * In this stub a pager without an adapter just leaves the strip empty, unlike astuetz'
     * setViewPager, which throws IllegalStateException.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    public void setOnPagerTabClickListener(OnPagerTabClickListener listener) {
        mTabClickListener = listener;
    }

    /** 标题文字颜色，resId 为 ColorStateList 资源（按 selected 状态变色） **/
    public void setTextColorStateList(int resId) {
        mTextColor = getResources().getColorStateList(resId);
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTextColor(mTextColor);
        }
    }

    /** 按 ViewPager 的 adapter 重建标签 **/
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        int count = mPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = mPager.getAdapter().getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if (mTextColor != null) {
                tab.setTextColor(mTextColor);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTabClickListener != null) {
                        mTabClickListener.onTabClicked(position);
                    } else {
                        mPager.setCurrentItem(position);
                    }
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        mCurrentPosition = mPager.getCurrentItem();
        updateTabStyles(mCurrentPosition);
    }

    private void updateTabStyles(int selected) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setSelected(i == selected);
        }
    }

    private void scrollToChild(int position, float offset) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() + (int) (tab.getWidth() * offset) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        if (next != null && mCurrentOffset > 0f) {
            left += (next.getLeft() - left) * mCurrentOffset;
            right += (next.getRight() - right) * mCurrentOffset;
        }
        int height = getHeight();
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }
}
