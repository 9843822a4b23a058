/*
 * Runs a live broadcast: it opens a Camera, previews it on a TextureView, hands the camera and
 * encoder settings to a LiveCloudRecorder, and reports start, pause, resume, cover, title and stop
 * to the living server over HTTP. Whichever comes first, onStart or the first available surface,
 * calls doForeground, which starts the preview and then BeginLiveRelay; that adds LiveFragment and
 * starts the recorder. Recorder events come back through the WeakHandler to handleMessage, where
 * event 7 posts /live/start, and its success supplies the liveid that the cover, wallet, pause,
 * resume and stop requests use. While the fragment exists, onStop pauses and doForeground resumes,
 * and EndLiveEnterSumView or EndLiveEnterAdminFrag tears everything down and posts /live/stop.
 */
package com.bralefen.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.bralefen.GlobalFunctions;
import com.bralefen.asynctask.InternetTask;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.FeedInfo;
import com.bralefen.bean.FocusInfo;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.cloudcontrol.ControlManager;
import com.bralefen.cloudcontrol.IControlManager;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.detail.PlayInfoBean;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.env.AppEnv;
import com.bralefen.gift.GiftCaptureUtil;
import com.bralefen.live.camera.CameraHelper;
import com.bralefen.live.camera.VideoConfig;
import com.bralefen.location.Location;
import com.bralefen.logfile.LogSave;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.TaskManager;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.bralefen.plugin.BuildConfig;
import com.bralefen.plugin.R;
import com.bralefen.push.PushHelper;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.live.LiveFinishView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.qihoo.livecloud.LiveCloudRecorder;
import com.qihoo.livecloud.audio.AudioDecodeCallback;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Stats;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements SurfaceTextureListener so the TextureView's surface lifecycle drives the first camera
 * start. Implements WeakHandler.IHandler so messages posted to m_handler are delivered to
 * handleMessage.
 */
