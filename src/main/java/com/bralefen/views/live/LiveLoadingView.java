/*
 * Provides an overlay that shows a frame animation with a caption, and optionally a background
 * image, while live content loads. The overlay's own visibility is the loading state that
 * isLoading() reports. show() makes the overlay visible, starts the animation and sets the
 * caption. hideLoading() stops and hides everything, but only while visible. showLoadingScroll()
 * keeps the overlay visible but hides the animation and caption. Detaching stops the animation and
 * drops it, and show() reads it again from the image view.
 */
package com.bralefen.views.live;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.plugin.R;
import com.bralefen.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LiveLoadingView extends RelativeLayout {
	private ImageView mLoadingLayout;
	private TextView mTitle;
	private AnimationDrawable animationDrawable;
	private ImageView mBg;

	public LiveLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LiveLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LiveLoadingView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Inflating with this as root attaches the layout's children directly to this
		// RelativeLayout.
		inflate(context, R.layout.live_loading, this);
		setBackgroundColor(context.getResources().getColor(R.color.transparent));
		mLoadingLayout = (ImageView)this.findViewById(R.id.loading_image);		
		mLoadingLayout.setImageResource(R.drawable.live_loading_anim);
        // The cast fails with a ClassCastException unless the drawable set above is an
        // AnimationDrawable.
        animationDrawable = (AnimationDrawable) mLoadingLayout.getDrawable();
		mTitle = (TextView)this.findViewById(R.id.loading_text);
		mBg = (ImageView)this.findViewById(R.id.loading_bg);
		// Being clickable lets the overlay consume touches instead of passing them to views behind
		// it.
		this.setClickable(true);
	}

	public void setLoadingData(String url) {
		// Any Throwable from the image loader is caught and printed, so a bad url does not reach
		// the caller.
		try {
			ImageLoader.getInstance().displayImage(url, mBg,
					BitmapUtils.getWatchesImageOptions());
		}catch(  Throwable e){
			e.printStackTrace();
		}
	}

	public void startLoading() {
		show("请稍候...");
	}

	public void showBackground(boolean show) {
		if (show) {
			mBg.setVisibility(View.VISIBLE);
		} else {
			mBg.setVisibility(View.GONE);
		}
	}

	public void showPause(){
		if(animationDrawable!= null){
			animationDrawable.start();
		}
		mLoadingLayout.setVisibility(View.VISIBLE);
		// show() also starts the animation and sets the text, here to the away caption.
		show("主播暂时离开");
	}
	
	public void show(String text) {
		this.setVisibility(View.VISIBLE);
		if (animationDrawable != null) {
			animationDrawable.start();
		}else{
		    // Reached after onDetachedFromWindow() has cleared the field; the drawable is read
		    // again from the image view.
		    animationDrawable = (AnimationDrawable) mLoadingLayout.getDrawable();			
	        animationDrawable.start();
		}
		mLoadingLayout.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(text);
	}

	public void hideLoading() {
		// A no-op when already hidden.
		if (isLoading()) {
			this.setVisibility(View.GONE);
			if(animationDrawable!= null){
				animationDrawable.stop();
			}
			mLoadingLayout.setVisibility(View.GONE);
			mTitle.setVisibility(View.GONE);
		}
		
	}

	public void showLoadingScroll() {
		// The overlay stays visible, so it still blocks touches and isLoading() stays true, but
		// without the animation or caption.
		this.setVisibility(View.VISIBLE);
		if(animationDrawable!= null){
			animationDrawable.stop();
		}
		mLoadingLayout.setVisibility(View.GONE);
		mTitle.setVisibility(View.GONE);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (animationDrawable != null) {
			animationDrawable.stop();
			// Cleared so the next show() reads the drawable again instead of reusing a stopped
			// one.
			animationDrawable = null;
		}
	}
	
	public boolean isLoading(){
		return this.getVisibility() == VISIBLE;
	}
}
