/*
 * Concrete footer that inflates a layout holding a tip text and a frame-animated loading image,
 * and maps each state transition to a text change plus starting or stopping the animation. Its
 * height follows drag deltas through updateFooterHeight, which keeps the container between the
 * normal height and twice that.
 */
package com.bralefen.views.listview.footer;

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

public class RefreshFooterExample extends AbsFooter {

	private TextView  tipsText     = null;
	private ImageView loadingImg   = null;
	private LinearLayout container = null;
	
	private AnimationDrawable animationDrawable = null;
	
	public RefreshFooterExample(Context context) {
		super(context);
		initView(context);
	}
	
	public RefreshFooterExample(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void showAnim() {
		if(loadingImg != null){
			loadingImg.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
	}
	private void hiddenAnim() {
		if(loadingImg != null){
			loadingImg.setVisibility(View.GONE);
			animationDrawable.stop();
		}
	}
	
	private void initView(Context context) {
		// Inflated without a parent, so layout params are set by hand on the next line;
		// setVisiableHeight later casts them to LinearLayout.LayoutParams.
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_footer_refresh, null);
		container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tipsText = (TextView) container.findViewById(R.id.tv_tips);
		loadingImg = (ImageView) container.findViewById(R.id.img_loading);
		loadingImg.setBackgroundResource(R.drawable.refresh_loading_anim);
		animationDrawable = (AnimationDrawable) loadingImg.getBackground();
		
		tipsText.setText("更多...");
		// Starts hidden with the animation stopped, matching the initial normal state.
		hiddenAnim();
		setGravity(Gravity.TOP);
		addView(container);
	}

	@Override
	public void action_normal_to_refresh() {
		tipsText.setText("正在加载中...");
		showAnim();
	}
	@Override
	public void action_normal_to_nomore() {
		tipsText.setText(getFooterNoMoreTips());
	}

	@Override
	public void action_refresh_to_normal() {
		tipsText.setText("更多...");
		hiddenAnim();
	}
	@Override
	public void action_refresh_to_nomore() {
		tipsText.setText(getFooterNoMoreTips());
		hiddenAnim();
	}

	@Override
	public void action_nomore_to_normal() {
		tipsText.setText("更多...");
	}
	@Override
	public void action_nomore_to_refresh() {
		tipsText.setText("正在加载中...");
		showAnim();
	}

	@Override
	public void setVisiableHeight(int tempHeight) {
		// Negative heights, a missing container and an unchanged height are ignored; because
		// AbsFooter starts height at -1, the first call with a value of 0 or more is always
		// applied.
		if (tempHeight >= 0 && container != null && height != tempHeight) {
			height = tempHeight;
			// Only changing the height field of the existing params does not relayout the view;
			// passing them back through setLayoutParams requests the new layout.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
			layoutParams.height = tempHeight;
			//这条语句必须执行
			container.setLayoutParams(layoutParams);
		}
	}
	
	@Override
	public void updateFooterHeight(int deta) {
		if (deta == 0) {
			return;
		}
		// A positive delta shrinks the footer but never below the normal height, and a negative
		// delta grows it up to twice the normal height. Example: normal 100, visible 150, delta 30
		// gives max(100, 120) = 120; delta -80 gives min(200, 230) = 200.
		if (deta > 0) {
			setVisiableHeight(Math.max(getFooterNormalHeight(), getVisiableHeight() - deta));
		} else {
			setVisiableHeight(Math.min(getFooterNormalHeight() * 2, getVisiableHeight() + -deta));
		}
	}

}
