/*
 * Horizontally scrolling tab-title strip. A vertical root holds a row of equal-width title
 * TextViews and, below it, an indicator line one column wide. Most setters only take effect on the
 * next initTitleLayout, which builds the row from a title list, computes mContentWidth and sets
 * the first arrow visibility. Tapping a title selects it and passes its index to the
 * ViewPagerTitle callback. setTitleSelected scrolls a title into view, updates the selection and
 * slides the indicator, while onScrollChanged shows or hides the optional arrow views.
 */
package com.bralefen.main.star.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bralefen.plugin.R;
import com.bralefen.views.TextViewWithFont;

import java.util.List;

/**
 * @description 标题栏Indicator，TabTitle,包含了滑动自适应判断逻辑方法，滑动到边界情况自动隐藏左右箭头指示
 * 
 */

public class ViewPagerTitleIndicator extends HorizontalScrollView { 
	private Context mContext = null;

	private LinearLayout mRootView = null;
	private LinearLayout mContainer = null;
	private View mLineIndicator = null;
	private ViewPagerTitle mViewPagerTitle = null;

	int leftMargin = 0; //左边margin固定
	int rightMargin = 0; //右边margin固定

	private int mLastPagePosition = 0; //上一次选中的位置

	private int mAnimationDuration = 400; //Animation Duration
	private boolean mNeedLeftRightPadding = true; //标题最左边和最右边是否需要空隙

	private int mScreenWidth = 0; //屏幕宽度
	private int mColumnWidth = 0; //每个占用的长度
	private int mMaxColumnNumber = 4; //最大标题数

	private int mIndicatorColorResId = android.R.color.darker_gray; //Indicator Color
	private int mIndicatorHeight = 0; //Indicator Height

	private int mTextViewSizeInSp = 16; //TextView Size In Sp
	private ColorStateList mTextClor = null; //TextView Text Color

	private View mLeftView = null; //左边提示View
	private View mRightView = null; //右边提示View
	private int mContentWidth = 0; //内容宽度，用于判断左右提示View是否显示
	private boolean mIsClickTitleEnable = true; //标题是否可以点击，默认可以

	public ViewPagerTitleIndicator(Context context) {
		super(context);
		initView(context);
	}

	public ViewPagerTitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ViewPagerTitleIndicator(Context context, AttributeSet attrs,
								   int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	//点击标题时回调切换页面
	public void setViewPagerTitle(ViewPagerTitle viewPagerTitle)
	{
		mViewPagerTitle = viewPagerTitle;
	}

	//重新设置Animation Duration动画持续时间
	public void setAnimationDuration(int animationDuration)
	{
		// Zero or negative falls back to 100 ms, e.g. -5 gives 100.
		mAnimationDuration = animationDuration <= 0 ? 100 : animationDuration;
	}

	//是否最左边和最右边填充
	public void setNeedLeftRightPadding(boolean needLeftRightPadding)
	{
		mNeedLeftRightPadding = needLeftRightPadding;
	}

	//设置固定的每列显示的长度
	public void setColumnWidth(int columnWidth)
	{
		// Only accepted before titles exist, because mContentWidth and every child's layout params
		// are computed from the width at build time.
		if ( mContainer == null || mContainer.getChildCount() == 0 )
			mColumnWidth  = columnWidth;
	}

	//设置Title最大显示数
	public void setMaxTitleNumber(int maxColumnNumber)
	{
		// A negative value falls back to 4; zero is kept.
		mMaxColumnNumber = maxColumnNumber < 0 ? 4 : maxColumnNumber;
	}

	//设置Indicator Color
	public void setIndicatorColorResId(int indicatorColorResId)
	{
		mIndicatorColorResId = 	indicatorColorResId;
	}

	//设置Indicator Height
	public void setIndicatorHeight(int indicatorHeightInPx)
	{
		mIndicatorHeight = indicatorHeightInPx;
		// Applies at once to the title row's top margin; the indicator line's height only picks up
		// mIndicatorHeight when initTitleLayout next builds it.
		LinearLayout.LayoutParams containerParam = (LinearLayout.LayoutParams)mContainer.getLayoutParams();
		containerParam.topMargin = indicatorHeightInPx;
		mContainer.setLayoutParams(containerParam);
	}

	//设置Indicator Text Size
	public void setTextViewSize(int textViewSizeInSp)
	{
		mTextViewSizeInSp = textViewSizeInSp;
	}

	//设置Indicator Text Color
	public void setTextColorStateList(ColorStateList textColor)
	{
		mTextClor = textColor;
	}

	//设置左右提示符
	public void setLeftRightIndicator(View leftView,View rightView)
	{
		mLeftView = leftView;
		mRightView = rightView;
	}

	//设置是否点击事件，内容初始化后可以修改
	public void setClickTitleEnable(boolean isClick)
	{
		mIsClickTitleEnable = isClick;
	}

	private void initView(Context context) {
		mContext = context;
		mScreenWidth = getResources().getDisplayMetrics().widthPixels; //屏幕宽度
		mIndicatorHeight = getResources().getDimensionPixelSize(R.dimen.indicator_indicator_line_height); //固定高度
		mTextClor = getResources().getColorStateList(android.R.color.black);

		mRootView = new LinearLayout(mContext);
		mContainer = new LinearLayout(mContext);

		mRootView.setOrientation(LinearLayout.VERTICAL);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);

		// The root wraps its content width so it can be wider than the screen and scroll
		// horizontally.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		addView(mRootView,params);

		// A height of 0 with weight 1 makes the title row take the vertical space left after the
		// indicator line.
		LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,0);
		containerParam.weight = 1;
		containerParam.topMargin = mIndicatorHeight; //顶部预留与Indicator等高的间距
		mRootView.addView(mContainer,containerParam);

