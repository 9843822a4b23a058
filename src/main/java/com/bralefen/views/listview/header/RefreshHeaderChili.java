/*
 * Chili-style refresh header. It inflates a layout holding three images that share one drawable, a
 * stretchable bottom spacer and a hidden tips area, and adds it as its only child.
 * updateHeaderHeight clamps drag distances, resizes the views through setVisiableHeight and
 * switches between NORMAL and READY. setState then calls the action_* hooks here, each of which
 * leaves exactly one of the three images visible and starts or cancels a constant-speed rotation
 * on the refresh image. The height logic matches RefreshHeaderCartoon; only the images and the
 * animation differ.
 */
package com.bralefen.views.listview.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.plugin.R;

public class RefreshHeaderChili extends AbsRefreshHeader {

	private Context mContext = null;

	protected LinearLayout container = null;
	private ImageView mNormalImg = null;
	private ImageView mReadyImg = null;
	private ImageView mRefreshImg = null;
	private View bottomView = null;

	/**
	 * True when the last applied height did not grow; lets setVisiableHeight zero the bottom
	 * spacer once the header shrinks to its normal height.
	 */
	private boolean isReduceHeaderHeight = false;
	/**
	 * Both are cached on first use from the views' current layout params, then mutated and
	 * reapplied on each resize.
	 */
	private LinearLayout.LayoutParams containerParams = null;
	private LinearLayout.LayoutParams bottomParams = null;

	private LinearLayout tipsLayout = null;
	private TextView tipsStatusTv = null;
	private TextView tipsContentTv = null;

	/**
	 * Rotation loaded from header_anim_purple. The two hooks that enter REFRESH start it on the
	 * refresh image, and every other hook cancels it.
	 */
	private Animation m_animation_rotation = null;

	@Override
	public void setShowTips(boolean showTips) {
		if (showTips) {
			tipsLayout.setVisibility(View.VISIBLE);
		} else {
			tipsLayout.setVisibility(View.GONE);
		}
	}

	public RefreshHeaderChili(Context context) {
		super(context);
		initView(context);
	}

