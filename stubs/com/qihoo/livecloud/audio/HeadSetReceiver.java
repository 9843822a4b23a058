// Stand-in for the LiveCloud SDK's HeadSetReceiver (SDK not served by any reachable registry): only the
// members this project calls. Follows the wired headset state Android reports.
package com.qihoo.livecloud.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.qihoo.livecloud.tools.Logger;

public class HeadSetReceiver extends BroadcastReceiver {
    private static final String TAG = "HeadSetReceiver";
    private static HeadSetReceiver sInstance = null;

    private Context mContext;
    private boolean mRegistered = false;
    // 是否插着耳机
    private boolean mHeadsetOn = false;

    private HeadSetReceiver(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized HeadSetReceiver getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HeadSetReceiver(context);
        }
        return sInstance;
    }

    public void registerReceiver() {
        if (!mRegistered) {
            mContext.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            mRegistered = true;
        }
    }

    /**
     * 读取当前耳机状态
     */
    @SuppressWarnings("deprecation")
    public void initHeadset() {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mHeadsetOn = am != null && am.isWiredHeadsetOn();
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "headset : " + mHeadsetOn);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            mHeadsetOn = intent.getIntExtra("state", 0) == 1;
            if (Logger.LOG_ENABLE) {
                Logger.d(TAG, "headset : " + mHeadsetOn);
            }
        }
    }
}