		leftMargin = rightMargin = getResources().getDimensionPixelSize(R.dimen.indicator_text_margin);
		mColumnWidth = getResources().getDimensionPixelSize(R.dimen.indicator_text_width);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Arrows are handled only when both are set. The right arrow shows while the visible right
		// edge is short of the content: with screen 360 and content 460 it shows for scroll l
		// below 100.
		if ( mLeftView != null && mRightView != null ) {
			if ( l > 0 )
				mLeftView.setVisibility(View.VISIBLE);
			else
				mLeftView.setVisibility(View.GONE);

			if ( ( mScreenWidth + l ) < mContentWidth )
				mRightView.setVisibility(View.VISIBLE);
			else
				mRightView.setVisibility(View.GONE);
		}
	}

	public void initTitleLayout(List<String> mTitleList,int currentIndex)
	{
		mContainer.removeAllViews();
		int count = mTitleList.size();

		// Each title adds its left margin plus the column width, and a single right margin closes
		// the row: margin 10, column 80, 5 titles gives 90*5+10 = 460.
		mContentWidth = ( leftMargin + mColumnWidth ) * count + rightMargin;

		for ( int i = 0; i < count; ++i )
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mColumnWidth,LayoutParams.MATCH_PARENT);
			params.leftMargin = leftMargin;
			// Only the last title gets a right margin, which keeps the real layout equal to the
			// mContentWidth formula.
			if ( i == ( count - 1 ) )
				params.rightMargin = rightMargin;
			TextViewWithFont textview = getTextView(i,mTitleList.get(i));
			//默认初始化Tab
			if ( currentIndex == i )
				textview.setSelected(true);

			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ( mIsClickTitleEnable ) {
						// View ids equal child indexes (set in getTextView), so the matching loop
						// index i is the page index passed to setCurrentPage.
						int count = mContainer.getChildCount();
						for (int i = 0; i < count; ++i) {
							View childView = mContainer.getChildAt(i);
							int id = childView.getId();
							if (id != v.getId())
								childView.setSelected(false);
							else {
								childView.setSelected(true);
								if (mViewPagerTitle != null)
									mViewPagerTitle.setCurrentPage(i);
							}
						}
					}
				}
			});

			mContainer.addView(textview,params);
		}

		// The line is a separate row under the titles, one column wide and left-aligned with the
		// first title; it is moved only through translation.
		mLineIndicator = new View(mContext);
		mLineIndicator.setBackgroundResource(mIndicatorColorResId);

		//添加下面的悬浮区，默认位于标题的左边offset位置
		LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(mColumnWidth,mIndicatorHeight);
		containerParam.leftMargin = leftMargin;
		mRootView.addView(mLineIndicator,containerParam);

		if ( mLeftView != null )
			mLeftView.setVisibility(View.GONE); //默认不可见
		if ( mRightView != null && mContentWidth > mScreenWidth)
			mRightView.setVisibility(View.VISIBLE); //内容超出屏幕时可见
		else if ( mRightView != null )
			mRightView.setVisibility(View.GONE);
	}

	//在ViewPager页面切换时调用，更新选中的标题
	public void setTitleSelected(int position)
	{
		// A repeat call with the last position does nothing, so repeated page events don't restart
		// the animation.
		if ( mLastPagePosition != position ) { //开始选择必须不等于上次选中的值才可以

			//Title 滚动判定
			titleScrollMethod(position);

			//Selected Status
			for (int i = 0; i < mContainer.getChildCount(); ++i) {
				View childView = mContainer.getChildAt(i);
				if (i == position)
					childView.setSelected(true);
				else
					childView.setSelected(false);
			}

			//Indicator View Move Animation
			int currentX = mLastPagePosition * (mColumnWidth + leftMargin);
			// Offsets are multiples of one column plus its left margin: moving from 1 to 3 with
			// column 80 and margin 10 animates from 90 to 270.
			int destX = position * (mColumnWidth + leftMargin);
			// ObjectAnimator on translationX exists from API 11; older devices fall back to a view
			// animation.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { //HoneyComb
				ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(mLineIndicator, "translationX", currentX, destX);
				mObjectAnimator.setDuration(mAnimationDuration);
				mObjectAnimator.start();
			} else {
				Animation trans = new TranslateAnimation(currentX, destX, 0, 0);
				trans.setDuration(mAnimationDuration);
				// A view animation only changes drawing, so fillAfter keeps the line drawn at the
				// destination once it ends.
				trans.setFillAfter(true);
				mLineIndicator.startAnimation(trans);
			}
			mLastPagePosition = position;
		}
	}

	private TextViewWithFont getTextView(int id,String text)
	{
		TextViewWithFont textview = new TextViewWithFont(mContext);
		textview.setGravity(Gravity.CENTER);
		// The id equals the title's index; the click handler relies on this to match views to
		// pages.
		textview.setId(id);
		textview.setMaxLines(1);
		textview.setEllipsize(TextUtils.TruncateAt.END);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextViewSizeInSp);
		textview.setText(text);
		textview.setTextColor(mTextClor);
		return  textview;
	}

	//Title 滚动方法
	private void titleScrollMethod(int position)
	{
		// No titles means nothing to scroll to.
		if ( mContainer == null || mContainer.getChildCount() == 0 )
			return;

		//最左边的View滚动到x=0的位置，最后一个View滚动到x=contentwidth - screenwidth的位置，
		//中间的View在超出可见区域时滚动到完全可见
		if ( position == 0 )
			this.smoothScrollTo(0, 0);
		else if ( position == mContainer.getChildCount() - 1 )
			this.smoothScrollTo(mContentWidth - mScreenWidth,0);
		else {
			View childView = mContainer.getChildAt(position);
			int childWidth = childView.getMeasuredWidth();
			// Positions relative to the visible window: child left 300, width 80, scrollX 0 gives
			// left 300 and right 380.
			int scrollLeftX = childView.getLeft() - this.getScrollX();
			int scrollRightX = childView.getLeft() + childWidth - this.getScrollX();
			// Continuing that example, on a 360-wide screen the right edge overshoots by 20, so
			// the strip scrolls to 0+20 = 20.
			if ( scrollLeftX < 0 ) //左侧超出可见区域
				this.smoothScrollTo(childView.getLeft(),0);
			else if ( scrollRightX > mScreenWidth ) //右侧超出可见区域
				this.smoothScrollTo(getScrollX() + (scrollRightX - mScreenWidth),0);
		}
	}

	/**
	 * Callback that lets a tapped title switch the pager to its index.
	 */
	public static interface ViewPagerTitle
	{
		public void setCurrentPage(int position);
	}
}
