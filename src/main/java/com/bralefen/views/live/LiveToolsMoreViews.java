/*
 * Container that inflates the more-tools layout into itself and keeps the context. It implements a
 * click listener, but its onClick switch has only a default branch, so clicks routed here change
 * nothing.
 */
package com.bralefen.views.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.plugin.R;

public class LiveToolsMoreViews extends RelativeLayout implements View.OnClickListener {

	private LayoutInflater inflater;
	private Context mContext;

	public LiveToolsMoreViews(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context);
	}

	public LiveToolsMoreViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	public LiveToolsMoreViews(Context context) {
		super(context);
		Init(context);
	}

	/**
	 * Called from every constructor, so each instance inflates the layout once.
	 */
	void Init(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.fragment_live_tools_more, this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
}
