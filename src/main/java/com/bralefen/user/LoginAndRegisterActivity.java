/*
 * Binds the callback service for the current channel and at once asks it to open the login screen,
 * passing a binder stub whose results appear as toasts. If that remote call throws, the activity
 * finishes.
 */
package com.bralefen.user;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.entry.ChannelManager;
import com.bralefen.entry.BraleFenCallbackService;
import com.bralefen.entry.callback.IBraleFenCallbackResult;
import com.bralefen.utils.ToastUtils;

public class LoginAndRegisterActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BraleFenCallbackService.bind(this, ChannelManager.getChannel());
        try {
            BraleFenCallbackService.startLoginActivity(new CallbackResult());
        } catch (RemoteException e) {
            finish();
            e.printStackTrace();
        }
	}

    class CallbackResult extends IBraleFenCallbackResult.Stub {

        @Override
        public void onResult(int resultCode, String resultMsg) throws RemoteException {
            // A null or empty message falls back to fixed text, so every result still produces a
            // toast.
            if(TextUtils.isEmpty(resultMsg)) {
                resultMsg = "登录消息";
            }
            ToastUtils.showToast(LoginAndRegisterActivity.this, resultMsg);
        }
    }
}
