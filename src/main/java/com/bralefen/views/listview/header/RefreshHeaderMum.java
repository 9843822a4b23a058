/*
 * Builds a pull-to-refresh header from an inflated layout, with three images (idle, ready,
 * animated refreshing), a bottom spacer view and a tips area that is hidden at first.
 * `updateHeaderHeight` turns drag deltas into a clamped height and moves the header between normal
 * and ready as the height crosses the normal header height. `setVisiableHeight` resizes the
 * container and gives any extra height beyond the normal height to the bottom spacer. The
 * `action_*` callbacks switch which image shows, start or stop the animation and set the status
 * text for each state change.
 */
package com.bralefen.views.listview.header;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.plugin.R;

public class RefreshHeaderMum extends AbsRefreshHeader {
	
	private Context mContext = null;
	
	/**
	 * Root of the inflated layout; `setVisiableHeight` skips any resize while this is null.
	 */
	protected LinearLayout container = null;
	private ImageView mNormalImg = null;
	private ImageView mReadyImg = null;
	private ImageView mRefreshImg = null;
	
	private View bottomView = null;
	/**
	 * Direction of the last height change, true when shrinking; decides whether the bottom spacer
	 * is collapsed.
	 */
	private boolean isReduceHeaderHeight = false;
	
	/**
	 * Layout params of the container and the spacer, fetched once on first resize and then mutated
	 * in place.
	 */
	private LayoutParams containerParams = null;
	private LayoutParams bottomParams = null;
	
	private LinearLayout tipsLayout = null;
	private TextView tipsStatusTv = null;
	private TextView tipsContentTv = null;
	
	/**
	 * Frame animation taken from the refreshing image's background; started on entering refresh
	 * and stopped on the other transitions.
	 */
	private AnimationDrawable animationDrawable = null;
	
	public RefreshHeaderMum(Context context) {
		super(context);
		initView(context);
	}

