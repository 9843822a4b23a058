/*
 * A short-lived screen that performs one share. It shows a loading text, reads the ShareInfo
 * parcel from its launching intent and passes it to ShareManager. It then relays the share result
 * to the listener that ShareOperation stored in Config.mSharelistener before starting it. Each
 * result callback, and a delayed message after one activity result, closes the screen through
 * doFinish, whose flag keeps those paths from finishing it more than once.
 */
package com.bralefen.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.alimon.lib.asocial.constant.Config;
import com.alimon.lib.asocial.share.ShareListener;
import com.alimon.lib.asocial.share.ShareManager;
import com.bralefen.base.WeakHandler;
import com.bralefen.plugin.R;
import com.bralefen.utils.LivingLog;

public class ShareFunctionActivity extends Activity implements ShareListener, WeakHandler.IHandler {
	public static final String SHARE_INFO_EXTRA = "share_info_extra";

	private ShareListener mSharelistener;

	private static final int CLOSE_SHARE_FUNCTION_CODE = 101;

	private static final int CLOSE_SHARE_FUNCTION_DELAY = 500;

	private ShareInfo shareInfo;

	/**
	 * Set by doFinish and reset to false in onCreate and on each new intent. Because doFinish is
	 * synchronized, checking and setting this flag happen as one step.
	 */
	private volatile boolean finished;

	/**
	 * Delivers CLOSE_SHARE_FUNCTION_CODE back to handleMessage after the delay.
	 */
	private WeakHandler handler = new WeakHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.black_bg_loading_view);
		TextView appLoadingtext = (TextView) findViewById(R.id.black_loading_text);
		appLoadingtext.setTextColor(Color.WHITE);
		appLoadingtext.setText("准备分享...");
		finished = false;
		// Read once here, so the listener must be in Config before the activity starts;
		// ShareOperation stores it just before calling startActivity.
		mSharelistener = Config.mSharelistener;
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		finished = false;
	}
	
	/**
	 * Returns true only when the intent carried a ShareInfo. Either way, finish is requested at
	 * the end without waiting for the share callbacks.
	 */
	private boolean handleIntent(Intent intent) {
		boolean shareInvoked = false;
		if (intent != null) {
			shareInfo = intent.getParcelableExtra(SHARE_INFO_EXTRA);
			if (shareInfo != null) {
				ShareManager sm = ShareManager.getInstance(this);
				// A custom share receives a Bundle of raw fields instead of the link; a null sn is
				// sent as an empty string, and other fields are sent as they are.
				if (sm.isCustomShare()) {
					Bundle data = new Bundle();

					data.putString("releateId", shareInfo.releateId);
					String sn = "";
					if(shareInfo.sn != null){
						sn = shareInfo.sn;
					}
					data.putString("sn", sn);
					data.putInt("type", shareInfo.from);
					data.putString("title", shareInfo.title);
					data.putString("content", shareInfo.desc);
					data.putString("img", shareInfo.imageUrl);
					data.putString("author", shareInfo.author);
					data.putString("nickname", shareInfo.nickName);
					data.putBoolean("isMe", shareInfo.isMe);

					sm.customShare(shareInfo.channel, data, this);
				} else {
					sm.share(shareInfo.url, shareInfo.title, shareInfo.desc, shareInfo.imageUrl, shareInfo.channel, this,
							shareInfo.onlyImage);
				}
				shareInvoked = true;
			}
		}
		finish();
		return shareInvoked;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LivingLog.d("wzt-hj", "share-activityResult, requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
		// Request codes 10103 and 10104 are only logged; nothing closes the screen for them here.
		if (requestCode == 10103) {
			// nothing to do
		} else if (requestCode == 10104) {
			// nothing to do
		} else if (requestCode == 765) {
			// close after a short delay when this request comes back with result code 0
			if (resultCode == 0) {
				handler.sendEmptyMessageDelayed(CLOSE_SHARE_FUNCTION_CODE, CLOSE_SHARE_FUNCTION_DELAY);			
			}
		}
	}
	
	@Override
	public void onSuccess(Object result, ShareManager.ShareChannel channel) {
		LivingLog.d("wzt-hj", "share-onSuccess, channel:" + channel);
		if (mSharelistener != null) {
			mSharelistener.onSuccess(result, channel);
		}
		doFinish();
	}

	@Override
	public void onError(String status, String errmsg) {
		if (mSharelistener != null) {
			mSharelistener.onError(status, errmsg);
		}
		doFinish();
	}

	@Override
	public void onCancel() {
		LivingLog.d("wzt-hj", "share-onCancel, cancel share");
		if (mSharelistener != null) {
			mSharelistener.onCancel();
		}
		doFinish();
	}

	/**
	 * Lets a result callback and the delayed close message both arrive without calling finish
	 * twice.
	 */
	private synchronized void doFinish() {
		if (!finished) {
			finish();
			finished = true;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == CLOSE_SHARE_FUNCTION_CODE) {
			doFinish();
		}
	}
}
