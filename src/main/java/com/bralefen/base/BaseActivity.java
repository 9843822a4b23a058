/*
 * Base Activity that sends the volume keys to the music stream and reports page start and end to
 * statistics on resume and pause. It also reports entry from a notification whenever the launching
 * Intent, or a later new Intent, carries a notification type. isDestroy becomes true in onDestroy,
 * so subclasses can check it before touching the activity.
 */
package com.bralefen.base;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.bralefen.statistics.EventAgentWrapper;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BaseActivity extends Activity {

    private SystemBarTintManager tintManager;
    protected boolean isDestroy;
    protected boolean isTransparent = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        isDestroy = false;
        // -1 is the default for a missing extra, so only Intents that carry notification_type are
        // reported, together with their notification_traceid.
        int type = getIntent().getIntExtra("notification_type", -1);
        if (type != -1) {
            String traceid = getIntent().getStringExtra("notification_traceid");
            EventAgentWrapper.onEnterFromNotification(this, type, traceid);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventAgentWrapper.onPause(this);
        // The runtime class name serves as the page name, so each subclass is reported as its own
        // page.
        EventAgentWrapper.onPageEnd(this, this.getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventAgentWrapper.onResume(this);
        EventAgentWrapper.onPagestart(this, this.getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
    }
}
