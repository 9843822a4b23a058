/*
 * Base FragmentActivity with the same notification reporting and music volume stream as
 * BaseActivity, and with statistics pause and resume reporting but no page names. It adds an
 * isStop flag and a helper for the status bar height. isStop is true after onStop and is cleared
 * only on the next onResume, so it is still true during onRestart and onStart. isDestroy becomes
 * true in onDestroy.
 */
package com.bralefen.base;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BaseFragmentActivity extends FragmentActivity {

    private SystemBarTintManager tintManager;
    protected boolean isDestroy;
    protected boolean isStop;
    protected boolean isTransparent = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDestroy = false;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // A missing extra yields -1, which skips the notification report.
        int type = getIntent().getIntExtra("notification_type", -1);
        if (type != -1) {
            String traceid = getIntent().getStringExtra("notification_traceid");
            EventAgentWrapper.onEnterFromNotification(this, type, traceid);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles Intents delivered to an already running instance, where onCreate is not called
        // again.
        int type = intent.getIntExtra("notification_type", -1);
        if (type != -1) {
            String traceid = intent.getStringExtra("notification_traceid");
            EventAgentWrapper.onEnterFromNotification(this, type, traceid);
        }
    }

    protected void setStatusBarTintEnabled(boolean on){
        if (tintManager != null) {
            tintManager.setStatusBarTintEnabled(on);
        }
    }

    protected void setTintColor(int color){
        if (tintManager != null) {
            tintManager.setTintColor(color);
        }
    }
    /**
     * Falls back to DisplayUtils.px2dip(50.0f) when DisplayUtils.getStatusBarHeight returns zero
     * or a negative value.
     */
    protected int getStatusHeight(){
        int statusHeight = DisplayUtils.getStatusBarHeight(this);
        if(statusHeight<=0){
            statusHeight  = DisplayUtils.px2dip(50.0f);
        }
        return statusHeight;
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventAgentWrapper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventAgentWrapper.onResume(this);
        isStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
    }

}
