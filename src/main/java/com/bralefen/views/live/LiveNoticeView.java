/*
 * Shows a two-line notice, a name line and a text line, inflated from a layout, and hides itself
 * 30 seconds after the latest setTitle call. setTitle makes the view visible and restarts one
 * delayed handler message. The handler's only job is to set the view GONE. Detaching from the
 * window drops any pending message.
 */
package com.bralefen.views.live;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.plugin.R;

public class LiveNoticeView extends LinearLayout {
	
	private LayoutInflater inflater;
	
	private TextView mUserName;
	private TextView mTitle;
	/**
	 * 30 * 1000 = 30000 ms, the delay used in setTitle.
	 */
	private final int DELAY_TIME = 30 * 1000;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setVisibility(View.GONE);
		}
	};
	
	public LiveNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LiveNoticeView(Context context) {
		super(context);
		init(context);
	}
	
	public LiveNoticeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.live_notice, this);
        // 1 is LinearLayout.VERTICAL, so the inflated children stack top to bottom.
        this.setOrientation(1);
        mUserName=(TextView) findViewById(R.id.notice_text_username);
        mTitle=(TextView) findViewById(R.id.notice_text_title);
	}
	
	public void setTitle(String title,String content){
		mUserName.setText(title);
		mTitle.setText(content);
		if(getVisibility()!=View.VISIBLE){
			this.setVisibility(View.VISIBLE);
		}
		// Removing the earlier message restarts the countdown, so two notices 20 s apart keep the
		// view up until 30 s after the second.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, DELAY_TIME);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(null!=handler){
			handler.removeMessages(0);
		}
	}
}