public final class LiveActivity
        extends
        BaseFragmentActivity
        implements
        TextureView.SurfaceTextureListener,
        WeakHandler.IHandler {
    /**
     * Both source constants hold the same string, so NetUpdateCover sends an identical "source"
     * value whether the cover came from a local upload or from the header URL.
     */
    public static final String SOURCE_SELFIE = "selfie";
    public static final String SOURCE_AVATAR = "selfie";
    // 这些机型使用自动对焦
    public static boolean bAutoFocus;
    static {
        // True when Build.MODEL contains any of the listed model substrings. setCameraFocusMode
        // then prefers FOCUS_MODE_AUTO over continuous-video focus on those devices.
        bAutoFocus = Build.MODEL.contains("GT-I9505") || Build.MODEL.contains("GT-I9506") || Build.MODEL.contains("GT-I9500") ||
                Build.MODEL.contains("SGH-I337") || Build.MODEL.contains("SGH-M919") || Build.MODEL.contains("SCH-I545") ||
                Build.MODEL.contains("SPH-L720") || Build.MODEL.contains("GT-I9508") || Build.MODEL.contains("SHV-E300") ||
                Build.MODEL.contains("SCH-R970") || Build.MODEL.contains("SM-N900") || Build.MODEL.contains("LG-D801");
        // The test is a substring match, so "SM-N9008" already matched "SM-N900" above and was set
        // true; this override turns auto focus back off for that one model.
        if (Build.MODEL.contains("SM-N9008")) {
            bAutoFocus = false;
        }
    }

    /**
     * InitMediaSettings assigns false here before passing the flag to setUseHwEncoderPriorly, so a
     * value written by onEventMainThread is replaced on each settings pass.
     */
    private static boolean isHardwareEncode = false;
    private static boolean isAdjustDatarate = false;
    public static boolean isShowMusic = false;
    public static boolean m_b_cloud_ctrl = true;
    /**
     * Values handed to setResult by Finish: -1 when StartCameraPreview cannot open a camera, 1 for
     * back-out or close paths, 2 when the finish view's close button is pressed.
     */
    public static final int LIVING_ACTIVITY_RESULT_CODE_FINISH_WITHERR_CAMERA = -1; //正常待定, 摄像头被占用
    public static final int LIVING_ACTIVITY_RESULT_CODE_FINISH_WITHOUTERR_FINISH_PREPARE = 1; //正常退出到Prepare界面
    public static final int LIVING_ACTIVITY_RESULT_CODE_FINISH_WITHOUTERR_ENTER_PREPARE = 2; //直播开始了，退出到直播但是不Resume,需要重置RESULT_CODE

    /**
     * Defaults to 1, so any Finish call not preceded by an explicit assignment reports the
     * finish-to-prepare code.
     */
    private int m_n_result_code = LIVING_ACTIVITY_RESULT_CODE_FINISH_WITHOUTERR_FINISH_PREPARE;
    private SharePopupMenu mSharePopupMenu;
    /**
     * Set only in onDestroy. The LocalSaveYUV callbacks read it after the background snapshot task
     * completes.
     */
    private boolean m_b_destroy = false;

    /**
     * The open camera, owned by this activity. IniCamera opens it only when this is null, and
     * UniniCamera releases it and sets it back to null, so null means no camera is held.
     */
    private Camera m_camera = null;
    private VideoConfig mVideoConfig = null;
    /**
     * Index passed to CameraHelper.openCamera. A value of -1 makes IniCamera use openDefaultCamera
     * instead. OnClickSwitchInFragLive and doForeground reassign it from getCameraId.
     */
    int m_n_camera_id = 0; //默认是后置摄像头
    /**
     * Display orientation computed in IniCamera. InitMediaSettings reuses it as the encoder
     * rotation when the beauty path is off.
     */
    int m_n_rotation_degree = 0;
    private TextureView m_texture_view = null;
    /**
     * Set and cleared by the TextureView callbacks. StartCameraPreview binds whatever value it
     * holds at that moment as the preview target.
     */
    SurfaceTexture m_available_surface_texture = null;
    CameraHelper m_camera_helper = null;
    /**
     * Copy of the current camera's supported preview sizes. It is filled lazily by
     * StartCameraPreview and reset to null on a camera switch so that the new camera's list is
     * read.
     */
    List<Camera.Size> m_sizes_for_camera = null;
    /**
     * Lets the first onStart skip the Stats.userForeground report; every later onStart reports a
     * return to the foreground.
     */
    private boolean isFirstOpen = true;
    /**
     * Set when the user confirms quitting in showConfirmQuit. It then suppresses the
     * Stats.userBackground report in onStop.
     */
    private boolean isClose = false;

    /**
     * Message.what used for recorder state events. arg1 carries the event code, arg2 the error
     * code, and obj the boxed session id.
     */
    private final static int HANDLER_EVENT_VEDIO_CALLBACK = 1; //接收视频录还过来的消息
    private boolean isSupportBeauty = false;
    /**
     * Passed unchanged as the input-type argument of every setInput call.
     */
    private int inputVideoType = 1;
    /**
     * The recorder callback and musicCallback post here instead of touching views or ending the
     * live directly from the SDK callback.
     */
    private Handler m_handler = new WeakHandler(this);
    /**
     * Handles two message kinds: recorder state events, and 1001 background-music mix states sent
     * by musicCallback.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == HANDLER_EVENT_VEDIO_CALLBACK) { //OK
            int eventCode = msg.arg1;
            int errorCode = msg.arg2;

            // recorderState stores an int sessionId in msg.obj, and autoboxing makes it an
            // Integer, so this cast holds for messages from that callback.
            int nSessionID = ((Integer) msg.obj).intValue();

            // Codes 2, 3, 6, 10 and every code not listed end the broadcast through connectFail.
            // Code -200 only shows an audio-permission toast. Codes 0, 1, 5 and 100 only log or
            // toast.
            switch (eventCode) {
                case -200:
                    ToastUtils.showCustomToast(this, "请开启应用录音权限", true, true);
                    LogSave.captureLog("请开启应用录音权限，sn=" + (m_liveinfo != null ? m_liveinfo.sn : ""));
                    break;
                case 0:

                    break;
                case 1://连接成功
                    LogSave.captureLog("连接成功-EVENT_CONNECTED，sn=" + (m_liveinfo != null ? m_liveinfo.sn : ""));
                    break;
                case 2:
                    connectFail(eventCode, errorCode);
                    break;
                case 3:
                    connectFail(eventCode, errorCode);
                    break;
                case 5://开播后台链接失败
                    LogSave.captureLog("获取SN与调度信息失败-EVENT_PREPARE_FAILED，sn=" + (m_liveinfo != null ? m_liveinfo.sn : ""));
                    break;
                case 6:
                    connectFail(eventCode, errorCode);
                    break;
                // Event 7 is the only place /live/start is requested, so liveid, the cover and the
                // wallet balance all wait until the recorder reports this event.
                case 7:
                    // 上报开播信息
                    NetRequestUploadLiveInfo();
                    break;
                case 10:
                    connectFail(eventCode, errorCode);
                    break;
                case 100:
                    if (AppEnv.DEBUG) {
                        ToastUtils.showCustomToast(this, "硬编码", false, false);
                    }
                    LogSave.captureLog("硬编码，sn=" + (m_liveinfo != null ? m_liveinfo.sn : ""));
                    break;
                default:
                    connectFail(eventCode, errorCode);
                    break;
            }
        } else if (msg.what == 1001) { // 背景音乐状态
            // arg1 is the mix state from AudioDecodeCallback.mixState.
            switch (msg.arg1) {
                // State 0 shows the music button and clears musicPause, so the user's next tap
                // pauses. State 1 hides the button. State 2 does nothing.
                case 0:
                    // musicPlay stays null until OnClickMusicFragLiveControl has run once, so
                    // earlier state messages change no view.
                    if (musicPlay != null) {
                        LogSave.captureLog("start音乐播放，sn = " + (m_liveinfo != null ? m_liveinfo.sn : ""));
                        musicPlay.setVisibility(View.VISIBLE);
                        musicPause = false;
                        musicPlay.setBackgroundResource(R.drawable.btn_live_music_pause_selector);
                    }
                    break;
                case 1:
                    if (musicPlay != null) {
                        LogSave.captureLog("stop音乐播放，sn = " + (m_liveinfo != null ? m_liveinfo.sn : ""));
                        musicPlay.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    break;
            }
        }
    }

    /**
     * Mutable holder for the current broadcast. sn comes from the intent, liveid from /live/start,
     * and balance from the wallet request.
     */
    static public class LiveRelayInfo {
        public String sn = "";
        public String liveid = "";

        public String location = "";
        public String share_content = "";
        public String share_url = "";
        /**
         * Starts at "0" so that Long.valueOf in EndLiveEnterSumView has a number to parse even
         * when the wallet request has not returned.
         */
        public String balance = "0";
    }

    /**
     * Target layout size of the TextureView, computed by GetPreviewSize.
     */
    private class PreviewSize {
        public int height;
        public int width;
    }

    /**
     * Cover URL sent by NetUpdateCover. It is set either from the upload response or from
     * header_cover_url, and it is also passed to the share menu.
     */
    String m_str_cover_url = ""; //用来存服务器传回来画面
    private boolean m_b_flash_on_off = false;
    MediaSettings m_media_setting = null;
    LiveCloudConfig mLiveCloudConfig = null;
    /**
     * Set by TakeOneShot and cleared by the next preview frame, so each call captures at most one
     * frame.
     */
    boolean m_b_take_one_shot = false;
    /**
     * Topic id from the "TID" extra. It is sent as "tid" only when it is non-zero.
     */
    int m_n_tid = 0;

    String header_cover_url = ""; //用户的封面头像
    String m_ud_cover = ""; //用户的封面
    String m_str_share_content = "";
    String m_str_share_url = "";
    String m_str_content = "";
    /**
     * Sent together with m_db_lat as "point" in the form "long,lat", for example "116.3,39.9".
     */
    double m_db_long = 0;
    double m_db_lat = 0;
    boolean m_b_share = false;

    int m_n_session_id = 0;

    LiveRelayInfo m_liveinfo = new LiveRelayInfo();
    //Fragment
    LiveFragment m_living_frag;
    /**
     * Full-screen summary overlay added by EndLiveEnterSumView. onBackPressed removes it and nulls
     * this field.
     */
    LiveFinishView m_finish_view;
    /**
     * End screen added by EndLiveEnterAdminFrag in the same transaction that removes LiveFragment.
     */
    NewEndFragment m_new_end_frag;
    RelativeLayout m_rl_main;
    /////////////////////
    boolean m_b_phone_call = false;
    ///////////////////////////
    public LiveCloudRecorder m_video_recorder_new;
    ///////////////////////////////////
    boolean m_b_lock_screen = false;

    /**
     * Both receivers are registered with the same filter, so this one also gets screen on, screen
     * off and user-present broadcasts. Every action other than NEW_OUTGOING_CALL sets
     * m_b_phone_call.
     */
    class PhoneStatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 如果是拨打电话
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                LivingLog.e("phone", "222call OUT");
            } else {
                // 如果是来电
                LivingLog.e("phone", "2222all In");
                // Cleared again in every onStart.
                m_b_phone_call = true;
            }
        }
    }

    /**
     * Both receivers are created with the activity, registered in onCreate and unregistered in
     * onDestroy.
     */
    PhoneStatReceiver m_phone_receiver = new PhoneStatReceiver();
    ScreenBroadcastReceiver m_screen_receiver = new ScreenBroadcastReceiver();

    /**
     * Only ACTION_SCREEN_OFF has an effect: turning the screen off ends the broadcast and shows
     * the summary. The phone-state actions it also receives fall through unhandled.
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Before LiveFragment exists this only reports Stats and sets isLiveEnd. That is
                // still enough to stop any later doForeground call from starting the camera.
                EndLiveEnterSumView();
                LivingLog.e("phone", "Lock");
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {

            }
        }

    }

    ///////////////////////////

    boolean m_b_camera_init_front = false;

    /**
     * Sent as position "Y" or "N" in /live/start. It comes from the IS_CAN_LOCATION extra.
     */
    boolean m_b_locaton = false;
    /**
     * Separates the first foreground pass, which starts the broadcast, from later passes, which
     * resume it.
     */
    boolean m_b_surface_available_once = false;
    /**
     * Kept so that doForeground can reapply mute after resumeRecorder.
     */
    boolean m_b_mute = false;

    /**
     * Forwards mix state changes to handleMessage as what=1001, so button updates happen through
     * the handler. Progress reports are ignored.
     */
    private AudioDecodeCallback musicCallback = new AudioDecodeCallback() {
        @Override
        public void mixState(int id, int state) {

            Message message = m_handler.obtainMessage();
            message.what = 1001;
            message.arg1 = state;
            m_handler.sendMessage(message);
        }

        @Override
        public void progress(int id, int curr, int max) {

        }
    };

    /**
     * Fire-and-forget GET with no callback. onStop calls it only while LiveFragment exists.
     */
    private void NetRequestPauseLive() {
        Http http = new Http();
        List<HttpPair> params = new ArrayList<>();
        params.add(new HttpPair("liveid", m_liveinfo.liveid));
        http.get("http://" + HttpConstant.HOST_LIVING + "/live/pause", params, null);
    }

    /**
     * Counterpart of NetRequestPauseLive, sent from the resume branch of doForeground.
     */
    private void NetRequestResumeLive() {
        Http http = new Http();
        List<HttpPair> params = new ArrayList<>();
        params.add(new HttpPair("liveid", m_liveinfo.liveid));
        http.get("http://" + HttpConstant.HOST_LIVING + "/live/resume", params, null);
    }

    /**
     * Reads income_p from the wallet response, stores it as a string in m_liveinfo.balance and
     * pushes it to LiveFragment. A failure leaves the previous balance in place.
     */
    private void NetRequestGetUserPocketNew() {
        Http http = new Http();
        http.get(HttpConstant.WALLET.GetWallet, null, new HttpCallBack<WalletBean>(WalletBean.class) {
            @Override
            public void onSuccess(ResponseInfo<WalletBean> responseInfo) {
                WalletBean walletResult = responseInfo.result;
                // String.valueOf turns the numeric income into the decimal text that
                // EndLiveEnterSumView later parses with Long.valueOf.
                m_liveinfo.balance = String.valueOf(walletResult.account.income_p);
                if (m_living_frag != null && !TextUtils.isEmpty(m_liveinfo.balance)){
                    m_living_frag.SetIncomeMoney(m_liveinfo.balance);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {

            }
        });
    }

    /**
     * Posts /live/start. width and height come from mVideoConfig, so InitMediaSettings must
     * already have run; that holds because only recorder event 7, after BeginLiveRelay, triggers
     * this call. On success it records liveid and chains the cover and wallet requests. On failure
     * it ends the broadcast.
     */
    public void NetRequestUploadLiveInfo() {
        Http http = new Http();
        List<HttpPair> params = new ArrayList<>();
        params.add(new HttpPair("sn", m_liveinfo.sn));
        params.add(new HttpPair("content", m_str_content));
        params.add(new HttpPair("point", m_db_long + "," + m_db_lat));
        // The image is sent empty here; the cover is attached afterwards through /live/setCover,
        // once liveid is known.
        params.add(new HttpPair("image", ""));
        params.add(new HttpPair("network", HttpUtils.getNetWorkTypeToString(BaseApplication.getContext())));
        params.add(new HttpPair("width", String.valueOf(mVideoConfig.videoWidth)));
        params.add(new HttpPair("height", String.valueOf(mVideoConfig.videoHeight)));
        params.add(new HttpPair("province", Location.getLocationProvince()));
        params.add(new HttpPair("city", Location.getLocationCity()));
        params.add(new HttpPair("district", Location.getLocationDistrict()));
        params.add(new HttpPair("location", Location.getLocationLoc()));
        params.add(new HttpPair("position", m_b_locaton ? "Y" : "N"));
        // A topic of 0, which is the intent default, is left out of the request entirely.
        if (0 != m_n_tid){
            params.add(new HttpPair("tid", String.valueOf(m_n_tid)));
        }

        // The log text is built before the call so that both callbacks can append their result to
        // the same request description.
        final String requestStr = LogSave.createRequestLog("start开播接口", "http://" + HttpConstant.HOST_LIVING + "/live/start", params);

        // Beans.LiveInfo is parsed from the response, and its live.liveid becomes the id that
        // every later liveid request sends.
        http.post("http://" + HttpConstant.HOST_LIVING + "/live/start", params, new HttpCallBack<Beans.LiveInfo>(Beans.LiveInfo.class) {
            @Override
            public void onSuccess(ResponseInfo<Beans.LiveInfo> responseInfo) {
                PushHelper.writeLog(responseInfo.data, "livestart", true);
                LogSave.captureLog(LogSave.appendRequestResult(requestStr, 0, null));
                Beans.LiveInfo info_result = responseInfo.result;
                m_liveinfo.liveid = info_result.live.liveid;

                if (m_living_frag != null) {
                    m_living_frag.SetLiveID(m_liveinfo.liveid, m_liveinfo.sn);
                }
                // A local cover wins only when m_ud_cover names an existing file; it is uploaded
                // first, and setCover follows from the upload callback. Otherwise a non-empty
                // header URL is set directly as the cover with the avatar source.
                if (!TextUtils.isEmpty(m_ud_cover) && new File(m_ud_cover).isFile()) {
                    NetRequestUploadImg();
                } else if (!TextUtils.isEmpty(header_cover_url)) {
                    m_str_cover_url = header_cover_url;
                    NetUpdateCover(SOURCE_AVATAR);
                }
                NetRequestGetUserPocketNew();
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                LogSave.captureLog(LogSave.appendRequestResult(requestStr, errno, "开播接口失败,msg=" + msg));
                ToastUtils.showToast(LiveActivity.this, GetLiveStringFromID(R.string.live_activity_string7));
                EndLiveEnterSumView();
            }
        });
    }

    /**
     * Multipart upload of m_ud_cover under the field "file". Only a non-empty returned URL
     * triggers setCover; a failure leaves the cover unset.
     */
    public void NetRequestUploadImg() {
        Http http = new Http();
        List<HttpPair> params = new ArrayList<>();
        params.add(new HttpPair("uploadid", "live"));
        http.upload(HttpConstant.Other.UploadImage, params, "file",
                new File(m_ud_cover), new HttpCallBack<Beans.ImageUploadBean>(Beans.ImageUploadBean.class) {
                    @Override
                    public void onSuccess(ResponseInfo<Beans.ImageUploadBean> responseInfo) {
                        Beans.ImageUploadBean info_result = responseInfo.result;
                        // Overwrites any earlier cover URL, including a header URL, before
                        // setCover reads it.
                        m_str_cover_url = info_result.url;
                        if (!TextUtils.isEmpty(m_str_cover_url)) {
                            NetUpdateCover(SOURCE_SELFIE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg, int errno) {

                    }
                });
    }

    /**
     * Sends the current m_str_cover_url for the current liveid. The server's reply is not
     * inspected.
     */
    public void NetUpdateCover(String str_source) {
        Http http = new Http();
        List<HttpPair> params = new ArrayList<>();
        params.add(new HttpPair("liveid", m_liveinfo.liveid));
        params.add(new HttpPair("image", m_str_cover_url));
        params.add(new HttpPair("source", str_source));
        http.post("http://" + HttpConstant.HOST_LIVING + "/live/setCover", params, new HttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {

            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {

            }
        });
    }

    /**
     * n_time is the broadcast duration from LiveFragment, read before the fragment is
     * uninitialised. On success, praise and watch counts fill the finish view and the result is
     * handed to TaskManager task 8.
     */
    public void NetRequestStopLive(int n_time) {
        Http http = new Http();
        List<HttpPair> params = new ArrayList<>();
        params.add(new HttpPair("liveid", m_liveinfo.liveid));
        params.add(new HttpPair("duration", String.valueOf(n_time)));

        final String requestStr = LogSave.createRequestLog("stop开播接口", "http://" + HttpConstant.HOST_LIVING + "/live/stop", params);

        http.post("http://" + HttpConstant.HOST_LIVING + "/live/stop", params, new HttpCallBack<Beans.LiveStopBean>(Beans.LiveStopBean.class) {
            @Override
            public void onSuccess(ResponseInfo<Beans.LiveStopBean> responseInfo) {
                LogSave.captureLog(LogSave.appendRequestResult(requestStr, 0, null));
                Beans.LiveStopBean info_result = responseInfo.result;
                if (BuildConfig.DEBUG) {
                    ToastUtils.showToast(LiveActivity.this, "stop接口成功");
                }
                // m_finish_view exists only when the stop came through EndLiveEnterSumView; after
                // EndLiveEnterAdminFrag the counts are not displayed.
                if (m_finish_view != null) {
                    m_finish_view.setPrarses(String.valueOf(info_result.praises));
                    m_finish_view.setWatches(String.valueOf(info_result.watches));
                }
                // liveid is inserted without quotes, so liveid "123" yields {"roomid":123}.
                String extJson = "{\"roomid\":"+m_liveinfo.liveid+"}";
                TaskManager.getInstance().execTask(8, info_result,extJson);
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                LogSave.captureLog(LogSave.appendRequestResult(requestStr, errno, msg));
                if (BuildConfig.DEBUG) {
                    ToastUtils.showToast(LiveActivity.this, "stop接口失败");
                }
            }
        });
    }

    /**
     * Arms a one-frame snapshot. The next preview frame is decoded on a background task and handed
     * to LiveFragment.transCapture.
     */
    public void TakeOneShot() {
        m_b_take_one_shot = true;
    }

    /**
     * Does nothing while a camera is already held. If reading or applying the display orientation
     * throws, the camera is released, and StartCameraPreview then sees null and treats it as an
     * open failure.
     */
    private void IniCamera() {
        if (m_camera == null) {
            CameraHelper camera_helper = new CameraHelper();
            // -1 requests the library's default camera instead of a specific index.
            if (m_n_camera_id != -1)
                m_camera = camera_helper.openCamera(m_n_camera_id);
            else {
                m_camera = camera_helper.openDefaultCamera();
            }
            if (m_camera != null) {
                try {
                    // The same degree value later feeds InitMediaSettings, so it must be set
                    // before that method runs.
                    m_n_rotation_degree = CameraHelper.getCameraDisplayOrientation(this, m_n_camera_id);
                    m_camera.setDisplayOrientation(m_n_rotation_degree);
                } catch (Throwable e) {
                    UniniCamera();
                }
            }
        }
    }


    /**
     * Each step has its own try so that release still runs when stopPreview throws. Nulling the
     * field afterwards makes repeated calls do nothing.
     */
    private void UniniCamera() {
        if (m_camera != null) {
            try {
                m_camera.setPreviewCallback(null);
                m_camera.stopPreview();
            } catch (Throwable e) {
            }

            // release is required before another open of the same camera, for example in
            // OnClickSwitchInFragLive or after onStop.
            try {
                m_camera.release();
            } catch (Throwable e) {
            }

            m_camera = null;
        }
    }

    /**
     * Shared handler for recorder failure codes: a debug toast with both codes, a log line, a user
     * toast, then the summary view.
     */
    private void connectFail(final int eventCode, final int errorCode) {
        if (AppEnv.DEBUG) {
            ToastUtils.showCustomToast(this, "调试SDK eventCode：" + eventCode + ",errorCode:" + errorCode, false, false);
        }
        LogSave.captureLog("开播出错了,sn:" + (m_liveinfo != null ? m_liveinfo.sn : "") + ",调试SDK eventCode："+eventCode + ",errorCode:" + errorCode);
        ToastUtils.showToast(this, "网络可能出问题了");
        EndLiveEnterSumView();
    }



    /**
     * Creates the recorder only once while the field is null. BeginLiveRelay calls it again, and
     * it recreates the recorder only if UninitMyRecorder has cleared it.
     */
    private void InitMyRecorder() {
        if (m_video_recorder_new == null) {
            // mLiveCloudConfig is taken from this instance. Its sid keys every Stats call in the
            // activity.
            m_video_recorder_new = LiveCloudRecorder.staticCreate();
            // 设置日志文件的路径
            if (AppEnv.DEBUG) {
                m_video_recorder_new.setLogPath("/sdcard/chuanshu.txt");
            }

            mLiveCloudConfig = m_video_recorder_new.getConfig();
            // State events are copied into a Message and posted to m_handler, so toasts and
            // teardown run through handleMessage rather than inside the SDK callback.
            m_video_recorder_new.setCallBack(new RecorderCallBack() {

                @Override
                public void recorderState(int sessionId, int eventCode, int errorCode) {
                    Message msg = new Message();
                    msg.what = HANDLER_EVENT_VEDIO_CALLBACK;
                    msg.arg1 = eventCode;
                    msg.arg2 = errorCode;
                    msg.obj = sessionId;
                    m_handler.sendMessage(msg);
                }

                @Override
                public void snCallback(int sessionId, String sn) {
                }

            });

            // Frames normally pass through untouched. A frame is processed only when TakeOneShot
            // has armed the flag.
            m_video_recorder_new.setCloudPreviewCallback(new LiveCloudRecorder.CloudPreviewCallback() {

                @Override
                public void onPreviewFrame(byte[] data, int width, int height) {
                    // The flag is cleared first, so later frames skip this block until TakeOneShot
                    // is called again.
                    if (m_b_take_one_shot) {
                        m_b_take_one_shot = false;
                        // The background task receives its own copy rather than the array passed
                        // to the callback.
                        byte[] new_data = new byte[data.length];
                        System.arraycopy(data, 0, new_data, 0, data.length);
                        if (data != null) {
                            // StartCameraPreview sets NV21 as the preview format, so LocalSaveYUV
                            // normally takes its NV21 decode path.
                            Camera.Parameters parameters = m_camera.getParameters();
                            int imageFormat = parameters.getPreviewFormat();
                            int rotation = m_camera_helper.getVideoOrientation(m_n_camera_id);
                            String str_path = GetShotCoverPath();
                            InternetTask task = new InternetTask(LiveActivity.this);
                            // b_clip is false and b_trans is true, so the bitmap goes to
                            // LiveFragment and str_path is not written on this path.
                            task.execut_task(new LocalSaveYUV(new_data, imageFormat, width, height, rotation, str_path, false, true, IsUseFrontCamera()));
                        }
                    }
                }
            });
        }
    }

    /**
     * Fixed file name, so each saved cover replaces the previous one.
     */
    public String GetShotCoverPath() {
        return FileUtils.getPictureFolder() + File.separator + "living_cover.jpg";
    }

    /**
     * Stops mixing, stops and releases the recorder, then nulls it. A second call does nothing. It
     * is called from both end paths and from onDestroy.
     */
    private void UninitMyRecorder() {
        if (m_video_recorder_new != null) {
            // Background-music mixing is stopped before stop and release.
            m_video_recorder_new.stopPlayAudio();//结束混音
            m_video_recorder_new.stop();
            m_video_recorder_new.release();
            m_video_recorder_new = null;
        }
    }

    /**
     * Reuses one MediaSettings object. It reads mVideoConfig and m_n_rotation_degree, so
     * initCameraSizeFitPreviewSize and IniCamera must run first, as every caller here arranges.
     */
    void InitMediaSettings() {
        if (m_media_setting == null) {
            m_media_setting = new MediaSettings();
        }
        m_media_setting.setAnnexB(0);
        // The flag is forced off here. The recorder reports the resulting choice through
        // getUseHwEncoderPriorly, which the next branch tests.
        isHardwareEncode = false;
        m_media_setting.setUseHwEncoderPriorly(isHardwareEncode);
        m_media_setting.setIDRInterval(30);


        // Both branches set codec size from the encoded size; only the hardware branch pads it to
        // 32-pixel alignment first.
        if (m_media_setting.getUseHwEncoderPriorly() == 1) {
            // 硬件编码需要宽高对齐32的倍数
            mVideoConfig.videoWidth = VideoConfig.align32Pixels(mVideoConfig.videoWidth);
            mVideoConfig.videoHeight = VideoConfig.align32Pixels(mVideoConfig.videoHeight);

            m_media_setting.setCodecWidth(mVideoConfig.videoWidth);
            m_media_setting.setCodecHeight(mVideoConfig.videoHeight);
        } else {
            m_media_setting.setCodecWidth(mVideoConfig.videoWidth);
            m_media_setting.setCodecHeight(mVideoConfig.videoHeight);
        }

        // setSupportBeauty reports whether the beauty path is active. That choice decides whether
        // the source is described as the encoded size with no rotation, or as the raw camera size
        // with rotation.
        boolean beautySupported = LiveCloudRecorder.setSupportBeauty(isSupportBeauty);
        if (beautySupported) {
            m_media_setting.setInputVideoFormat(4097);
            m_media_setting.setSourceWidth(mVideoConfig.videoWidth);
            m_media_setting.setSourceHeight(mVideoConfig.videoHeight);
            m_media_setting.setRotate(0);
        } else {

            // Without beauty the source is the full camera preview, for example 1280x720, while
            // the codec size stays the encoded size, for example 360x640.
            m_media_setting.setInputVideoFormat(4096);
            // 设置采集源宽高
            m_media_setting.setSourceWidth(mVideoConfig.width);
            m_media_setting.setSourceHeight(mVideoConfig.height);
            // 设置横竖屏
            int rotate = m_n_rotation_degree;

            // Front cameras get an extra half turn: a display orientation of 90 becomes
            // (90+180)%360 = 270.
            if (m_camera_helper != null && m_camera_helper.isFrontCamera(m_n_camera_id)) {
                rotate = (m_n_rotation_degree + 180) % 360;
            }
            m_media_setting.setRotate(rotate);
        }


        // 设置裁剪模式
        m_media_setting.setCropMode(0);
        // 设置视频码率，超出范围时使用默认值
        int n_avg_bitrate_ctrl = PreferenceManager.getMediaSettingAvgBitrate();
        int n_peek_bitrate_ctrl = PreferenceManager.getMediaSettingMaxBitrate();
        // An average bitrate outside (200K, 1024K] bits falls back to 500*1024 = 512000. For
        // example, a stored 0 or 2000000 becomes 512000.
        if (n_avg_bitrate_ctrl <= 200 * 1024 || n_avg_bitrate_ctrl > 1024 * 1024) {
            n_avg_bitrate_ctrl = 500 * 1024;
        }
        // A peak bitrate outside (200K, 1200K] bits falls back to 550*1024 = 563200.
        if (n_peek_bitrate_ctrl <= 200 * 1024 || n_peek_bitrate_ctrl > 1200 * 1024) {
            n_peek_bitrate_ctrl = 550 * 1024;
        }
        m_media_setting.setAvgBitrate(n_avg_bitrate_ctrl);
        m_media_setting.setPeekBitrate(n_peek_bitrate_ctrl);
        // 设置帧率
        m_media_setting.setFps(15);


        m_media_setting.setInputAudioFormat(4096);
        // 设置音频编码方式
        if (m_liveinfo.sn.startsWith("_LC")){
            m_media_setting.setOutputAudioFormat(0);
        }else{
            m_media_setting.setOutputAudioFormat(1);
        }

        // 设置音频采样频率
        m_media_setting.setSampleRate(16000);
        // 设置音频编码码率
        m_media_setting.setTargetBitrate(32000);
        // 设置采集声道
        m_media_setting.setChannelConfig(1);
        // 设置采样深度
        m_media_setting.setSampleDepth(16);

        // Automatic bitrate adjustment is turned off on every settings pass.
        if (m_video_recorder_new != null) {
            m_video_recorder_new.setAutoAdjustState(0);
        }

        // 设置界面方向和前置摄像头标志
        if (m_camera_helper != null) {
            // The activity rotation and front-camera flag are recomputed from the current camera
            // id each pass, so a camera switch is reflected here.
            m_media_setting.setActvityRotate(CameraHelper.getCameraDisplayOrientation(this, m_n_camera_id));
            m_media_setting.setFrontCamera(m_camera_helper.isFrontCamera(m_n_camera_id));
        }

    }

    /**
     * Registers receivers, sets window flags, reads the launch extras and creates the recorder. It
     * does not open the camera; that waits for doForeground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogSave.captureLog("=================onCreate======================");
        LogSave.captureLog("uid:" + UserUtils.getUserId());
        // One filter is shared by both receivers, so each receives phone-state, outgoing-call,
        // screen-on, screen-off and user-present broadcasts.
        IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");//来电
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);//去电
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(m_phone_receiver, filter);
        registerReceiver(m_screen_receiver, filter);
        GiftCaptureUtil.clearAllCaptureFiles(this);

        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_living);
        EventBusManager.register(this);
        // Requests three cloud-control values. They arrive later as ControlDBInfo events in
        // onEventMainThread, which is why the event bus is registered just above.
        ControlManager.getInstance().getConfig(IControlManager.STR_HARDWARE_ENCODE, IControlManager.STR_ADJUST_DATARATE, IControlManager.STR_BACKGROUND_MUSIC);
        m_rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        mVideoConfig = new VideoConfig();
        m_camera_helper = new CameraHelper();
        // Screen metrics used later by GetPreviewSize.
        m_dm = getResources().getDisplayMetrics();
        m_texture_view = (TextureView) findViewById(R.id.texture_view);
        // After this, the first onSurfaceTextureAvailable can start the camera through
        // doForeground.
        m_texture_view.setSurfaceTextureListener(this);

        // Absent string extras leave these fields null. TextUtils.isEmpty checks in the
        // start-success callback cover the two cover fields.
        m_ud_cover = getIntent().getStringExtra("cover");
        m_str_content = getIntent().getStringExtra("CONTENTS");
        m_b_share = getIntent().getBooleanExtra("IS_CAN_SHARE", false);
        m_b_locaton = getIntent().getBooleanExtra("IS_CAN_LOCATION", false);
        m_db_lat = Location.getLatitude();
        m_db_long = Location.getLongtitude();

        header_cover_url = getIntent().getStringExtra("header_url");
        m_n_tid = getIntent().getIntExtra("TID", 0);
        String str_loc = getIntent().getStringExtra("LOC");
        // A missing or empty "LOC" extra falls back to a string resource.
        if (TextUtils.isEmpty(str_loc)) {
            str_loc = GetLiveStringFromID(R.string.live_activity_string2);
        }

        String str_sn = getIntent().getStringExtra("SN");
        // Defaults to -1 when the extra is absent.
        m_n_session_id = getIntent().getIntExtra("SESSION_ID", -1);

        m_str_share_content = getIntent().getStringExtra("SHARE_CONTENT");
        m_str_share_url = getIntent().getStringExtra("SHARE_URL");

        m_liveinfo.location = str_loc;
        m_liveinfo.sn = str_sn;
        LogSave.captureLog("sn:" + str_sn);
        // Applied only on the first doForeground pass, where it selects the front camera id.
        m_b_camera_init_front = getIntent().getBooleanExtra("IS_FRONT_CAMERA", false);
        overridePendingTransition(R.anim.push_up_in, R.anim.fake_animation);
        // Created here so that mLiveCloudConfig exists for the Stats calls in onStart and onStop.
        InitMyRecorder();

    }

    private String GetLiveStringFromID(int n_id) {
        return getResources().getString(n_id);
    }


    /**
     * Reports a return to the foreground (except the first time), clears the phone-call flag,
     * hides the soft keyboard after 100 ms, and then runs doForeground.
     */
    @Override
    protected void onStart() {
        LogSave.captureLog("onStart");
        // The first start is a launch, not a return from background, so it is not reported.
        if (isFirstOpen) {
            isFirstOpen = false;
        } else {
            if (mLiveCloudConfig != null) {
                Stats.userForeground(mLiveCloudConfig.getSid());
            }
        }
        // Reset on each start; PhoneStatReceiver sets it again on any broadcast it receives.
        m_b_phone_call = false;
        LivingLog.e("phone", "onStart()");
        super.onStart();
        // Delayed through m_handler so it runs after the window is shown. Any exception, such as a
        // missing token, is swallowed.
        m_handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (m_rl_main != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(m_rl_main.getApplicationWindowToken(), 0);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }, 100);

        // On a later start this resumes the broadcast, because m_b_surface_available_once is
        // already true.
        doForeground();

    }

    /**
     * Reports backgrounding unless the user has confirmed quitting. While LiveFragment exists it
     * releases the camera, tells the server to pause and pauses the recorder.
     */
    @Override
    protected void onStop() {
        LivingLog.e("phone", "onStop");
        super.onStop();
        LogSave.captureLog("onStop");
        // isClose is true after the quit confirmation, so a deliberate close is not reported as
        // going to the background.
        if (!isClose) {
            if (mLiveCloudConfig != null) {
                Stats.userBackground(mLiveCloudConfig.getSid());
            }
        }
        // A non-null LiveFragment marks a running broadcast. Before BeginLiveRelay or after an end
        // path, nothing is paused.
        if (m_living_frag != null) {
            UniniCamera();
            NetRequestPauseLive();
            if (m_video_recorder_new != null) {
                m_video_recorder_new.pauseRecorder();
            }
        }

    }

    /**
     * Unregisters both receivers, then releases the recorder and the camera even if no end path
     * ran.
     */
    @Override
    protected void onDestroy() {
        LivingLog.e("phone", "onDestroy");
        super.onDestroy();
        unregisterReceiver(m_phone_receiver);
        unregisterReceiver(m_screen_receiver);
        // Set before the releases so that LocalSaveYUV callbacks arriving later can read it.
        m_b_destroy = true;
        UninitMyRecorder();
        UniniCamera();
        EventBusManager.unregister(this);
        LogSave.captureLog("=================onDestroy======================");
    }

    @Override
    protected void onPause() {
        LivingLog.e("phone", "onpause");
        super.onPause();
        LogSave.captureLog("onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogSave.captureLog("onResume");
    }

    /**
     * Without LiveFragment (before start or after an end path) back finishes with code 1. During a
     * broadcast it removes the finish overlay if present, and otherwise asks for confirmation.
     */
    @Override
    public void onBackPressed() {
        // Reset here because an earlier path may have stored a different result code.
        if (m_living_frag == null) {
            m_n_result_code = LIVING_ACTIVITY_RESULT_CODE_FINISH_WITHOUTERR_FINISH_PREPARE;
            Finish();
        } else {
            // Removing the overlay consumes this back press without finishing.
            if (m_finish_view != null) {
                m_rl_main.removeView(m_finish_view);
                m_finish_view = null;
            } else {
                showConfirmQuit();
            }
        }
    }

    /**
     * Zoom keys step the camera zoom and consume the event; all other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ZOOM_IN:
                changeValue(0);
                break;
            case KeyEvent.KEYCODE_ZOOM_OUT:
                changeValue(1);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Moves zoom one step up (0) or down (1), clamped to [0, getMaxZoom()]. At max 30, zooming in
     * stays at 30. Any other value reapplies the current zoom unchanged.
     */
    public void changeValue(int value) {
        if (m_camera != null && m_camera.getParameters().isZoomSupported()) {
            int i = m_camera.getParameters().getZoom();
            switch (value) {
                case 0: // 放大
                    i++;
                    // The clamp keeps setZoom inside the range the camera reports.
                    if (i > m_camera.getParameters().getMaxZoom()) {
                        i = m_camera.getParameters().getMaxZoom();
                    }
                    break;
                case 1: // 缩小
                    i--;
                    if (i < 0) {
                        i = 0;
                    }
                    break;
                default:
                    break;
            }
            // Fresh parameters are fetched for the write, then committed with setParameters.
            Camera.Parameters param = m_camera.getParameters();
            param.setZoom(i);
            m_camera.setParameters(param);
        }
    }

    public boolean HasFrontCamera() {
        return m_camera_helper.hasFrontCamera();
    }

    /**
     * Only the first surface triggers doForeground. A later surface only replaces the stored
     * reference, which the next StartCameraPreview binds.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LivingLog.e("phone", "onSurfaceTextureAvailable()");
        // Null means no surface has been seen yet, or the last one was destroyed.
        if (m_available_surface_texture == null) {
            m_available_surface_texture = surface;
            doForeground();
        } else {
            m_available_surface_texture = surface;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LivingLog.e("phone", "onSurfaceTextureSizeChanged()");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LivingLog.e("phone", "onSurfaceTextureDestroyed()");
        // Cleared so that a later onSurfaceTextureAvailable counts as a first surface again and
        // calls doForeground.
        m_available_surface_texture = null;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void doBackground() {
    }

    /**
     * Does nothing once isLiveEnd is set. The first pass opens the preview and begins the
     * broadcast. Later passes rebuild the preview and settings, rebind the camera released in
     * onStop, and resume the server and recorder.
     */
    public void doForeground() {
        // Set by EndLiveEnterSumView, so a screen-off or a failure stops any later restart of the
        // camera.
        if (!isLiveEnd) {
            // The flag is set before the preview attempt, so a failed first start is not retried
            // as a first start.
            if (!m_b_surface_available_once) {
                m_b_surface_available_once = true;
                // Front-camera selection happens only on the first pass. Later passes keep
                // whatever camera id is current.
                if (m_b_camera_init_front) {
                    m_n_camera_id = m_camera_helper.getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
                }
                // BeginLiveRelay runs only when the preview actually started. A camera open
                // failure has already called Finish.
                if (StartCameraPreview()) {
                    BeginLiveRelay();
                }
            } else {
                // onStop released the camera, so a new Camera object is opened here and must be
                // handed to the recorder again.
                StartCameraPreview();
                initCameraSizeFitPreviewSize();
                InitMediaSettings();
                if (m_video_recorder_new != null) {
                    // setInput is called again with the new camera and the rebuilt settings before
                    // resumeRecorder.
                    m_video_recorder_new.setInput(this, inputVideoType, m_camera, m_media_setting);
                }
                NetRequestResumeLive();
                if (m_video_recorder_new != null) {
                    m_video_recorder_new.resumeRecorder();
                    // Mute is reapplied after resuming because m_b_mute holds the user's last
                    // toggle.
                    if (m_b_mute && m_video_recorder_new != null) {
                        m_video_recorder_new.setMute(true);
                    }
                }
            }
        }
    }

    /**
     * Adds LiveFragment, makes sure a recorder exists, computes sizes and settings, binds the
     * camera and starts recording. The recorder's later event 7 leads to the /live/start request.
     */
    public void BeginLiveRelay() {
        if (AppEnv.DEBUG) {
            ToastUtils.showCustomToast(LiveActivity.this, "开始直播", false, false);
        }
        LivingLog.e("phone", "beginLiveReplay");
        // The fragment is created before the recorder starts, so calls from handleMessage and the
        // HTTP callbacks find it non-null.
        m_living_frag = LiveFragment.newInstance();
        m_living_frag.SetUseNormalActivity(this);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.rl_main, m_living_frag)
                .commitAllowingStateLoss();
        // Recreates the recorder if an earlier teardown released it.
        InitMyRecorder();
        if (m_video_recorder_new != null) {
            initCameraSizeFitPreviewSize();
            InitMediaSettings();
            m_video_recorder_new.setInput(this, inputVideoType, m_camera, m_media_setting);
            if (mLiveCloudConfig != null) {
                Stats.pubOpen(mLiveCloudConfig.getSid());
            }
            m_video_recorder_new.start();

            // Passes the status bar height to the fragment only on the path where the recorder
            // exists.
            m_living_frag.setStatusHeight(getStatusHeight());
        }
    }

    /**
     * Sets the result before finishing so the caller receives m_n_result_code, then plays the
     * slide-out animation.
     */
    private void Finish() {
        // Result code set by the path that led here: -1, 1 or 2.
        setResult(m_n_result_code);
        finish();
        overridePendingTransition(0, R.anim.push_up_out);
    }

    /**
     * Chooses the camera preview size (width, height) and the encoded size (videoWidth,
     * videoHeight) from m_sizes_for_camera. It returns 0 only when no sizes are cached, and 1 in
     * every other case.
     */
    private int initCameraSizeFitPreviewSize() {
        int n_ret = 1;
        Camera.Size size_ret = null;
        // StartCameraPreview checks this 0 return and skips configuring the preview.
        if (m_sizes_for_camera == null || m_sizes_for_camera.size() == 0) {
            n_ret = 0;
            return n_ret;
        }
        for (int i = 0; i < m_sizes_for_camera.size(); i++) {
            Camera.Size size = m_sizes_for_camera.get(i);
            // First choice: an exact 1280x720 preview, encoded portrait at 360x640.
            if (size.width == 1280 && size.height == 720) {
                mVideoConfig.width = 1280;
                mVideoConfig.height = 720;
                mVideoConfig.videoWidth = 360;
                mVideoConfig.videoHeight = 640;
                return n_ret;
            }
        }

        for (int i = 0; i < m_sizes_for_camera.size(); i++) {
            Camera.Size size = m_sizes_for_camera.get(i);
            //求16比9
            if (size.width * 720 == size.height * 1280) {
                if (size_ret == null) {
                    size_ret = size;
                } else {
                    // Among 16:9 sizes the widest wins, and it is still encoded at 360x640.
                    if (size.width > size_ret.width) {
                        size_ret = size;
                    }
                }
            }
        }
        if (size_ret != null) {
            mVideoConfig.width = size_ret.width;
            mVideoConfig.height = size_ret.height;
            mVideoConfig.videoWidth = 360;
            mVideoConfig.videoHeight = 640;
            return n_ret;
        }

        // 求最小的640
        for (int i = 0; i < m_sizes_for_camera.size(); i++) {
            Camera.Size size = m_sizes_for_camera.get(i);
            // Third choice: the first size at least 640 wide and at most 640 tall. Its dimensions
            // are swapped for the encoded size, so 640x480 encodes as 480x640.
            if (size.width >= 640 && size.height <= 640) {
                mVideoConfig.width = size.width;
                mVideoConfig.height = size.height;
                mVideoConfig.videoWidth = size.height;
                mVideoConfig.videoHeight = size.width;
                return n_ret;
            }
        }
        // Last resort: the first listed size, used unchanged for both preview and encoding.
        if (size_ret == null) {
            Camera.Size size_temp = m_sizes_for_camera.get(0);
            mVideoConfig.width = size_temp.width;
            mVideoConfig.height = size_temp.height;
            mVideoConfig.videoWidth = size_temp.width;
            mVideoConfig.videoHeight = size_temp.height;
        }
        return n_ret;
    }

    /**
     * Opens the camera, fills the size cache, applies focus, size and NV21 format, binds the
     * surface texture and starts the preview, then resizes the TextureView. It returns true only
     * when startPreview succeeded.
     */
    private boolean StartCameraPreview() {
        boolean b_ret = false;
        IniCamera();

        // An open failure finishes the activity with result -1 right away. The caller only sees
        // false.
        if (m_camera == null) {
            ToastUtils.showToast(LiveActivity.this, GetLiveStringFromID(R.string.live_activity_string4));
            m_n_result_code = LIVING_ACTIVITY_RESULT_CODE_FINISH_WITHERR_CAMERA;
            Finish();
        } else {
            Camera.Parameters parameters = m_camera.getParameters();

            // Sizes are read once per camera; OnClickSwitchInFragLive clears the cache to force a
            // fresh read.
            if (m_sizes_for_camera == null || m_sizes_for_camera.size() == 0) {
                List<Camera.Size> list_sizes = parameters.getSupportedPreviewSizes();
                if (list_sizes == null) {
                    return b_ret;
                }
                m_sizes_for_camera = new ArrayList<Camera.Size>();
                for (Camera.Size size : list_sizes) {
                    m_sizes_for_camera.add(size);
                }
                if (m_sizes_for_camera.size() == 0) {
                    return b_ret;
                }
            }

            // Picks the preview size here because the next lines apply mVideoConfig.width and
            // height to the camera.
            int nFlag = initCameraSizeFitPreviewSize();
            if (nFlag != 0) {
                // setCameraFocusMode commits its own setParameters. The same parameters object is
                // then changed and committed again below.
                setCameraFocusMode(m_camera, parameters);
                parameters.setPreviewSize(mVideoConfig.width, mVideoConfig.height);
                parameters.setPreviewFormat(ImageFormat.NV21);
                m_camera.setParameters(parameters);
                // Binding the texture or starting the preview can throw. The camera is then
                // released and nulled, so the next IniCamera opens a fresh one.
                try {
                    m_camera.setPreviewTexture(m_available_surface_texture);
                    m_camera.startPreview();
                } catch (Throwable e) {
                    // The camera is released directly rather than through UniniCamera, and the
                    // field is nulled so that UniniCamera will skip it later.
                    m_camera.release();
                    m_camera = null;
                    e.printStackTrace();
                    return b_ret;
                }
                b_ret = true;
                // The view is sized from the chosen preview size so that the preview fills the
                // screen.
                PreviewSize ps_for_view_to_display = GetPreviewSize();
                // The layout is forced to portrait: the shorter side becomes the width and the
                // longer side the height.
                RelativeLayout.LayoutParams rl_preview = new RelativeLayout.LayoutParams(Math.min(ps_for_view_to_display.width, ps_for_view_to_display.height), Math.max(ps_for_view_to_display.width, ps_for_view_to_display.height));

                m_texture_view.setLayoutParams(rl_preview);
            }
        }

        return b_ret;
    }

    /**
     * Chooses a focus mode in order: auto on the bAutoFocus devices, then continuous video, then
     * infinity. It returns true only when a mode was applied.
     */
    private boolean setCameraFocusMode(Camera camera, Camera.Parameters parameters) {
        boolean result = false;
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            String mode = null;
            // FOCUS_MODE_AUTO is chosen only when the device is in the bAutoFocus list and the
            // camera supports the mode.
            if (bAutoFocus && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                mode = Camera.Parameters.FOCUS_MODE_AUTO;
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                mode = Camera.Parameters.FOCUS_MODE_INFINITY;
            }
            // Saved so that a rejected setParameters can restore the mode in the parameters
            // object, which the caller commits again afterwards.
            String oldMode = parameters.getFocusMode();
            try {
                if (!TextUtils.isEmpty(mode)) {
                    parameters.setFocusMode(mode);
                    camera.setParameters(parameters);
                    result = true;
                }
            } catch (Exception t) {
                // If setParameters throws, result stays false and the old mode is written back
                // into the parameters object.
                parameters.setFocusMode(oldMode);
            }
        }
        return result;
    }

    DisplayMetrics m_dm;

    /**
     * Scales the landscape preview size so that it covers the screen area below the status bar.
     * StartCameraPreview then orders the result as portrait.
     */
    private PreviewSize GetPreviewSize() {
        PreviewSize ps = new PreviewSize();

        // The available height excludes the status bar.
        ps.height = m_dm.heightPixels - GlobalFunctions.getStatusBarHeight(this);

        ps.width = m_dm.widthPixels;
        // Takes the larger ratio so that both sides cover the area. For a 1080x1860 area and
        // 1280x720 preview, 1080/720 = 1.5 beats 1860/1280 ≈ 1.45.
        float max_ratio = Math.max((float) ps.width / Math.min(mVideoConfig.width, mVideoConfig.height), (float) ps.height / Math.max(mVideoConfig.width, mVideoConfig.height));
        // A ratio below 1 means the preview is larger than the area on both axes; that branch
        // scales the area size up by the inverse ratio instead.
        if (max_ratio < 1.0f) {
            max_ratio = Math.max((float) Math.min(mVideoConfig.width, mVideoConfig.height) / ps.width, (float) Math.max(mVideoConfig.width, mVideoConfig.height) / ps.height);
            ps.width *= max_ratio;
            ps.height *= max_ratio;
        } else {
            // Continuing the example: 1280*1.5 = 1920 by 720*1.5 = 1080, which becomes a 1080x1920
            // layout that overflows the 1860-pixel height.
            ps.width = (int) (mVideoConfig.width * max_ratio);
            ps.height = (int) (mVideoConfig.height * max_ratio);
        }


        return ps;
    }

    /**
     * Records a statistics event, then sets torch mode. Parameter errors are swallowed, so the
     * flash button state may not match the hardware.
     */
    private void TurnOnFlash() {
        EventAgentWrapper.onEvent(BaseApplication.getContext(),
                "record_lighting_click");
        if (m_camera != null) {
            try {
                Camera.Parameters parameters = m_camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                m_camera.setParameters(parameters);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Used by the flash toggle and by both end paths before the preview is stopped.
     */
    private void TurnOffFlash() {
        if (m_camera != null) {
            try {
                Camera.Parameters parameters = m_camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                m_camera.setParameters(parameters);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Writes one raw frame to "debug.yuv" in the app directory.
     */
    private void DebugYUV(byte[] data) {
        String str_path = GlobalFunctions.GetAppDir(this);
        str_path += "debug.yuv";
        GlobalFunctions.SaveDataToFile(data, str_path);
    }

    /**
     * Converts an NV21 frame into packed ARGB ints. The Y plane of width*height bytes is followed
     * by interleaved V,U bytes, one pair for each 2x2 block of pixels. Both width and height are
     * expected to be even.
     */
    public static void decodeYUV420SP(int[] rgba, byte[] yuv420sp, int width, int height) {

        final int frameSize = width * height;
        for (int j = 0, yp = 0; j < height; j++) {
            // Two luma rows share one chroma row, so row j reads chroma starting at frameSize +
            // (j/2)*width.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;

            for (int i = 0; i < width; i++, yp++) {
                // Luma is offset by 16 and floored at 0.
                int y = (0xff & yuv420sp[yp]) - 16;
                if (y < 0)
                    y = 0;
                // Chroma is read only on even columns, and the pair is reused by the next pixel;
                // uvp advances by two bytes per pixel pair.
                if ((i & 1) == 0) {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }

                // Coefficients are scaled by 1024. With y = 219 and no chroma, 1192*219 = 261048,
                // which shifts down to 254 per channel.
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                // The clamp to 262143 (2^18-1) keeps each channel at 18 bits, which is 8 bits
                // after dropping the 10 fractional bits.
                r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
                g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
                b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);

                // The shifts move bits 10..17 of each channel into the red, green and blue bytes,
                // with alpha fixed at 0xff.
                rgba[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);

            }
        }
    }

    /**
     * Background snapshot task: decodes YUV to RGB, builds a bitmap, rotates it and mirrors
     * front-camera frames, then hands the result to LiveFragment or saves it, clipped or not, to
     * m_str_save_path.
     */
    private class LocalSaveYUV implements InternetTask.ExecuteTaskInfo {
        byte[] m_data = null;
        int m_yuv_format;
        int m_w;
        int m_h;
        int m_rotation;
        String m_str_save_path;
        boolean m_b_clipp = false;
        boolean m_b_trans = true;
        boolean isFront = false;

        /**
         * w and h are the frame dimensions as delivered; rotation is applied later through the
         * Matrix.
         */
        public LocalSaveYUV(byte[] data, int yuv_format, int w, int h, int rotation, String str_path, boolean b_clip, boolean b_trans, boolean isFront) {
            m_data = data;
            m_yuv_format = yuv_format;
            m_w = w;
            m_h = h;
            m_rotation = rotation;
            m_str_save_path = str_path;
            m_b_clipp = b_clip;
            m_b_trans = b_trans;
            this.isFront = isFront;
        }

        /**
         * Returns 0 on every path. Failures are swallowed and simply produce no bitmap.
         */
        @Override
        public int SetOnExe(Activity context) {
            if (m_data != null) {
                Bitmap bmp = null;
                Bitmap nbmp = null;
                int[] rgbs = null;
                int w = m_w;
                int h = m_h;
                // NV21 and YV12 are decoded. Any other format returns without a bitmap.
                if (m_yuv_format == ImageFormat.NV21) {
                    try {
                        // A decode failure leaves rgbs null, so the createBitmap call below throws
                        // into the outer catch and nothing is produced.
                        rgbs = new int[w * h];
                        decodeYUV420SP(rgbs, m_data, w, h);
                    } catch (Throwable e) {
                    }
                } else if (m_yuv_format == ImageFormat.YV12) {
                    try {
                        // YV12 frames go through YuvToRGB instead of decodeYUV420SP.
                        rgbs = YuvToRGB.YV12ToRGB(m_data, w, h);
                    } catch (Throwable e) {
                    }
                } else {
                    // Unsupported formats stop here without creating a bitmap.
                    return 0;
                }

                try {

                    // The rotation is applied first and the horizontal flip second, both in post
                    // order.
                    Matrix m = new Matrix();
                    m.postRotate(m_rotation);
                    // Front-camera frames are also flipped horizontally after rotation.
                    if (isFront) {
                        m.postScale(-1, 1);
                    }
                    // The decoded pixels are packed into an RGB_565 bitmap of the original frame
                    // size.
                    bmp = Bitmap.createBitmap(rgbs, w, h, Bitmap.Config.RGB_565);
                    // Width and height describe the source region; the matrix rotates the output,
                    // so a 90° turn swaps its dimensions.
                    nbmp = Bitmap.createBitmap(bmp, 0, 0, w, h, m, true);
                    // m_b_trans chooses between handing the bitmap to the fragment and writing it
                    // to a file.
                    if (m_b_trans) {
                        transToFragment(nbmp);
                    } else {
                        if (m_b_clipp) {
                            nbmp = GetClippedCover(nbmp);
                        }
                        GlobalFunctions.savePic(nbmp, m_str_save_path);
                    }
                } catch (Throwable t) {
                }
            }
            return 0;
        }

        @Override
        public void SetOnFinish(int result, Activity context) {

            if (m_b_destroy) {
            }
        }

        @Override
        public void SetProgress(int npos, Activity context) {

            if (m_b_destroy) {
            }
        }
    }

    /**
     * Drops the snapshot when LiveFragment has already been removed, for example after the
     * broadcast ended.
     */
    private void transToFragment(Bitmap screenshot) {
        if (m_living_frag != null) {
            m_living_frag.transCapture(screenshot);
        }
    }

    /**
     * Center-crops a bitmap to a 16:9 landscape region. It returns null for null input or when
     * createBitmap throws.
     */
    private Bitmap GetClippedCover(Bitmap bm_src) {
        Bitmap bm_ret = null;
        if (bm_src == null) {
            return bm_ret;
        }
        int n_src_w = 0;
        int n_src_h = 0;
        int n_w = 0;
        int n_h = 0;

        int n_width = bm_src.getWidth();
        int n_height = bm_src.getHeight();

        // f_dest 0.5625 is 9/16, the target height-to-width ratio.
        float f_src = (float) n_height / (float) n_width;
        float f_dest = 0.5625f;

        try {
            // A source that is taller than 16:9 keeps its full width and crops the height.
            if (Float.compare(f_src, f_dest) >= 0) {
                // h截
                n_src_w = n_width;
                // For 720x1280, the crop is 720 by 720*9/16 = 405, offset (1280-405)/2 = 437 from
                // the top.
                n_src_h = n_width * 9 / 16;
                n_w = 0;
                n_h = (n_height - n_src_h) / 2;
            } else {
                // w截
                n_src_h = n_height;
                // For a wide 1000x400 source, the crop width is 400*16/9 = 711, offset
                // (1000-711)/2 = 144 from the left.
                n_src_w = n_height * 16 / 9;
                n_h = 0;
                n_w = (n_width - n_src_w) / 2;

            }
            // Integer division can round offsets down, which shifts the crop by at most one pixel.
            bm_ret = Bitmap.createBitmap(bm_src, n_w, n_h, n_src_w, n_src_h);
        } catch (Throwable t) {
        }

        return bm_ret;
    }

    public void onClickMeiyan(final int n_value) {
    }

    public void onSeekFilter(float progress) {

    }

    /**
     * Rebuilds MediaSettings from the current mVideoConfig and rebinds the camera without
     * recomputing the preview size.
     */
    public void resetPublishSetting() {
        InitMediaSettings();
        if (m_video_recorder_new != null)
            m_video_recorder_new.setInput(this, inputVideoType, m_camera,
                    m_media_setting);

    }
	
	
	/*
	 * Fragment
	 */

    public void OnClickSwitchInFragLive(Button btn_flash) {

        // btn_flash is the flash button: it is hidden after switching to the front camera and
        // shown for the back camera.
        if (btn_flash != null) {
            if (!HasFrontCamera()) {
                ToastUtils.showToast(LiveActivity.this, "没有前置摄像头");
            } else {

                // The current camera must be released before the other one is opened.
                UniniCamera();
                // Any id other than the back camera's, including the front camera's, switches to
                // the back camera.
                if (m_n_camera_id == m_camera_helper
                        .getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)) {
                    // 切换到前置摄像头
                    m_n_camera_id = m_camera_helper
                            .getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
                } else {
                    m_n_camera_id = m_camera_helper
                            .getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
                }
                // 切换摄像头后重新获取预览尺寸
                m_sizes_for_camera = null;
                // Restarts the preview with the new camera id and a fresh size cache.
                StartCameraPreview();
                // The front camera has no flash button in this UI.
                if (m_camera_helper.isFrontCamera(m_n_camera_id)) {
                    btn_flash.setVisibility(View.GONE);
                } else {
                    btn_flash.setVisibility(View.VISIBLE);
                }
                // The size and settings are recomputed so that rotation and the front-camera flag
                // match the new camera before setInput.
                initCameraSizeFitPreviewSize();
                InitMediaSettings();

                // setInput hands the newly opened Camera object to the recorder, replacing the
                // released one.
                if (m_video_recorder_new != null) {
                    m_video_recorder_new.setInput(this, inputVideoType,
                            m_camera, m_media_setting);
                }
            }
        }
    }

    /**
     * Toggles the torch and the button icon. m_b_flash_on_off holds the intended state whether or
     * not the camera accepted it.
     */
    public void OnClickFlashInFragLive(Button btn) {

        if (btn != null) {
            // The current flag value decides the direction: true means the torch is on, so this
            // press turns it off.
            if (m_b_flash_on_off) {

                btn.setBackgroundResource(R.drawable.btn_live_flash_top_selector);
                TurnOffFlash();
            } else {
                btn.setBackgroundResource(R.drawable.btn_live_flash_top_op_selector);
                TurnOnFlash();
            }

            // The flag flips after the action, whatever the outcome.
            m_b_flash_on_off = !m_b_flash_on_off;
        }
    }

    /**
     * Toggles recorder mute and the button icon. doForeground reapplies the mute after a resume.
     */
    public void OnClickMuteInFragLive(Button btn) {

        if (btn != null) {
            if (m_b_mute) {

                btn.setBackgroundResource(R.drawable.btn_live_mute_new_selector);
                if (m_video_recorder_new != null) {
                    m_video_recorder_new.setMute(false);
                }
            } else {
                btn.setBackgroundResource(R.drawable.btn_live_mute_op_new_selector);
                if (m_video_recorder_new != null) {
                    m_video_recorder_new.setMute(true);
                }
            }

            // Kept in step with the recorder so that doForeground can restore it.
            m_b_mute = !m_b_mute;
        }
    }

    /**
     * True while background music is paused. handleMessage clears it when mixing starts.
     */
    private boolean musicPause = false;
    /**
     * Captured on the first music-button tap so that handleMessage can update it.
     */
    private Button musicPlay;
    /**
     * Set by EndLiveEnterSumView, and read by doForeground to block any restart.
     */
    private boolean isLiveEnd = false;

    /**
     * Toggles pause on the recorder's background audio. Expects m_video_recorder_new to be
     * non-null, which holds between onCreate and the end of the broadcast.
     */
    public void OnClickMusicFragLiveControl(Button btn) {
        musicPlay = btn;
        // musicPause true means the music is paused, so this tap resumes it.
        if (musicPause) {
            musicPause = false;
            m_video_recorder_new.pausePlayAudio(false);
            btn.setBackgroundResource(R.drawable.btn_live_music_pause_selector);
        } else {
            musicPause = true;
            m_video_recorder_new.pausePlayAudio(true);
            btn.setBackgroundResource(R.drawable.btn_live_music_play_selector);

        }
    }

    /**
     * Reports whether the current camera id is the front camera. The preview callback passes this
     * to LocalSaveYUV for mirroring.
     */
    public boolean IsUseFrontCamera() {
        return m_camera_helper.isFrontCamera(m_n_camera_id);
    }

    /**
     * The title also serves as "content" in /live/start and as the share text.
     */
    public String GetTitle() {
        return m_str_content;
    }

    public void SetTitle(String str_title) {
        m_str_content = str_title;
    }

    /**
     * Empty until a cover URL has been set by the upload or the header URL.
     */
    public String GetCoverURL() {
        return m_str_cover_url;
    }

    /**
     * Sends a new title for the current liveid. It does not update m_str_content; SetTitle does
     * that separately.
     */
    public void NetRequestModifyTitle(String str_title) {

        Http http = new Http();
        List<HttpPair> params = new ArrayList<>();
        params.add(new HttpPair("liveid", m_liveinfo.liveid));
        try {
            // The title is URL-encoded as UTF-8 before it is handed to Http. If encoding throws,
            // the request goes out with only liveid.
            params.add(new HttpPair("content", URLEncoder.encode(str_title, "utf-8")));
        } catch (Throwable t) {
            //ignore
        }
        // No callback, so failures go unnoticed.
        http.post("http://" + HttpConstant.HOST_LIVING + "/live/setContent", params, null);
    }

    /**
     * Ends the broadcast and shows the summary overlay. Stats and isLiveEnd are set in every case,
     * but the overlay and the teardown happen only while LiveFragment exists, so repeated calls
     * add no second overlay.
     */
    public void EndLiveEnterSumView() {
        if (mLiveCloudConfig != null) {
            Stats.userStop(mLiveCloudConfig.getSid());
        }
        // Set even when no broadcast is running, which blocks any later doForeground start.
        isLiveEnd = true;
        // Without a fragment (never started or already ended) only the stats and the flag above
        // apply.
        if (m_living_frag != null) {
            // Time and income must be read here because EndLive uninitialises and nulls the
            // fragment.
            int n_time = m_living_frag.GetLivingTime();
            long n_money = m_living_frag.GetIncomeMoney();
            m_finish_view = new LiveFinishView(LiveActivity.this);
            m_finish_view.setMode(LiveFinishView.MODE_START_LIVE);
            RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            m_rl_main.addView(m_finish_view, rl_lp);
            m_finish_view.setVisibility(RelativeLayout.VISIBLE);
            // Closing the summary finishes with code 2.
            m_finish_view.getCloseBtn().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_n_result_code = LIVING_ACTIVITY_RESULT_CODE_FINISH_WITHOUTERR_ENTER_PREPARE;
                    Finish();
                }
            });

            // The summary data is assembled from fragment counters and the current user.
            FocusInfo focusinfo = new FocusInfo();
            focusinfo.feed = new FeedInfo();
            focusinfo.feed.duration = n_time;
            focusinfo.feed.relateid = m_liveinfo.liveid;
            focusinfo.feed.praises = m_living_frag.GetLivePraisesNum();
            focusinfo.feed.watches = m_living_frag.GetLiveWatchesNum();
            focusinfo.author = AuchorBean.createFromUser();
            // Parses the wallet balance string, which is "0" by default or the decimal income_p
            // text.
            focusinfo.author.balance = Long.valueOf(m_liveinfo.balance);
            m_finish_view.setFinishData(focusinfo);
            m_finish_view.setIncome(String.valueOf(n_money));

            // Teardown runs after the overlay is filled, because the overlay reads the fragment's
            // counters first.
            EndLive();
        }
    }

    /**
     * Releases the recorder, turns the flash off, stops the preview, removes LiveFragment and
     * posts /live/stop with the duration. The camera object is kept until onStop or onDestroy
     * calls UniniCamera.
     */
    public void EndLive() {

        UninitMyRecorder();
        // The preview is stopped but not released here.
        if (m_camera != null) {
            TurnOffFlash();
            m_camera.stopPreview();
        }
        if (m_living_frag != null) {
            int n_time = m_living_frag.GetLivingTime();
            m_living_frag.Uninit();
            // The fragment transaction is skipped while the activity is finishing; the field is
            // still nulled below.
            if (!isFinishing()) {
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.remove(m_living_frag);
                trans.commitAllowingStateLoss();
            }
            // Nulling the field marks the broadcast as ended for onStop, onBackPressed and the
            // other fragment checks.
            m_living_frag = null;
            // Duration is the value read before Uninit.
            NetRequestStopLive(n_time);
        }
    }

    /**
     * Same teardown as EndLive, but a NewEndFragment replaces LiveFragment, and the transaction is
     * committed even while finishing. It does not set isLiveEnd.
     */
    public void EndLiveEnterAdminFrag() {
        if (mLiveCloudConfig != null) {
            Stats.userStop(mLiveCloudConfig.getSid());
        }
        UninitMyRecorder();
        if (m_camera != null) {
            TurnOffFlash();
            m_camera.stopPreview();
        }
        if (m_living_frag != null) {
            int n_time = m_living_frag.GetLivingTime();
            m_living_frag.Uninit();
            // The removal and the add go into one transaction, so the end fragment replaces the
            // live fragment in a single commit.
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.remove(m_living_frag);
            // Its close action comes back through OnClickCloseInFragNewEnd.
            m_new_end_frag = NewEndFragment.newInstance();
            trans.add(R.id.rl_main, m_new_end_frag);
            trans.commitAllowingStateLoss();

            m_living_frag = null;
            NetRequestStopLive(n_time);
        }
    }

    /**
     * Forwarded only while LiveFragment exists.
     */
    public void HideCountdownInLivingFrag() {
        if (m_living_frag != null) {
            m_living_frag.HideCountdown();
        }
    }

    /**
     * Called from the end fragment: finishes with code 1.
     */
    public void OnClickCloseInFragNewEnd() {
        m_n_result_code = LIVING_ACTIVITY_RESULT_CODE_FINISH_WITHOUTERR_FINISH_PREPARE;
        Finish();

    }

    /**
     * Builds the share menu if needed and shows its finish variant without a screen capture.
     */
    private void showFinishShareMenu() {
        initShareMenu();
        mSharePopupMenu.shouldCapture(false);
        mSharePopupMenu.showFinishMenu();
    }

    /**
     * The menu is built once, with the title, cover URL and ids current at that moment.
     */
    private void initShareMenu() {
        // Later changes to the title or cover do not reach a menu that already exists.
        if (mSharePopupMenu == null) {
            mSharePopupMenu = new SharePopupMenu(this);
            mSharePopupMenu.requestContent(true,0);
            // The current title is passed in two argument positions of setShareData.
            mSharePopupMenu.setShareData(UserUtils.getUserId(), m_liveinfo.liveid, m_liveinfo.sn, m_str_content, null, m_str_cover_url, true
                    , UserUtils.getUserNickname(), m_str_content);
        }
    }

    /**
     * Cleared while the feed request in StartGetLiveInfo is in flight, and restored by both
     * callbacks.
     */
    boolean m_b_can_press_share = true;

    /**
     * Looks up the feed for a relate id. An empty id does nothing. The activity finishes with code
     * 1 only once a replay URL exists; otherwise it shows a toast.
     */
    void StartGetLiveInfo(String strtid) {
        if (TextUtils.isEmpty(strtid)) {
            return;
        }


        // Cleared before the request starts; each callback sets it back to true.
        m_b_can_press_share = false;
        List<HttpPair> params = new ArrayList<>();
        params.add(new HttpPair("relateid", strtid));
        Http http = new Http();
        http.get(HttpConstant.FEED.GetFeed, params, new HttpCallBack<PlayInfoBean>(PlayInfoBean.class) {
            @Override
            public void onSuccess(ResponseInfo<PlayInfoBean> responseInfo) {
                m_b_can_press_share = true;
                // The flag is restored before this check, so an early return still leaves sharing
                // enabled.
                if (isFinishing()) {
                    return;
                }

                PlayInfoBean info_result = responseInfo.result;
                if (info_result == null) {
                    ToastUtils.showToast(LiveActivity.this, "获取数据失败~");
                } else if (TextUtils.isEmpty(info_result.feed.m3u8)) {
                    ToastUtils.showToast(LiveActivity.this, "回放数据还没处理完毕");
                } else {
                    // The replay URL exists, so the activity finishes with the finish-to-prepare
                    // code.
                    m_n_result_code = LIVING_ACTIVITY_RESULT_CODE_FINISH_WITHOUTERR_FINISH_PREPARE;
                    Finish();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                m_b_can_press_share = true;
                ToastUtils.showToast(LiveActivity.this, "网络可能不太好~");
            }
        });
    }

    /**
     * Asks for confirmation before ending. Only the confirm button changes state; cancel only logs
     * and dismisses.
     */
    public void showConfirmQuit() {
        final CustomDialog dlg = new CustomDialog(this, R.style.CustomDialog, R.layout.dialog_video_record_confirm);
        dlg.show();
        TextView tv_tle0 = (TextView) dlg.findViewById(R.id.dlg_title0);
        tv_tle0.setText("确定关闭直播吗？");
        TextView btn_left = (TextView) dlg.findViewById(R.id.dlg_ok);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set first so that the onStop triggered by finishing skips the background report.
                isClose = true;
                EventAgentWrapper.onEvent(LiveActivity.this, Events.LIVE_CLOSE_CONFIRM);
                dlg.dismiss();
                // Tells LiveFragment not to share before the teardown removes it.
                if (m_living_frag != null) {
                    m_living_frag.shouldShare(false);
                }
                EndLiveEnterSumView();
            }
        });
        // Cancel leaves the broadcast running.
        TextView btn_right = (TextView) dlg.findViewById(R.id.dlg_cancle);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventAgentWrapper.onEvent(LiveActivity.this, Events.LIVE_CLOSE_CANCEL);
                dlg.dismiss();
            }
        });
    }

    /**
     * Receives the cloud-control values requested in onCreate and stores the hardware-encode and
     * bitrate-adjust switches.
     */
    public void onEventMainThread(ControlDBInfo data) {
        // Events that arrive once isDestroy is set are ignored.
        if (!isDestroy) {
            // A null event, or one with an empty key or value, changes nothing.
            if (data != null && !TextUtils.isEmpty(data.key) && !TextUtils.isEmpty(data.value)) {
                if (data.key.equals(IControlManager.STR_HARDWARE_ENCODE)) {
                    isHardwareEncode = ControlManager.resolveSwitch(data.value);
                }
                if (data.key.equals(IControlManager.STR_ADJUST_DATARATE)) {
                    isAdjustDatarate = ControlManager.resolveSwitch(data.value);
                }
                if (data.key.equals(IControlManager.STR_BACKGROUND_MUSIC)){
                }
            }
        }
    }
}
