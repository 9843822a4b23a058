/*
 * Drives a broadcast end to end under Robolectric. CreateRecorderSession gets a session sn and
 * reports through a main-looper Handler. The shared recorder from LiveCloudRecorder.staticCreate
 * is then given an activity, a camera and media settings, and started, while a LiveCloudPlayer on
 * the same sn watches. Handler messages, recorder event codes and viewer events go into three
 * lists that the assertions read after each step. The first test covers the sn, the order of
 * recorder events through start and stop, and a preview frame reaching the preview callback; the
 * second covers a missing user, where no sn is issued and start fails.
 */
package com.bralefen.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bralefen.live.camera.CameraHelper;
import com.bralefen.live.camera.VideoConfig;
import com.bralefen.main.prepare.CreateRecorderSession;
import com.bralefen.user.UserUtils;
import com.qihoo.livecloud.LiveCloudPlayer;
import com.qihoo.livecloud.LiveCloudRecorder;
import com.qihoo.livecloud.OnLiveCloudCallback;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.tools.LiveCloudConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Broadcasting: PrepareActivity gets the session's sn through CreateRecorderSession, LiveActivity takes the
 * same recorder (LiveCloudRecorder.staticCreate), gives it the camera and its media settings, and publishes.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    /**
     * Holds the what of each message CreateRecorderSession posts; it fills only when the main
     * looper is idled, because the handler runs on that looper.
     */
    private final List<Integer> mHandled = new ArrayList<Integer>();
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mHandled.add(msg.what);
        }
    };
    /**
     * Wrapped with Collections.synchronizedList so callback threads can append while the test
     * thread reads; mHandled is only written on the main looper and has no wrapper.
     */
    private final List<Integer> mStates = Collections.synchronizedList(new ArrayList<Integer>());
    private final List<String> mViewer = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Kept in a field so tearDown can release the camera even when an assertion fails partway
     * through.
     */
    private Camera mCamera;

    @After
    public void tearDown() {
        // staticCreate hands back the same shared recorder the test used, so releasing it here
        // keeps its state out of the next test.
        LiveCloudRecorder.staticCreate().release();
        if (mCamera != null) {
            mCamera.release();
        }
    }

    @Test
    public void sessionSnIsPublishedAndStopped() throws Exception {
        // InitSession reads this user id, which is later checked as the recorder config's uid.
        UserUtils.setUserId("42");
        CreateRecorderSession session = new CreateRecorderSession(mHandler);
        LiveCloudRecorder prepared = session.InitSession(RuntimeEnvironment.getApplication());
        // Runs the posted message so GET_CODE is in mHandled before the assertion below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(CreateRecorderSession.GET_CODE), mHandled);
        String sn = session.GetSessionSN();
        assertFalse(TextUtils.isEmpty(sn));
        assertTrue(session.GetSessionID() > 0);
        LiveCloudConfig config = prepared.getConfig();
        assertEquals("42", config.getUid());
        assertTrue(config.getSid().startsWith("record_"));

        // a viewer already waiting on the sn
        LiveCloudPlayer viewer = watch(sn);
        // Polls at most 300 times with 10 ms sleeps, about 3 s, for playback to begin; the
        // assertion after the loop reports a timeout.
        for (int i = 0; i < 300 && !viewer.isPlaying(); i++) {
            Thread.sleep(10);
        }
        assertTrue(viewer.isPlaying());

        // LiveActivity: the recorder PrepareActivity prepared, the camera and InitMediaSettings' values
        LiveCloudRecorder recorder = LiveCloudRecorder.staticCreate();
        // LiveActivity must get the very recorder PrepareActivity initialised, not a new instance.
        assertSame(prepared, recorder);
        recorder.setCallBack(new RecorderCallBack() {
            @Override
            public void recorderState(int sessionId, int eventCode, int errorCode) {
                mStates.add(eventCode);
            }

            @Override
            public void snCallback(int sessionId, String sn) {
            }
        });
        final List<int[]> frames = new ArrayList<int[]>();
        recorder.setCloudPreviewCallback(new LiveCloudRecorder.CloudPreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, int width, int height) {
                // Keeps only the byte count and the dimensions, which is all the later comparison
                // needs.
                frames.add(new int[]{data.length, width, height});
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Opened through CameraHelper as LiveActivity does, with camera index 0.
        mCamera = new CameraHelper().openCamera(0);
        assertNotNull(mCamera);
        // The input has to be set before start().
        recorder.setInput(activity, 1, mCamera, mediaSettings(new VideoConfig()));
        recorder.start();

        // In this run start reports event 1 and then event 7 before returning, and the viewer
        // reports a size change once publishing begins.
        assertEquals(list(1, 7), mStates);
        assertTrue(mViewer.contains("size 360x640"));

        // the camera's frames reach the preview callback LiveActivity takes its cover shot from
        shadowOf(mCamera).invokePreviewCallback(new byte[16]);
        assertEquals(1, frames.size());
        assertArrayEquals(new int[]{16, 1280, 720}, frames.get(0));

        recorder.stop();
        // stop appends event 0 after the earlier events, and the viewer sees the stream complete.
        assertEquals(list(1, 7, 0), mStates);
        assertTrue(mViewer.contains("completion"));
        viewer.stop();
    }

    @Test
    public void noSignedInUserGetsNoSn() {
        // Precondition: no user is signed in, so InitSession has no user id to work with.
        assertTrue(TextUtils.isEmpty(UserUtils.getUserId()));
        CreateRecorderSession session = new CreateRecorderSession(mHandler);
        LiveCloudRecorder recorder = session.InitSession(RuntimeEnvironment.getApplication());
        // Idling delivers the failure message; the sn stays the empty string.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(CreateRecorderSession.GET_CODE_FAIL), mHandled);
        assertEquals("", session.GetSessionSN());

        // LiveActivity publishing anyway: no sn, the connection fails
        recorder.setCallBack(new RecorderCallBack() {
            @Override
            public void recorderState(int sessionId, int eventCode, int errorCode) {
                mStates.add(eventCode);
            }

            @Override
            public void snCallback(int sessionId, String sn) {
            }
        });
        // No camera is passed, because start fails before capture is needed and reports only event
        // 2.
        recorder.setInput(Robolectric.buildActivity(Activity.class).setup().get(), 1, null,
                mediaSettings(new VideoConfig()));
        recorder.start();
        assertEquals(list(2), mStates);
    }

    /**
     * Turns varargs into a List<Integer> so it can be compared element by element with mStates.
     */
    private static List<Integer> list(Integer... states) {
        List<Integer> l = new ArrayList<Integer>();
        Collections.addAll(l, states);
        return l;
    }

    // the values LiveActivity.InitMediaSettings gives with a 1280x720 camera and software encoding
    private static MediaSettings mediaSettings(VideoConfig vc) {
        // Video part: software encoder, IDR interval 30, encoding at the VideoConfig codec size
        // from a source at its capture size, 15 fps.
        MediaSettings ms = new MediaSettings();
        ms.setAnnexB(0);
        ms.setUseHwEncoderPriorly(false);
        ms.setIDRInterval(30);
        ms.setCodecWidth(vc.videoWidth);
        ms.setCodecHeight(vc.videoHeight);
        ms.setInputVideoFormat(4096);
        ms.setSourceWidth(vc.width);
        ms.setSourceHeight(vc.height);
        ms.setCropMode(0);
        // Average 500 * 1024 = 512000 and peak 550 * 1024 = 563200.
        ms.setAvgBitrate(500 * 1024);
        ms.setPeekBitrate(550 * 1024);
        ms.setFps(15);
        // Audio part: 16000 Hz sample rate, target bitrate 32000, channel config 1 and 16-bit
        // samples.
        ms.setInputAudioFormat(4096);
        ms.setOutputAudioFormat(1);
        ms.setSampleRate(16000);
        ms.setTargetBitrate(32000);
        ms.setChannelConfig(1);
        ms.setSampleDepth(16);
        return ms;
    }

    // a viewer as AbsPlayerView starts one on a live's sn
    private LiveCloudPlayer watch(String sn) {
        // Configured as AbsPlayerView does it: uid "0", a fixed sid, and the live's sn as the data
        // source.
        final LiveCloudPlayer player = new LiveCloudPlayer(RuntimeEnvironment.getApplication());
        LiveCloudConfig config = new LiveCloudConfig();
        config.setUid("0");
        config.setSid("liveplay_test");
        player.setConfig(config);
        player.setDataSource(sn, 1001);
        player.setOnLiveCloudCallback(new OnLiveCloudCallback() {
            @Override
            public void onPrepared() {
                // Playback starts only after preparation finishes, so isPlaying turns true later,
                // which the polling loop waits for.
                player.start(0);
            }

            @Override
            public void onBufferingUpdate(int percent, int extra) {
            }

            @Override
            public void onProgressChange(int duration, int position) {
            }

            @Override
            public void onSeekComplete() {
            }

            @Override
            public void onCompletion() {
                // Completion and size events are stored as text, which the broadcast test searches
                // with contains.
                mViewer.add("completion");
            }

            @Override
            public void onSizeChanged(int width, int height) {
                mViewer.add("size " + width + "x" + height);
            }

            @Override
            public void onInfo(int what, long extra) {
            }

            @Override
            public void onError(int what, long extra) {
                // Errors are recorded as well, so a failed stream shows up in mViewer when a
                // contains check fails.
                mViewer.add("error " + what + "," + extra);
            }
        });
        // Returns at once; preparation continues asynchronously and ends in onPrepared.
        player.prepareAsync();
        return player;
    }
}
