/*
 * One-time overlay for gesture guides on a watching screen. showPraise appears only if the praise
 * preference flag is unset, saves that flag at once, and schedules message 0 to hide the overlay
 * after 5 s. Message 1 switches the hand image to the right-scroll guide, saves its flag and
 * schedules the same hide. A WeakHandler routes messages to handleMessage. curr records which
 * guide is showing, so a tap can store the matching flag through change. hide and detach remove
 * pending messages.
 */
package com.bralefen.views.live;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.base.WeakHandler;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.plugin.R;

public class WatchesGuideView extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler {
	/**
	 * Preference keys; once a key is true, its guide is treated as already shown.
	 */
	private final String GUIDE_PRAISE = "watches_guide_praise1";
	private final String GUIDE_SCROLL_RIGHT = "watches_guide_right1";
	private final String GUIDE_SCROLL_LEFT = "watches_guide_left1";
	private ImageView mHand;
	
	private final int UN = 0;
	private final int PRAISE = 1;
	private final int RIGHT = 2;
	private final int LEFT = 3;
	
	/**
	 * One of UN, PRAISE, RIGHT or LEFT, naming the guide last shown; change uses it to pick which
	 * flags to save.
	 */
	private int curr = UN ;
	
	private WeakHandler handler = new WeakHandler(this);
	private int DELAY_TIME = 5000;
	private int DELAY_TIME_SHOW = 20000;
	private int num = 0;
	
	public WatchesGuideView(Context context) {
		super(context);
		init(context);
	}
	
	public WatchesGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public WatchesGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	private void init(Context context){
		inflate(context,R.layout.watches_guide_view,this);
		mHand=(ImageView) findViewById(R.id.guide_img);
		
	}
	
	public void showPraise(){
		boolean praise = PreferenceManager.getBoolean(GUIDE_PRAISE,false);
		if (!praise){
			this.setVisibility(View.VISIBLE);
			setBackgroundResource(R.color.alpha50_black);
			// A tap anywhere on the dimmed overlay just hides it; the pending hide message still
			// runs later.
			setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					setVisibility(View.GONE);
				}
			});
			// The flag is saved when the guide appears, not when it is dismissed, so the guide
			// won't return even if the screen closes within the 5 s.
			PreferenceManager.setBoolean(GUIDE_PRAISE, true);
			curr = PRAISE;
			handler.sendEmptyMessageDelayed(0, DELAY_TIME);	
		}
	}
	
	public void showScrollRight(){
	}
	
	public void showScrollLeft(){
		// Clears both pending messages, stopping both the auto-hide and a queued right-scroll
		// guide.
		handler.removeMessages(1);
		handler.removeMessages(0);
	}
	
	public void hide(){
		handler.removeMessages(0);
		setVisibility(View.GONE);
		
	}
	
	@Override
	public void onClick(View view) {
		handler.removeMessages(0);
		// With num at 0, a tap saves the flag for the current guide and hides the overlay.
		switch (num) {
		case 0:
			change(curr);
			setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			setVisibility(View.GONE);
			break;
		case 1:
			// Cancels the earlier hide so the new guide gets its full 5 s.
			handler.removeMessages(0);
			setVisibility(View.VISIBLE);
			mHand.setBackgroundResource(R.drawable.watches_guide_right);
			PreferenceManager.setBoolean(GUIDE_SCROLL_RIGHT, true);
			curr = RIGHT;
			handler.sendEmptyMessageDelayed(0, DELAY_TIME);		
			break;
		}
	}
	
	private void change(int curr){
		switch (curr) {
		case UN:
			break;
		case PRAISE:
			PreferenceManager.setBoolean(GUIDE_PRAISE, true);
			break;
		case RIGHT:
			PreferenceManager.setBoolean(GUIDE_SCROLL_RIGHT, true);
			break;
		case LEFT:
			// LEFT also sets the right-scroll flag, so the right guide counts as seen too.
			PreferenceManager.setBoolean(GUIDE_SCROLL_RIGHT, true);
			PreferenceManager.setBoolean(GUIDE_SCROLL_LEFT, true);
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing both messages stops them from acting on the view after it leaves the window.
		handler.removeMessages(0);
		handler.removeMessages(1);
		super.onDetachedFromWindow();
	}
}