	public RefreshHeaderChili(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RefreshHeaderChili(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	@Override
	public TextView getTipsStatusTv() {
		return tipsStatusTv;
	}
	@Override
	public TextView getTipsContentTv() {
		return tipsContentTv;
	}
	

	private void initView(Context context) {
		mContext = context;

		container = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.listview_header, null);
		container.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mNormalImg = (ImageView) container.findViewById(R.id.img_normal);
		mRefreshImg = (ImageView) container.findViewById(R.id.img_refresh);
		mReadyImg = (ImageView) container.findViewById(R.id.img_ready);
		bottomView = container.findViewById(R.id.view_bottom);

		tipsLayout = (LinearLayout) container.findViewById(R.id.layout_tips);
		tipsStatusTv = (TextView) container.findViewById(R.id.tv_status);
		tipsContentTv = (TextView) container.findViewById(R.id.tv_tips);
		tipsLayout.setVisibility(View.GONE);

		mNormalImg.setBackgroundResource(R.drawable.refresh);
		mReadyImg.setBackgroundResource(R.drawable.refresh);
		mRefreshImg.setBackgroundResource(R.drawable.refresh);
		m_animation_rotation = AnimationUtils.loadAnimation(context, R.anim.header_anim_purple);
		LinearInterpolator lin = new LinearInterpolator();
		// Setting a linear interpolator here replaces any easing from the resource, so the image
		// spins at an even speed.
		m_animation_rotation.setInterpolator(lin);

		// 主布局添加子布局
		addView(container);
		// Aligns the container to the bottom of this layout.
		setGravity(Gravity.BOTTOM);
	}

	/**
	 * 调整header height
	 * 
	 * @param deta
	 */
	@Override
	public void updateHeaderHeight(int deta) {
		if (deta == 0) {
			return;
		}
		// A finished result ignores further drags until the state returns to NORMAL.
		if (isStateFinish()) {
			return;
		}
		// While refreshing, the height is kept within normal..2×normal without changing state. For
		// example, normal 100, visible 180 and deta 50 give min(200, 230) = 200.
		if (isStateRefresh()) {
			if (deta > 0) {
				setVisiableHeight(Math.min(getHeaderNormalHeight() * 2, getVisiableHeight() + deta));
			} else {
				setVisiableHeight(Math.max(getHeaderNormalHeight(), getVisiableHeight() + deta));
			}
		} else {
			// Outside REFRESH the new height is clamped to 0..2×normal by trimming deta. With
			// visible 30 and deta -50 the sum would be -20, so deta becomes -30 and the height
			// becomes 0.
			if (getVisiableHeight() + deta >= getHeaderNormalHeight() * 2) {
				deta = getHeaderNormalHeight() * 2 - getVisiableHeight();
			} else if (getVisiableHeight() + deta <= 0) {
				deta = -getVisiableHeight();
			}
			int height = getVisiableHeight() + deta;

			setVisiableHeight(height);
			// Crossing the normal height is the only trigger between NORMAL and READY; setState
			// runs the matching hook.
			if (isStateNormal()) {
				if (getVisiableHeight() >= getHeaderNormalHeight()) {
					setStateReady();
				}
			} else if (isStateReady()) {
				if (getVisiableHeight() < getHeaderNormalHeight()) {
					setStateNormal();
				}
			}
		}
	}

	/** 设置Header可见的高度 */
	@Override
	public void setVisiableHeight(int tempHeight) {
		// Ignores negative heights, a missing container and repeats of the current height, so a
		// repeated value never flips the shrink flag.
		if (tempHeight < 0) {
			return;
		}
		if (container == null) {
			return;
		}
		if (height == tempHeight) {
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
		containerParams.height = height;
		container.setLayoutParams(containerParams);

		// The part above the normal height goes to the bottom spacer; for example, normal 100 and
		// height 140 make the spacer 40.
		if (height >= getHeaderNormalHeight()) {
			if (bottomParams == null) {
				bottomParams = (LayoutParams) bottomView.getLayoutParams();
			}
			bottomParams.height = height - getHeaderNormalHeight();
			bottomView.setLayoutParams(bottomParams);
		}
		// When the header shrinks to the normal height or below, the spacer is cleared explicitly,
		// because a jump from 140 to 80 skips the branch above and would leave 40 pixels behind.
		if (isReduceHeaderHeight && height <= getHeaderNormalHeight()) {
			if (bottomParams == null) {
				bottomParams = (LayoutParams) bottomView.getLayoutParams();
			}
			if (bottomParams.height > 0) {
				bottomParams.height = 0;
				bottomView.setLayoutParams(bottomParams);
			}
		}
	}

	@Override
	public void action_normal_to_ready() {
		m_animation_rotation.cancel();
		mNormalImg.setVisibility(View.INVISIBLE);
		mReadyImg.setVisibility(View.VISIBLE);
		mRefreshImg.setVisibility(View.INVISIBLE);
		tipsStatusTv.setText("松开刷新");
	}

	@Override
	public void action_normal_to_refresh() {
		beginMillis = System.currentTimeMillis();
		// The rotation starts before the image is made visible; beginMillis is also stamped in
		// setState right before this hook.
		mRefreshImg.startAnimation(m_animation_rotation);
		mNormalImg.setVisibility(View.INVISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.VISIBLE);
		tipsStatusTv.setText("刷新中");
	}

	@Override
	public void action_ready_to_refresh() {
		mRefreshImg.startAnimation(m_animation_rotation);
		beginMillis = System.currentTimeMillis();
		mNormalImg.setVisibility(View.INVISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.VISIBLE);
		tipsStatusTv.setText("刷新中");
	}

	@Override
	public void action_ready_to_normal() {
		m_animation_rotation.cancel();
		mNormalImg.setVisibility(View.VISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.INVISIBLE);
		tipsStatusTv.setText("下拉刷新");
	}

	@Override
	public void action_refresh_to_success() {
		// The refresh image stays visible but stops spinning while the result is shown.
		m_animation_rotation.cancel();
		mNormalImg.setVisibility(View.INVISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.VISIBLE);
		tipsStatusTv.setText("刷新中");
	}

	@Override
	public void action_refresh_to_failed() {
		m_animation_rotation.cancel();
		mNormalImg.setVisibility(View.INVISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.VISIBLE);
		tipsStatusTv.setText("刷新中");
	}

	@Override
	public void action_refresh_to_normal() {
		// This path leaves the status text as the REFRESH hook set it.
		mNormalImg.setVisibility(View.VISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.INVISIBLE);
		m_animation_rotation.cancel();
	}

	@Override
	public void action_success_to_normal() {
		mNormalImg.setVisibility(View.VISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.INVISIBLE);
		m_animation_rotation.cancel();
		tipsStatusTv.setText("下拉刷新");
	}

	@Override
	public void action_failed_to_normal() {
		mNormalImg.setVisibility(View.VISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.INVISIBLE);
		m_animation_rotation.cancel();
		tipsStatusTv.setText("下拉刷新");
	}

}
