package com.bralefen.detail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.FeedInfo;
import com.bralefen.bean.FocusInfo;
import com.bralefen.plugin.R;
import com.qihoo.livecloud.LiveCloudPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The watching screen's player: AbsPlayerView starts the first commit's ALiveCloudPlayer (as LiveCloudPlayer)
 * on the live's sn and reacts to what it reports through OnLiveCloudCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private FragmentActivity mActivity;
    private LivePlayerView mView;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mView = new LivePlayerView(mActivity);
        mView.mActivity = mActivity;

        FocusInfo info = new FocusInfo();
        info.feed = new FeedInfo();
        info.feed.relateid = "123";
        info.feed.sn = "sn_live_123";
        info.author = new AuchorBean();
        info.author.uid = "host1";
        mView.setDataSource(info, 0, null);
        // The loading view shows first, so the test can see "playing" hide it.
        mView.mLoadingView.show("请稍候...");
    }

    @Test
    public void liveSnReachesPlaying() throws Exception {
        // what startPlayer's WHAT_LOAD_VIDEO does: build the config and start the player on the sn
        mView.mHandler.sendEmptyMessage(AbsPlayerView.WHAT_LOAD_VIDEO);
        // The message is sent directly, not through startPlayer, so it is handled at once on the
        // next idle.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !mView.mLoadingView.isLoading();
            }
        });

        assertTrue(mView.mLiveCloudPlayer.isPlaying());
        assertEquals("sn_live_123", mView.mLiveCloudConfig.getRid());
        assertEquals(AbsPlayerView.PLAY_STATUS_PLAYING, mView.mPlayStatus);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, mView.mPlayerView.getRenderMode());
        assertFalse(mView.mLoadingView.isLoading());
        // the loading time-out was cancelled by "playing"
        assertFalse(mView.mHandler.hasMessages(AbsPlayerView.WHAT_LOADING_TIME_OUT));

        mView.stopLive();
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, mView.mPlayerView.getRenderMode());
        // stopLive drops the player, and rendering goes back to only when dirty.
        assertNull(mView.mLiveCloudPlayer);
    }

    @Test
    public void emptyUrlIsAnErrorAndTheLoadingTimesOut() throws Exception {
        // The config is built as startLive builds it, but the data source below is empty.
        mView.mLiveCloudConfig = mView.getConfig();
        // as startLive opens the player, with nothing to play
        LiveCloudPlayer player = new LiveCloudPlayer(mActivity);
        mView.mLiveCloudPlayer = player;
        player.setConfig(mView.mLiveCloudConfig);
        player.setDataSource("", 1001);
        player.setOnLiveCloudCallback(mView.mOnLiveCloudCallback);
        player.prepareAsync();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mView.isDispatchSnFailed;
            }
        });

        assertFalse(player.isPlaying());
        // 203/1013: the sn could not be dispatched; the view retries it when the network comes back
        assertTrue(mView.isDispatchSnFailed);
        assertEquals(AbsPlayerView.PLAY_STATUS_IDLE, mView.mPlayStatus);
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, mView.mPlayerView.getRenderMode());

        // Idle through the whole time-out interval. The loading view stays and turns to the
        // network message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AbsPlayerView.INTERVAL_LOADING_TIME_OUT));
        assertTrue(mView.mLoadingView.isLoading());
        TextView text = (TextView) mView.mLoadingView.findViewById(R.id.loading_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("您当前网络不给力，请稍候", text.getText().toString());
    }

    // the engine reports from its own thread; the view handles it on the main looper
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // 300 rounds of 10 ms idle and 10 ms sleep, about 6 s at most. It never fails on its own;
        // the asserts after it do.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Idling only moves the looper's clock. The sleep gives the engine's thread real time
            // to report.
            Thread.sleep(10);
        }
    }
}