	public RefreshHeaderMum(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RefreshHeaderMum(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	@Override
	public void setShowTips(boolean show) {
		if (show) {
			tipsLayout.setVisibility(VISIBLE);
		} else {
			tipsLayout.setVisibility(GONE);
		}
	}
	
	@Override
	public TextView getTipsStatusTv() {
		return tipsStatusTv;
	}

	@Override
	public TextView getTipsContentTv() {
		return tipsContentTv;
	}

	/**
	 * Shared by all three constructors, so every instance has the same children in place before
	 * any state callback runs.
	 */
	private void initView(Context context) {
		mContext = context;
		
		// The layout is inflated with no parent, so its root layout params are set by hand on the
		// next line before it is added.
		container = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.listview_header, null);
		container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		mNormalImg = (ImageView) container.findViewById(R.id.img_normal);
		mRefreshImg = (ImageView) container.findViewById(R.id.img_refresh);
		mReadyImg = (ImageView) container.findViewById(R.id.img_ready);
		bottomView = container.findViewById(R.id.view_bottom);
		
		tipsLayout = (LinearLayout) container.findViewById(R.id.layout_tips);
		tipsStatusTv = (TextView) container.findViewById(R.id.tv_status);
		tipsContentTv = (TextView) container.findViewById(R.id.tv_tips);
		
		tipsLayout.setVisibility(GONE);
		
		mNormalImg.setBackgroundResource(R.drawable.refresh_loading_11);
		mReadyImg.setBackgroundResource(R.drawable.refresh_loading_12);
		mRefreshImg.setBackgroundResource(R.drawable.refresh_loading_anim);
		// Works only if the refresh_loading_anim background is an AnimationDrawable; any other
		// drawable type fails this cast during construction.
		animationDrawable = (AnimationDrawable) mRefreshImg.getBackground();
		
		addView(container);
		
		setGravity(Gravity.BOTTOM);
	}

	@Override
	public void updateHeaderHeight(int deta) {
		if (deta == 0) {
			return;
		}
		if (isStateFinish()) {
			return;
		}
		if (isStateRefresh()) { //刷新时按实际的滑动距离进行滑动
			if (deta > 0) { //松手往下滑动
				// Example: normal 100, visible 180, deta 40 gives min(200, 220) = 200.
				setVisiableHeight(Math.min(getHeaderNormalHeight() * 2, getVisiableHeight() + deta));
			} else { //松手往上滑动
				// An upward drag during refresh cannot hide the header below its normal height, so
				// the spinner stays fully in view.
				setVisiableHeight(Math.max(getHeaderNormalHeight(), getVisiableHeight() + deta));
			}
		} else { //刷新前滑动
			//松手后的高度不能大于头部高度的两倍
			if (getVisiableHeight() + deta >= getHeaderNormalHeight() * 2) {
				deta = getHeaderNormalHeight() * 2 - getVisiableHeight();
			}
			//松手后的高度不能小于0,也就是说不能往上滑动超过0
			else if (getVisiableHeight() + deta <= 0) {
				deta = -getVisiableHeight();
			}
			
			int height = getVisiableHeight() + deta; //最新高度
			
			setVisiableHeight(height);
			
			// Crossing the normal height in either direction flips normal and ready. The refresh
			// state itself is never entered here.
			if (isStateNormal()) { //正常状态
				if (getVisiableHeight() >= getHeaderNormalHeight()) {
					setStateReady();
				}
			} else if (isStateReady()) { //准备刷新状态
				if (getVisiableHeight() < getHeaderNormalHeight()) {
					setStateNormal();
				}
			}
		}
	}

	@Override
	public void setVisiableHeight(int tempHeight) {
		if (tempHeight < 0 || container == null || height == tempHeight) {
			return;
		}
		
		if (getVisiableHeight() < tempHeight) {
			isReduceHeaderHeight = false;
		} else {
			isReduceHeaderHeight = true;
		}
		
		height = tempHeight;
		
		if (containerParams == null) {
			containerParams = (LayoutParams) container.getLayoutParams();
		}
		
		containerParams.height = height; //header的高度
		container.setLayoutParams(containerParams);
		
		if (height >= getHeaderNormalHeight()) { //最新高度大于头部高度
			if (bottomParams == null) { //立即再修改底部view高度
				bottomParams = (LayoutParams) bottomView.getLayoutParams();
			}
			// The spacer absorbs the overflow. With normal 100 and height 160, the spacer gets 60,
			// so the images stay at the normal size above it.
			bottomParams.height = height - getHeaderNormalHeight(); //底部view的高度
			bottomView.setLayoutParams(bottomParams);
		}
		
		// When shrinking back to the normal height or below, the spacer is reset to 0 once.
		// Without this step, a drop from above normal straight to below it would leave a stale
		// spacer height.
		if (isReduceHeaderHeight && height <= getHeaderNormalHeight()) { //高度变小，并且高度小于等于头部高度
			if (bottomParams == null) { //立即修改底部view高度
				bottomParams = (LayoutParams) bottomView.getLayoutParams();
			}
			if (bottomParams.height > 0) { //之前的高度大于0
				bottomParams.height = 0;
				bottomView.setLayoutParams(bottomParams);
			}
		}
	}

	@Override
	public void action_normal_to_ready() {
		mNormalImg.setVisibility(View.INVISIBLE);
		mReadyImg.setVisibility(View.VISIBLE);
		mRefreshImg.setVisibility(View.INVISIBLE);
		animationDrawable.stop();
		tipsStatusTv.setText("松开刷新");
	}

	@Override
	public void action_normal_to_refresh() {
		// Records when refreshing started in the inherited beginMillis, for code outside this
		// class that reads it.
		beginMillis = System.currentTimeMillis();
		mNormalImg.setVisibility(View.INVISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.VISIBLE);
		animationDrawable.start();
		tipsStatusTv.setText("刷新中");
	}

	@Override
	public void action_ready_to_refresh() {
		beginMillis = System.currentTimeMillis();
		mNormalImg.setVisibility(View.INVISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.VISIBLE);
		animationDrawable.start();
		tipsStatusTv.setText("刷新中");
	}

	@Override
	public void action_ready_to_normal() {
		mNormalImg.setVisibility(View.VISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.INVISIBLE);
		tipsStatusTv.setText("下拉刷新");
	}

	@Override
	public void action_refresh_to_success() {
		mNormalImg.setVisibility(View.INVISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.VISIBLE);
		animationDrawable.stop();
		tipsStatusTv.setText("刷新中");
	}
	
	@Override
	public void action_refresh_to_failed() {
		mNormalImg.setVisibility(View.INVISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.VISIBLE);
		animationDrawable.stop();
		tipsStatusTv.setText("刷新中");
	}

	@Override
	public void action_refresh_to_normal() {
		mNormalImg.setVisibility(View.VISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.INVISIBLE);
		animationDrawable.stop();
	}

	@Override
	public void action_success_to_normal() {
		mNormalImg.setVisibility(View.VISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.INVISIBLE);
		animationDrawable.stop();
		tipsStatusTv.setText("下拉刷新");
	}

	@Override
	public void action_failed_to_normal() {
		mNormalImg.setVisibility(View.VISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.INVISIBLE);
		animationDrawable.stop();
		tipsStatusTv.setText("下拉刷新");
	}
	
}
