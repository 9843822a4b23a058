/*
 * Runs the broadcaster's overlay during a live stream: camera and beauty buttons, chat, the viewer
 * avatar strip, gift and fly-message animations, red-packet banners, screenshots and the
 * end-of-live dialog. Room events reach it on the main thread as onEventMainThread calls from the
 * event bus, are filtered to the current room by checkRoom, and most are queued into
 * MsgSerialization, which calls back MsgArrived and PraiseArrived to feed the chat list and the
 * heart surface. A one-second Timer posts TimerTaskRunnable onto the WeakHandler, so the live
 * counter, share tips and red-packet banner all advance on the main thread. Camera, flash, mute
 * and snapshot work goes through ActivityDelegate, whose frames come back through transCapture and
 * are merged with a view snapshot in handleMessage. SetLiveID must run after onCreateView, because
 * it calls into the edit fragment that onCreateView looks up.
 */
package com.bralefen.live;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alimon.lib.tabindiactorlib.util.DensityUtil;
import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.bralefen.GlobalFunctions;
import com.bralefen.animation.EffectGiftView;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.WeakTimerTask;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.wallet.RedBean;
import com.bralefen.cloudcontrol.ControlManager;
import com.bralefen.cloudcontrol.IControlManager;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.detail.Comment.GiftListView;
import com.bralefen.detail.Comment.GiftUtils;
import com.bralefen.detail.Comment.IncomeView;
import com.bralefen.detail.Comment.ListComparator;
import com.bralefen.detail.Comment.PackageManager;
import com.bralefen.detail.fly.FlyItemView;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.fly.FlyView;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.dialog.user.DialogUserProfileManager;
import com.bralefen.fair.fairseekbar.FairPopupWindow;
import com.bralefen.gift.GiftManager;
import com.bralefen.gift.view.BigGiftAnimView;
import com.bralefen.gift.view.LeftGiftAnimView;
import com.bralefen.logfile.LogSave;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.plugin.R;
import com.bralefen.push.ChatRoomPushReceiver;
import com.bralefen.push.PushState;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.push.bean.PushSimuBean;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.ranklist.hostranks.HostRankListFragmentsActivity;
import com.bralefen.redpacket.RedPacketManager;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserState;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.EditTextWithFont;
import com.bralefen.views.TextViewWithBlodFont;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.ToastCustom;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditFragment;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.listview.HorizontalListView;
import com.bralefen.views.live.LiveNoticeView;
import com.bralefen.views.userview.ListAdapterUserHorizontalListView;
import com.bralefen.wallet.WalletManager;
import com.lidroid.xutils.BaseBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements many helper listener interfaces so that this one instance is the callback target for
 * the chat list, gift popup, share menu, profile dialog, fly views, gift animations and message
 * pacing.
 */
public final class LiveFragment extends BaseFragment implements
        View.OnClickListener, MsgSerialization.MsgSerializeInterface,
        WeakHandler.IHandler,
        WeakTimerTask.ITimerTask, DialogUserProfileManager.OnClickToSayListener,
        ChatManager.OnItemCommentClickListener, DialogUserProfileManager.OnClickGiftListener,
        GiftListView.SendGiftSuccessCallBack, SharePopupMenu.ShareDismissListener,
        LeftGiftAnimView.OnAnimItemClickListener, PopupCapture.PopupCaptureListener,
        FlyItemView.OnFlyItemClickListener, BigGiftAnimView.BigGiftPauseListener {

    /**
     * Analytics event key sent whenever a red packet is opened, from either the banner or a chat
     * line.
     */
    private final String RADPACKET = "redpacket";

    /**
     * Upper bound on the live title typed in the end-live dialog; afterTextChanged cuts longer
     * input back to this many characters.
     */
    private static final int MAX_TEXT_LEN = 30;
    private static final String TAG = "LiveFragment";

    /**
     * Preference key holding the tips flag: onCreate reads it with a default of 0, and showTips
     * writes 1 once the tips have been shown.
     */
    private static final String LIVE_SHOW_TIPS = "live_show_tips";
    private static final String SHOW_MUSIC = "show_music";
    private static final String LIVE_MEIYAN_FILTER = "live_meiyan_filter";
    /**
     * Handler message for an automatic gift capture; it differs from
     * PopupCapture.CAPTURE_MANUAL_MSG in where the image is stored and in counting toward the
     * capture limit.
     */
    private static final int CAPTURE_SAVE_MSG = 2010;

    /**
     * Clears the beauty-activity flag, so onCreateView and HideShowChat keep the beauty button
     * hidden, and hands the activity object to the delegate.
     */
    public void SetUseNormalActivity(Object obj) {
        m_b_isuse_meiyanactivity = false;
        m_delegate.SetLiveActivity(obj);
    }

    ViewGroup rootView;
    /**
     * Two alternative bottom button rows; only one is visible at a time, and m_b_group records
     * which one the user last chose.
     */
    LinearLayout m_group1, m_group2;
    Button m_btn_close_group, m_btn_more_group;
    Button m_btn_msg, m_btn_showscreen, m_btn_beauty_top,
            m_btn_switch_top, m_btn_flash_top, m_btn_close_top,
            m_btn_redp, m_btn_share_new,
            m_btn_showedit, m_btn_mute_new,
            m_btn_snapshot, m_btn_clearscreen;
    /**
     * m_hongbao_view is the red-packet banner that the timer shows for one queued packet at a
     * time.
     */
    RelativeLayout m_rl_sibling, m_hongbao_view;
    RelativeLayout m_rl_edit;
    LinearLayout m_share_tip_txt;
    TextViewWithFont m_share_tip_txt_show;
    LiveNoticeView m_tv_sysinfo;
    IncomeView m_income_view;
    TextView m_txt_people_num;
    private GradualLayout mChatLayout;
    RelativeLayout rel_bottom;
    private ChatManager mChatManager;

    /**
     * Resets the capture counter, so the auto-capture limit and the first-capture toast apply per
     * live, points the edit fragment at the new live, and joins the chat room. A fresh
     * RedPacketManager is built on every call, but the gift popup only once per fragment.
     */
    public void SetLiveID(String str_id, String sn) {
        m_liveid = str_id;
        m_sn = sn;
        captureCount.set(0);
        m_emojiedit_frag.setInfo(m_liveid, UserUtils.getUserId(), null);
        ChatRoomPushReceiver.getInstance(m_liveid).joinRoom();
        m_red_p_manage = new RedPacketManager(getActivity(), String.valueOf(m_liveid));
        if (m_gift == null) {
            initGiftPopup();
        }
    }

    /**
     * Loaded in onCreateView and played by showBottom when the bottom bar slides in or out.
     */
    private Animation bottomAnimIn;
    private Animation bottomAnimOut;

    /**
     * Creates the fragment with an empty argument bundle; all live data arrives later through
     * SetLiveID.
     */
    public static LiveFragment newInstance() {
        LiveFragment fragment = new LiveFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every camera, flash, mute, beauty, snapshot and end-live action goes through this delegate.
     */
    ActivityDelegate m_delegate = new ActivityDelegate();
    /**
     * When false, the beauty button stays hidden both at creation and when the chat is shown
     * again.
     */
    boolean m_b_isuse_meiyanactivity = false;
    /**
     * Maps a user id to true once a praise light has been added for that user, so each user gets
     * at most one light per fragment.
     */
    private Map<String, Boolean> praiseMap = new HashMap<>();

    /**
     * One entry of the share-tip schedule: the tip appears at n_showtip_secs seconds of live time
     * and disappears TIP_APPRENCE_DURATION seconds later. The index and the allow flag are static,
     * so all entries and fragment instances share them, and each constructor call resets both to 0
     * and true.
     */
    private static class ControlTip {
        public static final int TIME_CTRL_ONE = 180;
        public static final int TIME_CTRL_TWO = 300;
        public static final int TIME_CTRL_THREE = 900;
        public static final int TIME_CTRL_FOUR = 1800;
        public static final int TIP_APPRENCE_DURATION = 5;
        /**
         * The tip only appears while the current viewer count is below this number.
         */
        public static final int PEOPLE_THRESHOLD = 100;
        public ControlTip(int n_secs) {
            n_showtip_secs = n_secs;
            n_contrl_index = 0;
            b_allow_showtip = true;
        }

        public int n_showtip_secs;
        public static int n_contrl_index = 0;
        public static boolean b_allow_showtip = true;
    }

    private void InitMessagePopupManager() {
    }

    /**
     * Runs on the main thread through the WeakHandler; covers sending chat text, restoring or
     * shifting the layout around the keyboard, and finishing manual and automatic captures.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Message 101 carries the text in obj and the send mode in arg1; after trimming and
            // removing line breaks, blank text is dropped rather than sent.
            case 101:
                String str_text = (String) msg.obj;
                str_text = GlobalFunctions.RemoveReturnChar(str_text.trim());
                if (!TextUtils.isEmpty(str_text)) {
                    NetRequestSendChat(str_text, msg.arg1);
                }
                break;
            // Restores the layout after editing: hides the edit bar, shows the row m_b_group
            // selects, shows flash again for the rear camera, slides the top bar back and returns
            // gift lanes to their normal positions.
            case 104:
                if (m_emojiedit_frag != null)
                    m_emojiedit_frag.showEditBar(false);
                if (m_b_group) {
                    m_group1.setVisibility(View.VISIBLE);
                    m_group2.setVisibility(View.INVISIBLE);
                } else {
                    m_group1.setVisibility(View.INVISIBLE);
                    m_group2.setVisibility(View.VISIBLE);
                }
                if (!m_delegate.IsUseFrontCamera()) {
                    m_btn_flash_top.setVisibility(View.VISIBLE);
                }
                topTranslate(false);
                if (mGiftManager != null) {
                    mGiftManager.showAsOriginal();
                }
                break;
            // Keyboard shown: the top bar slides up out of view and the gift lanes move to their
            // keyboard positions.
            case 105:
                topTranslate(true);
                if (mGiftManager != null) {
                    mGiftManager.showAsKeyboard();
                }
                break;
            // Manual capture: the camera frame stored by transCapture is merged with a bitmap of
            // mainView, so the overlay appears on top of the video. The lock matters because
            // transCapture swaps captureBitmap under the same lock; clearing it afterwards makes
            // each frame merge at most once, and with no frame nothing is saved.
            case PopupCapture.CAPTURE_MANUAL_MSG:
                Bitmap bitmap = null;
                synchronized (captureLock) {
                    if (captureBitmap != null) {
                        Bitmap viewBitmap = BitmapUtils.convertViewToBitmap(mainView);
                        bitmap = BitmapUtils.compoundCaptureBitmap(captureBitmap,
                                viewBitmap, true);
                        captureBitmap = null;
                    }
                }
                if (bitmap != null) {
                    // Manual shots go to the public picture folder and are added to the gallery,
                    // unlike automatic captures.
                    String finalPicturePath = FileUtils.getPictureFolder()
                            + File.separator + "capture_" + System.currentTimeMillis() + ".jpg";
                    BitmapUtils.scaleBitmapAndStore(bitmap, finalPicturePath);
                    FileUtils.updateGallery(finalPicturePath);
                    ToastUtils.showToast(mContext, "截屏已经成功保存到个人相册");
                }

                mainView.setDrawingCacheEnabled(false);
                break;
            // Automatic capture after a paused big gift: same merge, but the file goes to the
            // app's capture folder with the live id in its name.
            case CAPTURE_SAVE_MSG:
                Bitmap forSaveCapture = null;
                synchronized (captureLock) {
                    if (captureBitmap != null) {
                        Bitmap viewBitmap = BitmapUtils.convertViewToBitmap(mainView);
                        forSaveCapture = BitmapUtils.compoundCaptureBitmap(captureBitmap,
                                viewBitmap, true);
                        captureBitmap = null;
                    }
                }
                if (forSaveCapture != null) {
                    String finalPicturePath = FileUtils.getCaptureFilePath(mContext)
                            + "capture_" + m_liveid + "_" + System.currentTimeMillis() + ".jpg";
                    BitmapUtils.scaleBitmapAndStore(forSaveCapture, finalPicturePath);
                    // Counts saved auto captures; only the first one of a live (count 1) shows the
                    // toast, and onBigGiftPause stops requesting frames once the count reaches 7.
                    int captureSize = captureCount.addAndGet(1);
                    if (captureSize == 1) {
                        ToastCustom.makeText(mContext, "已帮您自动截图礼物，可在结束后查看").show();
                    }
                }

                mainView.setDrawingCacheEnabled(false);
                break;
        }
    }

    /**
     * Set in onDestroyView and cleared in onStart; the delayed banner-hiding runnable checks it
     * before touching the view.
     */
    boolean m_b_destroy = false;

    String m_liveid = null;
    String m_sn = null;
    private int statusHeight;
    private Http http;

    /**
     * Re-applies the beauty switch through the delegate each time the fragment becomes visible.
     */
    public void onStart() {
        m_b_destroy = false;
        if (m_delegate != null) {
            m_delegate.onClickMeiyan(meiYanSwitch);
        }
        super.onStart();
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {

        super.onStop();
    }

    /**
     * 1 means the tips have already been shown; any other value makes onResume mark them as shown.
     */
    private int showTips = 1;

    /**
     * On the first resume where tips are still unseen, showTips runs 200 ms later, which sets the
     * flag to 1 and stores it.
     */
    public void onResume() {
        super.onResume();
        if (showTips != 1 && m_handler != null) {
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTips();
                }
            }, 200);
        }
    }

    /**
     * Writes the preference only on the first transition to 1, so later calls do nothing.
     */
    public void showTips() {
        if (showTips != 1) {
            showTips = 1;
            PreferenceManager.setInt(LIVE_SHOW_TIPS, showTips);
        }
    }

    /**
     * Holds this fragment as its IHandler, so posted messages reach handleMessage.
     */
    WeakHandler m_handler = new WeakHandler(this);
    int m_n_timer_count = 0;
    /**
     * The same Timer also drives MsgSerialization, which is created with it in onCreateView; both
     * stop when onDestroyView cancels it.
     */
    Timer m_timer = new Timer();
    /**
     * Scheduled every 1000 ms in onCreateView; each tick calls TimerTaskRunnable.
     */
    TimerTask m_timer_task = new WeakTimerTask(this);

    /**
     * Called from the timer thread; everything is posted to the handler so the counter and all
     * view changes happen on the main thread. m_n_timer_count is therefore the number of elapsed
     * seconds, starting at 1 on the first tick.
     */
    public void TimerTaskRunnable() {
        m_handler.post(new Runnable() {
            public void run() {
                m_n_timer_count++;
                // On the first tick the flash button is shown only if the activity is alive and
                // the rear camera is in use.
                if (m_n_timer_count == 1) {
                    if (getActivity() != null && !getActivity().isFinishing() && !m_delegate.IsUseFrontCamera()) {
                        m_btn_flash_top.setVisibility(View.VISIBLE);
                    } else {
                        m_btn_flash_top.setVisibility(View.GONE);
                    }
                }
                int n_hour, n_minute, n_second;
                n_hour = m_n_timer_count / 3600;
                n_minute = (m_n_timer_count - n_hour * 3600) / 60;
                if (m_n_timer_count >= 60) {
                    n_second = m_n_timer_count - n_hour * 3600 - n_minute * 60;
                    if (n_second >= 60) {
                        n_second -= 60;
                    }
                } else {
                    n_second = m_n_timer_count;
                }
                // On the third second the owner notice config is requested; the answer comes back
                // as the ControlDBInfo event handled below.
                if (m_n_timer_count == 3) {
                    ControlManager.getInstance().getConfig(IControlManager.STR_ECON_OWNER_NOTICE);
                }
                // Each second both managers get the avatar list size as the current watcher count.
                if (m_gift != null) {
                    m_gift.setCurrentWatcherCount(m_arr_all_users.size());
                }
                if (m_red_p_manage != null) {
                    m_red_p_manage.setCurrentWatcherCount(m_arr_all_users.size());
                }
                // Red packets are shown one at a time, oldest first: when the banner is hidden and
                // the queue is not empty, the head is removed and shown with the host amount and
                // sender nickname, then hidden 7 seconds later. The next packet appears on the
                // first tick after that, so each stays for at least 7 seconds.
                if (!m_hongbao_view.isShown() && m_hongbao.size() > 0) {
                    m_current_hongbao = m_hongbao.remove(0);
                    m_hongbao_title.setText("+" + String.valueOf(m_current_hongbao.redBean.hostAmount));
                    m_hongbao_txt.setText(m_current_hongbao.sender.nickname);
                    m_hongbao_view.setVisibility(View.VISIBLE);
                    m_handler.postDelayed(new Runnable() {
                        public void run() {
                            if (!m_b_destroy)
                                m_hongbao_view.setVisibility(View.INVISIBLE);
                        }
                    }, 7 * 1000);
                }
                // At the current entry's second the tip appears, but only with fewer than 100
                // current viewers and the first row visible.
                if (ControlTip.b_allow_showtip) {
                    if (m_n_timer_count == m_share_tip_ctrl.get(ControlTip.n_contrl_index).n_showtip_secs) {
                        if (m_n_curr_num < ControlTip.PEOPLE_THRESHOLD && m_group1.isShown())
                            m_share_tip_txt.setVisibility(View.VISIBLE);
                    }
                }
                // Five seconds later the tip hides and the index advances; e.g. the schedule 180,
                // 300, 900, 1800 hides at 185, 305, 905 and 1805. After the last entry the index
                // wraps to 0 and tips are switched off for good.
                if (ControlTip.b_allow_showtip) {
                    if (m_n_timer_count == m_share_tip_ctrl.get(ControlTip.n_contrl_index).n_showtip_secs +
                            ControlTip.TIP_APPRENCE_DURATION) {
                        m_share_tip_txt.setVisibility(View.GONE);
                        ControlTip.n_contrl_index++;
                        if (ControlTip.n_contrl_index >= m_share_tip_ctrl.size()) {
                            ControlTip.n_contrl_index = 0;
                            ControlTip.b_allow_showtip = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes pending send and restore-layout messages so they are not handled after the fragment
     * is gone.
     */
    public void onDestroy() {
        if (m_gift != null) {
            m_gift.onDestroy();
        }
        if (m_handler != null) {
            m_handler.removeMessages(101);
            m_handler.removeMessages(104);
        }
        super.onDestroy();
    }

    /**
     * Stops message pacing and the one-second timer; the flag set first lets already posted
     * runnables skip their view work.
     */
    public void onDestroyView() {
        m_b_destroy = true;
        m_msg_serialization.QuitMsgMsgSerialization();
        m_timer_task.cancel();
        m_timer.cancel();
        super.onDestroyView();
    }

    GiftListView m_gift;

    /**
     * Unregisters from the event bus and leaves the chat room joined in SetLiveID.
     */
    public void onDetach() {
        if (EventBusManager.isRegistered(this)) {
            EventBusManager.unregister(this);
        }
        ChatRoomPushReceiver.getInstance(String.valueOf(m_liveid)).quitRoom();
        super.onDetach();
    }

    /**
     * Needs m_liveid already set, so it is only called from SetLiveID; this fragment receives
     * successful sends, dialog visibility and burst counts.
     */
    private void initGiftPopup() {
        m_gift = new GiftListView(getActivity(), m_liveid, GiftListView.TYPE_LIVE);
        m_gift.setSendGiftSuccessCallBack(this);
        m_gift.setDialogShowCallBack(mGiftDialogShowCallBack);
        m_gift.setGiftBurstSendCountCallback(mGiftBurstSendCountCallback);
    }

    /**
     * While the gift dialog is open the bottom bar and the fly views are hidden, and both come
     * back on dismiss.
     */
    private GiftListView.DialogShowCallBack mGiftDialogShowCallBack = new GiftListView.DialogShowCallBack() {
        @Override
        public void show() {
            showBottom(false);
            showFlyView(false);
        }

        @Override
        public void dismiss() {
            showBottom(true);
            showFlyView(true);
        }
    };

    /**
     * Burst send results are added to the chat only when the activity's cloud-control flag is on.
     */
    private GiftListView.GiftBurstSendCountCallback mGiftBurstSendCountCallback = new GiftListView.GiftBurstSendCountCallback() {
        @Override
        public void sendCountResult(GiftBean gift, int count, String repeatId, ChatBean chatBean) {
            if (LiveActivity.m_b_cloud_ctrl) {
                m_msg_serialization.SetMsg(chatBean, 0);
            }
        }
    };

    /**
     * Income shown in the income view; type 30 events only raise it, while SetIncomeMoney
     * overwrites it.
     */
    long m_n_income;

    /**
     * Elapsed live seconds as counted by the timer.
     */
    public int GetLivingTime() {
        return m_n_timer_count;
    }

    /**
     * Splits the seconds counter into hours, minutes and seconds; e.g. 3725 gives 3725/3600 = 1
     * hour, 125/60 = 2 minutes and 3725 - 3600 - 120 = 5 seconds, and 45 gives 0, 0 and 45.
     */
    public String GetLiveTimeFormatString() {
        int n_hour, n_minute, n_second;
        n_hour = m_n_timer_count / 3600;
        n_minute = (m_n_timer_count - n_hour * 3600) / 60;
        if (m_n_timer_count >= 60) {
            n_second = m_n_timer_count - n_hour * 3600 - n_minute * 60;
            if (n_second >= 60) {
                n_second -= 60;
            }
        } else {
            n_second = m_n_timer_count;
        }
        return String.format("%d小时%d分%d秒", n_hour, n_minute, n_second);
    }

    public int GetLiveCommentsNum() {
        return mChatManager.getChatCount();
    }

    /**
     * Returns the peak viewer count kept by the join handler, not the current count.
     */
    public int GetLiveWatchesNum() {
        return m_n_total_num;
    }

    public int GetLivePraisesNum() {
        return m_n_praise_num;
    }

    /**
     * Registers for event-bus delivery, guarded so a repeated attach does not register twice.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!EventBusManager.isRegistered(this)) {
            EventBusManager.register(this);
        }
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    EditFragment m_emojiedit_frag;

    /**
     * Builds the overlay, wires every button to onClick, creates the chat, gift, fly and pacing
     * managers, and starts the one-second timer. It returns mainView, the rl_frag child, which is
     * also the view snapshotted into captures.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.living_ing_frag, container, false);
        mainView = rootView.findViewById(R.id.rl_frag);
        // Pacing is created once per fragment and shares m_timer, so later view recreations reuse
        // the same instance.
        if (m_msg_serialization == null) {
            m_msg_serialization = new MsgSerialization(m_timer);
            m_msg_serialization.SetListener(this);
        }
        m_group1 = (LinearLayout) rootView.findViewById(R.id.first_group);
        m_group2 = (LinearLayout) rootView.findViewById(R.id.second_group);
        m_btn_close_group = (Button) rootView.findViewById(R.id.btn_close_zhanwei);
        m_btn_more_group = (Button) rootView.findViewById(R.id.btn_second_group);
        m_btn_redp = (Button) rootView.findViewById(R.id.tv_praise);
        m_btn_share_new = (Button) rootView.findViewById(R.id.btn_share);
        m_btn_showedit = (Button) rootView.findViewById(R.id.btn_showcomment);
        m_btn_mute_new = (Button) rootView.findViewById(R.id.btn_mute);
        m_btn_snapshot = (Button) rootView.findViewById(R.id.btn_snapshot);
        m_btn_clearscreen = (Button) rootView.findViewById(R.id.btn_hide);
        m_btn_beauty_top = (Button) rootView.findViewById(R.id.btn_meiyan_top);
        m_btn_msg = (Button) rootView.findViewById(R.id.btn_msg);
        m_btn_msg.setOnClickListener(this);
        m_btn_showscreen = (Button) rootView.findViewById(R.id.btn_showscreen);
        m_btn_showscreen.setOnClickListener(this);
        m_btn_close_group.setOnClickListener(this);
        m_btn_more_group.setOnClickListener(this);
        m_btn_beauty_top.setOnClickListener(this);
        // The beauty button is only offered when the beauty activity flag is set.
        if (!m_b_isuse_meiyanactivity) {
            m_btn_beauty_top.setVisibility(View.GONE);
        }
        m_btn_redp.setOnClickListener(this);
        m_btn_share_new.setOnClickListener(this);
        m_btn_showedit.setOnClickListener(this);
        m_btn_mute_new.setOnClickListener(this);
        m_btn_snapshot.setOnClickListener(this);
        m_btn_clearscreen.setOnClickListener(this);
        m_btn_close_top = (Button) rootView.findViewById(R.id.btn_close_top);
        m_btn_flash_top = (Button) rootView.findViewById(R.id.btn_flash_top);
        m_btn_switch_top = (Button) rootView.findViewById(R.id.btn_switch_top);

        m_btn_flash_top.setOnClickListener(this);
        m_btn_close_top.setOnClickListener(this);
        m_btn_switch_top.setOnClickListener(this);

        // Devices without a front camera get no switch button.
        if (!m_delegate.HasFrontCamera()) {
            m_btn_switch_top.setVisibility(View.GONE);
        }
        m_msg_indicator = (ImageView) rootView.findViewById(R.id.msg_indicator);

        // Flash is only offered for the rear camera.
        if (!m_delegate.IsUseFrontCamera()) {
            m_btn_flash_top.setVisibility(View.VISIBLE);
        } else {
            m_btn_flash_top.setVisibility(View.GONE);
        }
        initGiftAnim();
        rel_bottom = (RelativeLayout) rootView.findViewById(R.id.rel_bottom);
        Context context = getActivity().getApplicationContext();
        bottomAnimIn = AnimationUtils.loadAnimation(context, R.anim.bottom_push_up_in);
        bottomAnimOut = AnimationUtils.loadAnimation(context, R.anim.bottom_push_up_out);
        m_hongbao_view = (RelativeLayout) rootView.findViewById(R.id.hongbao);
        m_hongbao_view.setOnClickListener(this);
        m_hongbao_title = (TextViewWithBlodFont) rootView.findViewById(R.id.hongbao_title);
        m_hongbao_txt = (TextViewWithFont) rootView.findViewById(R.id.hongbao_txt);
        m_tv_sysinfo = (LiveNoticeView) rootView.findViewById(R.id.tv_sysinfo);
        m_income_view = (IncomeView) rootView.findViewById(R.id.income_view);
        m_income_view.SetModeMe();
        m_income_view.SetPopString("直播越精彩、人气越高，系统奖励的花椒豆就越多哦！本次直播会在明天中午前产生收益，祝您花椒豆拿到手软 ╰(*°▽°*)╯");
        m_income_view.setOnClickListener(this);
        m_sur = (VoteSurface) rootView.findViewById(R.id.sur);
        mUserHorizonlListLayout = (HorizontalListView) rootView
                .findViewById(R.id.user_horizonl_list_layout);
        setUserNum();
        if (mUserHorizonlListLayout != null) {
            mListAdapterUserListRecycleView = new ListAdapterUserHorizontalListView(
                    getActivity(), m_arr_all_users);

            mUserHorizonlListLayout.setAdapter(mListAdapterUserListRecycleView);
            // Tapping an avatar opens the profile dialog, except for guests: an empty uid, a uid
            // of 20 or more characters, or isYouke all count as guests and only show a toast.
            mUserHorizonlListLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListAdapterUserHorizontalListView.ViewHolder vh
                            = (ListAdapterUserHorizontalListView.ViewHolder) view.getTag();
                    AuchorBean item = vh.item;
                    if (item != null) {
                        if (TextUtils.isEmpty(item.uid) || item.uid.length() >= 20) {
                            ToastUtils.showToast(getActivity(), "这是游客");
                            return;
                        }
                        if (item != null) {
                            if (!item.isYouke) {
                                showUserProfileDialogForHost(item.uid, item.getVerifiedName());
                            } else {
                                ToastUtils.showToast(getActivity(), "这是游客");
                            }
                        }
                    }
                }
            });
        }
        // The edit fragment gets the layout it shares space with and this fragment's handler for
        // its reply parameters.
        m_emojiedit_frag = (EditFragment) rootView.findViewById(R.id.frag_emojiedit);
        m_rl_sibling = (RelativeLayout) rootView.findViewById(R.id.rl_change);
        if (m_emojiedit_frag != null) {
            m_emojiedit_frag.setRLSibling(m_rl_sibling);
            m_emojiedit_frag.setReplyParas(m_handler, null);
        }
        m_rl_edit = (RelativeLayout) rootView.findViewById(R.id.rl_editlayout);
        mChatLayout = (GradualLayout) rootView.findViewById(R.id.play_comment_listview);
        // Renders chat lines into mChatLayout; its item clicks come back through onCommentClick.
        mChatManager = new ChatManager(getActivity(), mChatLayout);
        mChatManager.setLiveAuchorBean(AuchorBean.createFromUser());
        mChatManager.setItemClickListener(this);

        m_txt_people_num = (TextView) rootView.findViewById(R.id.txt_peoplenum);
        m_share_tip_txt = (LinearLayout) rootView.findViewById(R.id.text_share_tip);
        m_share_tip_txt.setOnClickListener(this);
        // Four tip entries in ascending order; the timer walks them by the shared static index,
        // and each constructor call also resets that index and the allow flag.
        m_share_tip_ctrl.add(new ControlTip(ControlTip.TIME_CTRL_ONE));
        m_share_tip_ctrl.add(new ControlTip(ControlTip.TIME_CTRL_TWO));
        m_share_tip_ctrl.add(new ControlTip(ControlTip.TIME_CTRL_THREE));
        m_share_tip_ctrl.add(new ControlTip(ControlTip.TIME_CTRL_FOUR));
        m_share_tip_txt_show = (TextViewWithFont) rootView.findViewById(R.id.text_share_tip_show_text);
        // A stored share text replaces the layout's default tip text only when it is not empty.
        String str_share_txt = PreferenceManager.getShareContentForLiving();
        if (!TextUtils.isEmpty(str_share_txt))
            m_share_tip_txt_show.setText(str_share_txt);
        // First tick one second after view creation, then every second.
        m_timer.schedule(m_timer_task, 1000, 1000);

        mLiveTop = (RelativeLayout) rootView.findViewById(R.id.live_top_layout);
        // A single animator on the top bar, reused by every topTranslate call.
        animate = mLiveTop.animate();

        FlyView flyViewFirst = (FlyView) rootView.findViewById(R.id.fly_view_1);
        FlyView flyViewSecond = (FlyView) rootView.findViewById(R.id.fly_view_2);
        flyViewFirst.setOnFlyItemClickListener(this);
        flyViewSecond.setOnFlyItemClickListener(this);
        List<FlyView> flyViews = new ArrayList<>();
        flyViews.add(flyViewFirst);
        flyViews.add(flyViewSecond);
        // Fly messages are spread across the two fly views through one manager.
        mFlyManager = new FlyManager(flyViews);
        return mainView;
    }

    /**
     * Puts the two left gift lanes and the big gift view under one GiftManager. The first lane's
     * bottom margin is the gift popup height plus 5 dp so gifts sit above the popup; the keyboard
     * margin is used while typing.
     */
    private void initGiftAnim() {
        Context context = getActivity();
        mGiftAnimViewFirst = (LeftGiftAnimView) rootView.findViewById(R.id.left_anim_view_1);
        mGiftAnimViewFirst.setOnAnimItemClickListener(this);
        mGiftAnimViewSecond = (LeftGiftAnimView) rootView.findViewById(R.id.left_anim_view_2);
        mGiftAnimViewSecond.setOnAnimItemClickListener(this);
        mBigGiftAnimView = (BigGiftAnimView) rootView.findViewById(R.id.big_gift_anim_view);
        EffectGiftView effectGiftView = (EffectGiftView) rootView.findViewById(R.id.effectView);
        mBigGiftAnimView.setEffectGiftView(effectGiftView);
        mGiftManager = new GiftManager(mGiftAnimViewFirst, mGiftAnimViewSecond, mBigGiftAnimView);
        int giftMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.hit_gift_margin_left);
        int giftMarginBottom = GiftUtils.getGiftPopupHeight() + DensityUtil.dip2px(context, 5f);
        int giftKeyboardBottom = context.getResources().getDimensionPixelOffset(R.dimen.hit_gift_keyboard_margin_bottom);
        mGiftManager.setFirstPosition(giftMarginLeft, giftMarginBottom, giftKeyboardBottom);
        // Big gift pauses only trigger captures when the stored capture switch is on; otherwise no
        // pause listener is set.
        shouldCaptureBigGift = PreferenceManager.getLiveGiftCaptureSwitchState();
        if (shouldCaptureBigGift) {
            mGiftManager.setBigGiftPauseListener(this);
        }

        // The same margins are applied to the first lane's layout params so its initial position
        // matches the manager's.
        RelativeLayout.LayoutParams giftLP = (RelativeLayout.LayoutParams) mGiftAnimViewFirst.getLayoutParams();
        giftLP.setMargins(giftMarginLeft, 0, 0, giftMarginBottom);
        mGiftAnimViewFirst.setLayoutParams(giftLP);
    }

    TextViewWithBlodFont m_hongbao_title;
    ImageView m_msg_indicator;

    TextViewWithFont m_hongbao_txt;

    /**
     * Moves the top bar up by its full height or back to 0 over 100 ms; the height is read at call
     * time, so an unlaid-out bar moves by 0.
     */
    private void topTranslate(boolean up) {
        if (up) {
            animate.translationY(-mLiveTop.getHeight());
            animate.setDuration(100);
            animate.start();
        } else {
            animate.translationY(0);
            animate.setDuration(100);
            animate.start();
        }
    }

    /**
     * Beauty strength between 0 and 1; stored values outside that range fall back to 0.6.
     */
    float mSeekFilterProgress = 0.6f;
    /**
     * Passed to the delegate in onStart to re-apply the beauty state.
     */
    int meiYanSwitch = 1;

    /**
     * Loads the tips flag, clears the auto-capture flag and clamps the beauty value; e.g. a stored
     * 1.5 or -0.2 becomes 0.6.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        showTips = PreferenceManager.getInt(LIVE_SHOW_TIPS, 0);
        saveCapture.set(false);
        mSeekFilterProgress = PreferenceManager.getBeautyFaceValue();
        if (mSeekFilterProgress < 0 || mSeekFilterProgress > 1) {
            mSeekFilterProgress = 0.6f;
        }
        super.onCreate(savedInstanceState);
    }

    private FairPopupWindow fairPopupWindow;

    /**
     * The popup is built once, but the beauty value is re-read from preferences on every show.
     * Slider values are scaled by 0.001, e.g. 600 becomes 0.6: dragging applies it live through
     * the delegate, while a click with which == 1 stores it.
     */
    private void showFairPopup() {
        if (fairPopupWindow == null) {
            fairPopupWindow = new FairPopupWindow();
        }
        mSeekFilterProgress = PreferenceManager.getBeautyFaceValue();
        if (mSeekFilterProgress < 0 || mSeekFilterProgress > 1) {
            mSeekFilterProgress = 0.6f;
        }
        fairPopupWindow.showMoreMenu(getActivity(), mSeekFilterProgress, new FairPopupWindow.FairPopupListerner() {
            @Override
            public void onClick(int which, int value) {
                float beautyValue = (float) (value * 0.001);
                if (which == 1) {
                    PreferenceManager.setBeautyFaceValue(beautyValue);
                }

            }

            @Override
            public void fingListener(float progress) {
                float beautyValue = (float) (progress * 0.001);
                m_delegate.onSeekFilter(beautyValue);

            }

            @Override
            public void flingStop(float progress) {

            }
        });
    }

    /**
     * Dispatches every button in the overlay by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opening the comment editor hides the first row, shows the edit bar with the
            // keyboard, sets the fly button to the current fly price and makes the chat views
            // visible again even if the screen was cleared.
            case R.id.btn_showcomment:
                m_group1.setVisibility(View.INVISIBLE);
                m_emojiedit_frag.showEditBar(true);
                m_emojiedit_frag.showSystemInputMethodImmediately();
                if (m_gift != null) {
                    m_emojiedit_frag.setFlyButtonByAmount(m_gift.getFlyAmount());
                }
                m_sur.setVisibility(View.VISIBLE);
                mUserHorizonlListLayout.setVisibility(View.VISIBLE);
                mChatLayout.setVisibility(View.VISIBLE);
                m_share_tip_txt.setVisibility(View.GONE);
                break;
            case R.id.btn_music:
                EventAgentWrapper.onClickEvent(getActivity(), TAG, SHOW_MUSIC);
                break;
            case R.id.btn_music_play:
                // This button assumes the hosting activity is a LiveActivity.
                LiveActivity m_liveactivity = (LiveActivity) getActivity();
                m_liveactivity.OnClickMusicFragLiveControl((Button) view);
                break;
            case R.id.income_view:
                Intent intent = new Intent(getActivity(),
                        HostRankListFragmentsActivity.class);
                intent.putExtra("uid", UserUtils.getUserId());
                getActivity().startActivity(intent);
                break;
            case R.id.btn_msg:

                InitMessagePopupManager();
                break;
            case R.id.btn_hide:
                m_share_tip_txt.setVisibility(View.GONE);
                HideShowChat();
                break;
            case R.id.btn_share:
                m_share_tip_txt.setVisibility(View.GONE);
                showShareMenu(m_delegate.GetCoverURL());
                break;
            case R.id.btn_close_top:
                EventAgentWrapper.onEvent(getActivity(), Events.LIVE_CLOSE_CLICK);
                m_delegate.showConfirmQuit();
                break;
            case R.id.btn_switch_top:
                m_delegate.OnClickSwitchInFragLive(m_btn_flash_top);
                break;
            case R.id.btn_flash_top:
                if (!m_delegate.IsUseFrontCamera()) {
                    m_delegate.OnClickFlashInFragLive(m_btn_flash_top);
                }
                break;
            case R.id.btn_meiyan_top:
                showFairPopup();
                break;
            // Opens the group red-packet dialog, creating the manager here if SetLiveID has not
            // run yet.
            case R.id.tv_praise:
                EventAgentWrapper.onEvent(getActivity(), Events.LIVE_READPACKET_CLICK);
                if (m_red_p_manage == null) {
                    m_red_p_manage = new RedPacketManager(getActivity(), String.valueOf(m_liveid));
                }
                m_red_p_manage.setSendGiftSuccessCallBack(this);
                m_red_p_manage.showSendGroupRedPacketDialog(2);
                break;
            // Switching rows updates m_b_group so later layout restores bring back this row.
            case R.id.btn_second_group:
                m_b_group = false;
                m_group1.setVisibility(View.INVISIBLE);
                m_group2.setVisibility(View.VISIBLE);
                m_share_tip_txt.setVisibility(View.GONE);
                break;
            case R.id.btn_mute:
                m_delegate.OnClickMuteInFragLive(m_btn_mute_new);
                break;
            case R.id.btn_snapshot:
                manualCapture();
                break;
            case R.id.btn_close_zhanwei:
                m_b_group = true;
                m_group1.setVisibility(View.VISIBLE);
                m_group2.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_showscreen:
                HideShowChat();
                break;
            // Tapping the tip hides it and stops all further tips, because the allow flag is
            // shared.
            case R.id.text_share_tip:
                m_share_tip_txt.setVisibility(View.GONE);
                ControlTip.b_allow_showtip = false;
                break;
            // The banner opens the packet it is currently showing; the package manager is created
            // once and shared with chat clicks.
            case R.id.hongbao:
                if (m_current_hongbao != null) {
                    if (mPackageManager == null) {
                        mPackageManager = new PackageManager(this, m_liveid);
                    }
                    EventAgentWrapper.onClickEvent(getActivity(), TAG, RADPACKET);
                    mPackageManager.StartPackage(m_current_hongbao);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Auto captures saved in this live; reset in SetLiveID.
     */
    private AtomicInteger captureCount = new AtomicInteger(0);
    View mainView;
    private boolean shouldCaptureBigGift = true;

    /**
     * When a big gift animation pauses, a camera frame is requested for automatic saving, up to 7
     * per live. The frame comes back through transCapture, which sees saveCapture set and posts
     * CAPTURE_SAVE_MSG.
     */
    @Override
    public void onBigGiftPause() {
        LivingLog.d("wzt-gift","---onBigGiftPause");
        if (shouldCaptureBigGift && captureCount.get() < 7) {
            if (!saveCapture.get()) {
                saveCapture.set(true);
            }
            m_delegate.TakeOneShot();
        }
    }

    /**
     * Shares the captured image when capture succeeded and the cover URL otherwise; returns early
     * once the fragment is destroyed or has no context.
     */
    @Override
    public void shareAfterCapture(boolean result) {
        if (isDestoryed()) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (result) {
            showShareMenu(FileUtils.getShareFilePath(mContext));
        } else {
            showShareMenu(m_delegate.GetCoverURL());
        }
    }

    RedPacketManager m_red_p_manage;
    private PackageManager mPackageManager;
    ChatBean m_current_hongbao;
    /**
     * Latest camera frame, guarded by captureLock; transCapture writes it and handleMessage
     * consumes it.
     */
    private Bitmap captureBitmap;
    /**
     * True sends the next frame to the automatic save path; it stays true until a manual capture
     * or onCreate clears it.
     */
    private AtomicBoolean saveCapture = new AtomicBoolean();
    private Object captureLock = new Object();

    /**
     * Clears the auto flag first so the returned frame takes the manual gallery path.
     */
    public void manualCapture() {
        saveCapture.set(false);
        m_delegate.TakeOneShot();
    }

    /**
     * Replaces any frame not yet consumed, recycling it, so only the newest frame gets merged. The
     * message is chosen by saveCapture when the frame arrives, not when it was requested.
     */
    public void transCapture(Bitmap bitmap) {
        synchronized (captureLock) {
            if (captureBitmap != null && !captureBitmap.isRecycled()) {
                captureBitmap.recycle();
            }
            captureBitmap = bitmap;
        }
        if (saveCapture.get()) {
            m_handler.sendEmptyMessage(CAPTURE_SAVE_MSG);
        } else {
            m_handler.sendEmptyMessage(PopupCapture.CAPTURE_MANUAL_MSG);
        }
    }

    /**
     * The menu is built once; the title, ids and cover passed here stay fixed, and only the image
     * URL is changed on later shows.
     */
    private void initShareMenu() {
        if (mSharePopupMenu == null) {
            mSharePopupMenu = new SharePopupMenu(getActivity());
            mSharePopupMenu.setDismissListener(this);
            mSharePopupMenu.requestContent(true, 0);
            String str_url = m_delegate.GetCoverURL();
            mSharePopupMenu.setShareData(UserUtils.getUserId(), m_liveid, m_sn, m_delegate.GetTitle(), null,
                    str_url, true, UserUtils.getUserNickname(), m_delegate.GetTitle());
            mSharePopupMenu.setOptionalShareData(UserUtils.getUserId(), "live_anchor", "live");
        }
    }

    private void showShareMenu(String imageUrl) {
        initShareMenu();
        mSharePopupMenu.shouldCapture(false);
        mSharePopupMenu.setImageUrl(imageUrl);
        mSharePopupMenu.showMenu();
    }

    boolean m_b_hidechat = false;
    /**
     * FIFO queue of red-packet chat events, filled by type 35 events and drained one per banner by
     * the timer.
     */
    List<ChatBean> m_hongbao = new ArrayList<ChatBean>();

    /**
     * Toggles a clean screen: hiding clears chat, hearts, avatars, counters, camera buttons and
     * both rows and shows the restore button. Showing again brings back the row m_b_group selects,
     * flash only for the rear camera, switch only with a front camera and beauty only with the
     * flag.
     */
    public void HideShowChat() {
        if (m_b_hidechat) {
            m_sur.setVisibility(View.VISIBLE);
            mUserHorizonlListLayout.setVisibility(View.VISIBLE);
            mChatLayout.setVisibility(View.VISIBLE);
            m_income_view.setVisibility(View.VISIBLE);
            if (mGiftManager != null) {
                mGiftManager.setVisible(true);
            }
            m_txt_people_num.setVisibility(View.VISIBLE);
            m_income_view.setVisibility(View.VISIBLE);
            if (!m_delegate.IsUseFrontCamera()) {
                m_btn_flash_top.setVisibility(View.VISIBLE);
            }
            if (m_delegate.HasFrontCamera()) {
                m_btn_switch_top.setVisibility(View.VISIBLE);
            }
            if (m_b_group) {
                m_group1.setVisibility(View.VISIBLE);
                m_group2.setVisibility(View.INVISIBLE);
            } else {
                m_group1.setVisibility(View.INVISIBLE);
                m_group2.setVisibility(View.VISIBLE);
            }
            m_btn_showscreen.setVisibility(View.INVISIBLE);
            if (m_b_isuse_meiyanactivity)
                m_btn_beauty_top.setVisibility(View.VISIBLE);
        } else {
            mChatLayout.setVisibility(View.INVISIBLE);
            m_sur.setVisibility(View.INVISIBLE);
            mUserHorizonlListLayout.setVisibility(View.INVISIBLE);
            m_txt_people_num.setVisibility(View.INVISIBLE);
            m_income_view.setVisibility(View.INVISIBLE);
            m_btn_flash_top.setVisibility(View.GONE);
            m_btn_switch_top.setVisibility(View.INVISIBLE);
            m_group1.setVisibility(View.INVISIBLE);
            m_group2.setVisibility(View.INVISIBLE);
            m_btn_showscreen.setVisibility(View.VISIBLE);
            m_btn_beauty_top.setVisibility(View.GONE);
        }
        m_b_hidechat = m_b_hidechat ? false : true;
    }

    public void HideCountdown() {

    }

    public void HideImm(EditText edit) {
        InputMethodManager imm = (InputMethodManager) edit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * Focus is requested first; the keyboard is toggled only if the field actually took focus.
     */
    public void ShowImm(EditText edit) {
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) edit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (edit.isFocused()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            edit.invalidate();
        }
    }

    /**
     * Does nothing without a live id. The title is sent with no callback and is set locally right
     * away, whatever the server answers.
     */
    public void NetRequestModifyTitle(String str_title) {
        if (!TextUtils.isEmpty(m_liveid)) {
            Http http = new Http();
            List<HttpPair> params = new ArrayList<HttpPair>();
            params.add(new HttpPair("liveid", m_liveid));
            try {
                params.add(new HttpPair("content", str_title));
            } catch (Throwable e) {

            }
            http.post("http://" + HttpConstant.HOST_LIVING + "/live/setContent", params, null);
            m_delegate.SetTitle(str_title);
        }
    }

    /**
     * Mode 250 with a gift popup whose fly price exceeds the stored balance shows the recharge
     * dialog instead of sending. Otherwise the comment is posted, reusing one Http instance, and
     * nothing happens without a live id.
     */
    public void NetRequestSendChat(final String str_chat, final int mode) {
        if (!TextUtils.isEmpty(m_liveid)) {
            // mode 250 is a paid fly message
            if (mode == 250 &&
                    m_gift != null &&
                    WalletManager.getBalance(UserUtils.getUserId()) < m_gift.getFlyAmount()) {
                m_gift.showAuchorRechargeTipDialog();
            } else {
                if (http == null) {
                    http = new Http();
                }
                List<HttpPair> params = new ArrayList<HttpPair>();
                params.add(new HttpPair("liveid", String.valueOf(m_liveid)));
                try {
                    params.add(new HttpPair("content", str_chat));
                } catch (Throwable e) {

                }
                if (mode == 250) {
                    // Fly messages also send the fly gift id alongside the text.
                    params.add(new HttpPair("gift", m_gift.getFlyid()));
                }

                http.post(HttpConstant.FEED.CommentFeed, params, new HttpCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                        // The server does not echo the sender's own line here, so a local type 9
                        // chat entry marked as sender is built and queued for display.
                        ChatBean chatBean = new ChatBean();
                        chatBean.text = str_chat;
                        chatBean.isSender = true;
                        chatBean.type = 9;
                        chatBean.liveid = m_liveid;

                        chatBean.roomId = String.valueOf(m_liveid);
                        chatBean.anchorBean = AuchorBean.createFromUser();
                        chatBean.anchorBean.isYouke = false;
                        m_msg_serialization.SetMsg(chatBean, 0);
                        // A successful fly message is also flown on screen and its price is taken
                        // from the stored balance; e.g. balance 100 and price 30 store 70.
                        if (mode == 250) {
                            if (mFlyManager != null) {
                                mFlyManager.onFlyArrived(chatBean);
                            }
                            WalletManager.saveBalance(UserUtils.getUserId(), WalletManager.getBalance(UserUtils.getUserId()) - m_gift.getFlyAmount());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg, int errno) {
                        // Codes 1606, 1607, 1615 and 1616 have fixed toasts, 1612 shows the server
                        // message, and any other code shows a generic retry toast.
                        switch (errno) {
                            case 1606:
                                ToastUtils.showToast(mContext, "您没有在聊天室里");
                                break;
                            case 1607:
                                ToastUtils.showToast(mContext, "您的账号被冻结");
                                break;
                            case 1612:
                                ToastUtils.showToast(mContext, msg);
                                break;
                            case 1615:
                                ToastUtils.showToast(mContext, "您已被播主拉黑");
                                break;
                            case 1616:
                                ToastUtils.showToast(mContext, "您的发言含有敏感词汇");
                                break;
                            default:
                                ToastUtils.showToast(getActivity(), "发送失败，请重试");
                        }
                    }
                });
            }
        }
    }

    /**
     * Answer to the config request made on the third timer tick; only the owner notice key with a
     * non-empty list is shown, as chat notices.
     */
    public void onEventMainThread(ControlDBInfo data) {
        if (isDestoryed()) {
            return;
        }
        if (data != null && !TextUtils.isEmpty(data.key)) {
            if (data.key.equals(IControlManager.STR_ECON_OWNER_NOTICE)) {
                String str_lists = data.value;
                ArrayList<String> arr_strs = ControlManager.doStringToList(str_lists);
                if (arr_strs == null || arr_strs.size() <= 0)
                    return;
                mChatManager.showNotice(arr_strs);
            }
        }
    }

    /**
     * Assumes every BasePushMessage posted here is a PushSimuBean; only the TYPE_SIMU kind updates
     * the system info line.
     */
    public void onEventMainThread(BasePushMessage data) {
        PushSimuBean data_inner = (PushSimuBean) data;
        if (data_inner.mType == PushState.TYPE_SIMU) {
            m_tv_sysinfo.setTitle(data_inner.user.nickname, data_inner.mText);
        }
    }

    /**
     * Users banned during this live; the profile dialog is opened with their ban state.
     */
    List<String> m_arr_ban_uids = new ArrayList<String>();


    /**
     * Handles every chat-room event. Action 1 rejoins the room after a reconnect, then the type
     * picks the handling; every type except 10001 is ignored unless it belongs to the current
     * room.
     */
    public void onEventMainThread(ChatBean chatBean) {
        if (isDestoryed()) {
            return;
        }
        switch (chatBean.action) {
            case 1:// 重连
                LogSave.captureLog("谈谈:重连-ACTION_STATE_CONNECTED，m_liveid=" + m_liveid);
                ChatRoomPushReceiver.getInstance(String.valueOf(m_liveid)).joinRoom();
                break;
        }

        switch (chatBean.type) {
            // End of live: both close types end the live and open the admin view; they differ only
            // in what is logged.
            case 3:
                if (checkRoom(chatBean.roomId)) {
                    if (chatBean.closeType == 0) {
                        LogSave.captureLog("谈谈:停播没有删除-TYPE_LIVE_FINISH，m_liveid=" + m_liveid);
                        m_delegate.EndLiveEnterAdminFrag();
                    } else {
                        LogSave.captureLog("谈谈:停播并且删除了-TYPE_LIVE_FINISH，m_liveid=" + m_liveid);
                        m_delegate.EndLiveEnterAdminFrag();
                    }
                }
                break;

            // Member join, ignored when it is the broadcaster. The total keeps the larger of its
            // old value, the server's watches and the current count; e.g. watches 50 with
            // memberCount 80 gives 80. The label shows that total, and the joiner gets an avatar
            // and a chat line.
            case 10:
                if (checkRoom(chatBean.roomId)) {
                    if (!UserUtils.getUserId().equals(chatBean.anchorBean.uid)) {
                        if (m_n_total_num <= chatBean.watches)
                            m_n_total_num = chatBean.watches;
                        m_n_curr_num = chatBean.memberCount;
                        if (m_n_total_num < m_n_curr_num) {
                            m_n_total_num = m_n_curr_num;
                        }
                        String str_people = String.format("%d人", m_n_total_num);
                        m_txt_people_num.setText(str_people);
                        AddUserItemToArray(chatBean.anchorBean);
                        LivingLog.d(TAG, "ChatState.ChatType.TYPE_MEMBER_JOIN:");

                        m_msg_serialization.SetMsg(chatBean, 0);
                    }
                }
                break;
            // Member quit removes the avatar and updates the current count, but the label keeps
            // showing the peak total, which never drops.
            case 16:
                if (checkRoom(chatBean.roomId)) {
                    if (chatBean.anchorBean != null && !TextUtils.isEmpty(chatBean.anchorBean.uid)) {
                        DeleteUserItemFromArray(chatBean.anchorBean.uid);
                    }
                    m_n_curr_num = chatBean.memberCount;
                    String str_people = String.format("%d人", m_n_total_num);
                    m_txt_people_num.setText(str_people);
                    LivingLog.d(TAG, "ChatState.ChatType.TYPE_MEMBER_QUIT:");
                }
                break;
            // These types go to the chat through pacing. Type 9 with a gift comment also flies;
            // type 35 is queued for the banner and its host amount is added to the stored balance;
            // a red packet meant for the anchor also plays as a gift.
            case 9:
            case 17:
            case 18:
            case 35:
            case 41:
                if (checkRoom(chatBean.roomId)) {
                    if (9 == chatBean.type && mFlyManager != null && chatBean.giftComment > 0) {
                        mFlyManager.onFlyArrived(chatBean);
                    }

                    m_msg_serialization.SetMsg(chatBean, 0);
                    if (35 == chatBean.type) {
                        m_hongbao.add(chatBean);
                        WalletManager.saveBalance(UserUtils.getUserId(), WalletManager.getBalance(UserUtils.getUserId()) + chatBean.redBean.hostAmount);
                    }
                    if (chatBean.redBean != null && chatBean.redBean.type == RedBean.TYPE_FOR_ANCHOR) {
                        mGiftManager.addChatBean(chatBean);
                    }
                }
                break;
            case 8:
                if (checkRoom(chatBean.roomId)) {
                    if(!TextUtils.isEmpty(chatBean.anchorBean.uid)) {
                        LivingLog.d("wzt-uid","uid:"+chatBean.anchorBean.uid);
                        // An unparsable uid falls back to 20000000 and so counts as a real user;
                        // e.g. uid 12345 is 5 characters and below the limit, so it gets no light.
                        long uid = NumberUtils.parseLong(chatBean.anchorBean.uid, 20000000);
                        // uid 很小的是游客点赞，就不显示头像了
                        if (chatBean.anchorBean.uid.length() > 8 || uid >= 20000000) {
                            Boolean praised = praiseMap.get(chatBean.anchorBean.uid);
                            if (praised == null || !praised) {
                                praiseMap.put(chatBean.anchorBean.uid, true);
                                addPraiseLight(chatBean.anchorBean);
                            }
                        }
                    }

                    // The praise total only grows, so out-of-order events cannot lower it.
                    if (chatBean.total > m_n_praise_num) {
                        m_n_praise_num = chatBean.total;
                    }
                    // One heart is queued per praise in the event; every heart uses this user's id
                    // and the live id, which decide its bitmap in PraiseArrived.
                    for (int i = 0; i < chatBean.num; i++) {
                        m_msg_serialization.SetPraise(UserUtils.getUserId(),
                                m_liveid);
                    }
                }
                break;
            case 42:
                if (checkRoom(chatBean.roomId)) {
                    m_msg_serialization.SetMsg(chatBean, 0);
                }
                break;
            // Type 31 updates the system info line with the nickname and text.
            case 31:
                if (checkRoom(chatBean.roomId)) {
                    m_tv_sysinfo.setTitle(chatBean.anchorBean.nickname, chatBean.text);
                }
                break;
            // Gift event with sender, receiver and gift info all present. For gifts to this
            // broadcaster, income only rises, the stored balance is replaced by receiverBalance,
            // and the animation is skipped when GiftManager reports the gift as sent by this user.
            // Every complete gift also becomes a chat line.
            case 30:
                if (checkRoom(chatBean.roomId)) {
                    if (chatBean != null && chatBean.sender != null && chatBean.receiver != null && chatBean.giftInfo != null) {
                        if (TextUtils.equals(UserUtils.getUserId(), chatBean.receiver.uid)) {
                            if (chatBean.receiver_income_p > m_n_income) {
                                m_n_income = chatBean.receiver_income_p;
                                m_income_view.SetIncomeNum(m_n_income);
                            }
                            if (!mGiftManager.sendBySelf(chatBean)) {
                                mGiftManager.addChatBean(chatBean);
                            }
                            WalletManager.saveBalance(UserUtils.getUserId(), chatBean.receiverBalance);
                        }
                        m_msg_serialization.SetMsg(chatBean, 0);
                    }
                }
                break;
            // The stored balance is overwritten by the event's balance; a non-empty anchor text is
            // shown in chat, and a share_heart sub-action plays a generated share gift from the
            // sender.
            case 29:
                if (checkRoom(chatBean.roomId)) {
                    WalletManager.saveBalance(UserUtils.getUserId(), chatBean.balance);
                    if (!TextUtils.isEmpty(chatBean.anchor_describe)) {
                        chatBean.text = chatBean.anchor_describe;
                        m_msg_serialization.SetMsg(chatBean, 0);
                    }
                    if(TextUtils.equals(chatBean.subAction,"share_heart")
                            && chatBean.sender != null
                            && mGiftManager != null){
                        mGiftManager.addChatBean(GiftManager.generateShareGiftChatBean(chatBean.sender,
                                AuchorBean.createFromUser()));
                    }
                }
                break;
            // Added straight to the chat list without pacing; with the privilege switch on,
            // senders of level 10 or more also fly. For the broadcaster's own events the stored
            // level and exp are only raised, never lowered.
            case 36:
                if (checkRoom(chatBean.roomId)) {
                    if (chatBean.anchorBean != null) {
                        mChatManager.addCommentData(chatBean);
                        if (PreferenceManager.getPrivilegeSwitch()) {
                            if (chatBean.anchorBean.level >= 10 && mFlyManager != null) {
                                mFlyManager.onFlyArrived(chatBean);
                            }
                        }
                        if (UserUtils.getUserId().equals(chatBean.anchorBean.uid)) {
                            if (UserUtils.getUserId().equals(chatBean.anchorBean.uid)) {
                                if (UserUtils.getUserLevel() < chatBean.anchorBean.level) {
                                    UserUtils.setUserLevel(chatBean.anchorBean.level);
                                }
                                if (UserUtils.getUserExp() < chatBean.anchorBean.exp) {
                                    UserUtils.setUserExp(chatBean.anchorBean.exp);
                                }
                            }
                        }
                    }
                }
                break;

            // Rejoins the room without a room check.
            case 10001:
                ChatRoomPushReceiver.getInstance(m_liveid).joinRoom();
                break;
        }
    }

    /**
     * Null-aware comparison, so a null room id only matches while m_liveid is also null.
     */
    private boolean checkRoom(String roomId) {
        return TextUtils.equals(roomId, m_liveid);
    }

    // 点赞，飘心
    private void addPraiseLight(AuchorBean auchorBean) {
        if (mChatManager != null) {
            ChatBean chatBean = new ChatBean();
            chatBean.liveid = m_liveid;
            chatBean.type = 103;
            chatBean.anchorBean = auchorBean;
            mChatManager.addCommentData(chatBean);
        }
    }

    /**
     * Result of a ban request: success adds a type 18 chat notice with the nickname, shows a toast
     * and remembers the uid; a failure only shows a retry toast. Other user event types are
     * ignored.
     */
    public void onEventMainThread(UserBean userbean) {
        if (isDestoryed()) {
            return;
        }
        LivingLog.d(TAG, "onEventMainThread(UserBean userbean)");
        if (userbean.type == UserState.BANSOMEONE
                && userbean.errno == 0) {
            ChatBean banChatBean = new ChatBean();
            banChatBean.type = 18;
            banChatBean.anchorBean = new AuchorBean();
            banChatBean.anchorBean.nickname = userbean.mUserName;
            mChatManager.addCommentData(banChatBean);
            LivingLog.d(TAG, "onEventMainThread(UserBean userbean) ban+1");
            ToastUtils.showToast(getActivity(), "已禁止" + userbean.mUserName + "发言");

            LogSave.captureLog("已禁止" + userbean.mUserName + "发言,liveid=" + m_liveid);
            m_arr_ban_uids.add(userbean.mUserId);
        } else if (userbean.type == UserState.BANSOMEONE
                && userbean.errno != 0) {
            LivingLog.d(TAG, "onEventMainThread(UserBean userbean) ban failed");
            ToastUtils.showToast(getActivity(), "禁言失败，请重试");
        }
    }

    MsgSerialization m_msg_serialization;

    /**
     * Paced callback from MsgSerialization; this is where queued chat entries reach the chat list.
     */
    public void MsgArrived(MsgSerialization.MsgSerializationMsgInfo m) {
        mChatManager.addCommentData(m.user_item);
    }

    VoteSurface m_sur;

    /**
     * Paced heart callback; the heart bitmap is chosen from the user id and room id.
     */
    public void PraiseArrived(MsgSerialization.MsgSerializationPraiseInfo p) {
        m_sur.click(GlobalFunctions.GetBitmapLove(GlobalFunctions.GetHeartType(p.userid, p.roomid)));
    }

    private String changePraiseNumToStr(int num) {
        String s;
        if (num >= 10000) {
            float showTotal;
            DecimalFormat dcmFmt = new DecimalFormat("0.0");
            showTotal = (float) num / 10000.0f;
            s = dcmFmt.format(showTotal) + "w";
        } else {
            s = String.valueOf(num);
        }
        return s;
    }

    HorizontalListView mUserHorizonlListLayout;
    ListAdapterUserHorizontalListView mListAdapterUserListRecycleView;
    /**
     * Avatar strip data, shared with the adapter; its size is also reported each second as the
     * watcher count.
     */
    List<AuchorBean> m_arr_all_users = new ArrayList<AuchorBean>();
    /**
     * Peak viewer count shown in the label; m_n_curr_num is the latest member count from the
     * server.
     */
    int m_n_total_num = 0;
    int m_n_curr_num = 0;
    int m_n_praise_num = 0;

    private void setUserNum() {
        m_arr_all_users.size();
    }

    DialogUserProfileManager dialogUserProfileManager;

    /**
     * Creates the profile dialog once with its say, gift and report listeners, then opens it with
     * whether this user is already banned.
     */
    private void showUserProfileDialogForHost(String clickUid,
                                              String userName) {
        if (dialogUserProfileManager == null) {
            dialogUserProfileManager = new DialogUserProfileManager(getActivity());
            dialogUserProfileManager.setOnClickToSayListener(this);
            dialogUserProfileManager.setOnClickGiftListener(this);
            dialogUserProfileManager.setReportAuchorListener(mReportAuchorListener);
        }
        if (m_arr_ban_uids.contains(clickUid)) {
            dialogUserProfileManager.showDialogForHostLookAtUser(clickUid,
                    userName, m_liveid, true);
        } else {
            dialogUserProfileManager.showDialogForHostLookAtUser(clickUid,
                    userName, m_liveid, false);
        }
    }

    /**
     * Skips a user whose uid already appears, compared case-insensitively. Only non-guest
     * additions re-sort the list, so a guest stays at the end until the next sort.
     */
    private void AddUserItemToArray(AuchorBean item) {
        boolean b_add = true;
        for (int i = 0; i < m_arr_all_users.size(); i++) {
            if (item.uid.equalsIgnoreCase(m_arr_all_users.get(i).uid)) {
                b_add = false;
                break;
            }
        }
        if (b_add) {
            m_arr_all_users.add(item);
            if (!item.isYouke) {
                Collections.sort(m_arr_all_users, new ListComparator());
            }
            if (mUserHorizonlListLayout != null) {
                if (mListAdapterUserListRecycleView != null) {
                    mListAdapterUserListRecycleView.notifyDataSetChanged();
                }
                setUserNum();
            }
        }
    }

    /**
     * Returns the index of the first exact uid match, or -1 when there is none.
     */
    private int HasUserByID(String str_id, List<AuchorBean> arr_tmp) {
        int n_index = -1;
        for (int i = 0; i < arr_tmp.size(); i++) {
            if (arr_tmp.get(i).uid.equals(str_id)) {
                n_index = i;
                break;
            }
        }
        return n_index;
    }

    private void DeleteUserItemFromArray(List<String> listUsers) {
        for (int i = 0; i < listUsers.size(); i++) {
            int n_index = HasUserByID(listUsers.get(i), m_arr_all_users);
            if (n_index != -1)
                m_arr_all_users.remove(n_index);
        }
    }

    /**
     * Removes the first avatar with an exact uid match and refreshes the adapter only if something
     * was removed.
     */
    private void DeleteUserItemFromArray(String uid) {
        int n_index = HasUserByID(uid, m_arr_all_users);
        if (n_index != -1) {
            m_arr_all_users.remove(n_index);
            if (mListAdapterUserListRecycleView != null) {
                mListAdapterUserListRecycleView.notifyDataSetChanged();
            }
        }
        setUserNum();
    }

    /**
     * Share-tip schedule filled in onCreateView and walked by the timer.
     */
    List<ControlTip> m_share_tip_ctrl = new ArrayList<ControlTip>();

    public void onClickToSay(String nickName) {
        if (m_emojiedit_frag != null) {
            m_emojiedit_frag.setEditTextText("@" + nickName + " ");
        }
        onClick(m_btn_showedit);
    }

    /**
     * Red-packet lines (type 35) open the packet; any other line with a user opens that user's
     * profile.
     */
    @Override
    public void onCommentClick(ChatBean item) {
        if (item == null) {
            return;
        }
        if (item.type == 35) {
            if (mPackageManager == null) {
                mPackageManager = new PackageManager(this, m_liveid);
            }
            EventAgentWrapper.onClickEvent(getActivity(), TAG, RADPACKET);
            mPackageManager.StartPackage(item);
        } else if (item.anchorBean != null) {
            showUserProfileDialogForHost(item.anchorBean.uid,
                    item.anchorBean.getVerifiedName());
        }
    }

    /**
     * Closes the end-live dialog and income popup when the live is being torn down.
     */
    public void Uninit() {
        CloseDlg();
        if (m_income_view != null) {
            m_income_view.HidePop();
        }
        HideCountdown();
    }

    CustomDialog dlg;

    /**
     * End-live dialog, reused across shows, pinned full width to the top. It shows the title, or
     * the user's name when there is none, and the elapsed time; with no cover URL a frame is taken
     * to serve as one.
     */
    public void ShowCloseDlg() {
        if (dlg == null) {
            dlg = new CustomDialog(getActivity(), R.style.CustomDialog,
                    R.layout.live_frag_edittitle);
        }
        Window dialogWindow = dlg.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setWindowAnimations(R.style.DataSheetAnimation_Two);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        final EditTextWithFont m_edit = (EditTextWithFont) dlg.findViewById(R.id.edit);
        final Button m_btn_continue = (Button) dlg
                .findViewById(R.id.btn_continue_live);
        final Button m_btn_modify_title = (Button) dlg
                .findViewById(R.id.btn_modify_title);
        final TextViewWithBlodFont m_text_title_in_rl = (TextViewWithBlodFont) dlg
                .findViewById(R.id.live_title);
        String str_title = m_delegate.GetTitle();
        if (TextUtils.isEmpty(str_title)) {
            m_text_title_in_rl
                    .setText(UserUtils.getUserVerifiedName() + "的直播");
        } else {
            m_text_title_in_rl.setText(str_title);
        }
        final TextViewWithFont m_text_des_in_rl = (TextViewWithFont) dlg
                .findViewById(R.id.live_des);
        m_text_des_in_rl.setText(GetLiveTimeFormatString());
        final ImageView view = (ImageView) dlg.findViewById(R.id.img_cover);
        if (TextUtils.isEmpty(m_delegate.GetCoverURL())) {
            final String str_path = m_delegate.GetShotCoverPath();
            m_delegate.TakeOneShot();
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestoryed()) {
                        return;
                    }
                    if (new File(str_path).isFile()) {
                    }
                }
            }, 1500L);
        }
        // Switches the dialog into title-editing mode: title and edit button hide, the main button
        // gets the two-character confirm label and the keyboard opens.
        m_btn_modify_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_btn_modify_title.setVisibility(View.INVISIBLE);
                m_text_title_in_rl.setVisibility(View.INVISIBLE);
                m_btn_continue.setText("确认");
                m_btn_continue.setBackgroundResource(R.drawable.btn_bg_live_confirm);
                m_edit.setVisibility(View.VISIBLE);
                ShowImm(m_edit);
            }
        });
        // The button label doubles as the mode flag: longer than two characters means not editing,
        // so the live ends. In edit mode an empty field cancels the edit, and non-empty text
        // becomes the new title and is sent to the server; both paths dismiss.
        m_btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_btn_continue.getText().length() > 2) {
                    m_delegate.EndLiveEnterSumView();
                    dlg.dismiss();
                } else if (m_edit.getText().toString().length() == 0) {
                    m_btn_continue
                            .setBackgroundResource(R.drawable.btn_bg_live_continue);
                    m_btn_continue.setText("结束直播");
                    m_btn_modify_title.setVisibility(View.VISIBLE);
                    m_text_title_in_rl.setVisibility(View.VISIBLE);

                    HideImm(m_edit);
                    m_edit.setVisibility(View.INVISIBLE);
                    dlg.dismiss();
                } else {
                    m_btn_continue
                            .setBackgroundResource(R.drawable.btn_bg_live_continue);
                    m_btn_continue.setText("结束直播");
                    m_btn_modify_title.setVisibility(View.VISIBLE);
                    m_text_title_in_rl.setVisibility(View.VISIBLE);

                    HideImm(m_edit);
                    m_edit.setVisibility(View.INVISIBLE);
                    m_text_title_in_rl.setText(m_edit.getText().toString());
                    NetRequestModifyTitle(m_edit.getText().toString());
                    dlg.dismiss();
                }
            }
        });
        m_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                if (arg0.length() > MAX_TEXT_LEN) {
                    arg0.delete(MAX_TEXT_LEN, arg0.length());
                    m_edit.setText(arg0);
                    m_edit.setSelection(MAX_TEXT_LEN);
                }
            }
        });
        // Every dismiss resets the dialog to its end-live state, so the next show never starts in
        // edit mode.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                m_btn_continue.setBackgroundResource(R.drawable.btn_bg_live_continue);
                m_btn_continue.setText("结束直播");
                m_btn_modify_title.setVisibility(View.VISIBLE);
                m_text_title_in_rl.setVisibility(View.VISIBLE);

                m_edit.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void CloseDlg() {
        if (dlg != null)
            if (dlg.isShowing())
                dlg.dismiss();
    }


    /**
     * Empty input is ignored; non-numeric text throws NumberFormatException, and so does a number
     * outside the int range because it is parsed as an Integer first.
     */
    public void SetIncomeMoney(String str_money) {
        if (m_income_view == null) {
            return;
        }
        if (!TextUtils.isEmpty(str_money)) {
            m_income_view.SetIncomeNum(Integer.valueOf(str_money));
            m_n_income = Long.valueOf(str_money);
        }
    }

    public long GetIncomeMoney() {
        return m_n_income;
    }

    GiftManager mGiftManager;

    private FlyManager mFlyManager;

    /**
     * Opens the gift popup targeting the given user, when SetLiveID has created it.
     */
    public void onClickGift(AuchorBean auchor) {
        if (m_gift != null) {
            m_gift.showPopup(auchor);
        }
    }

    /**
     * A successful gift with gift info plays its animation.
     */
    @Override
    public void sendGiftSuccess(ChatBean chatBean) {
        if (chatBean != null && chatBean.giftInfo != null) {
            mGiftManager.addChatBean(chatBean);
        } else if (chatBean != null && chatBean.redBean != null) {
        }
    }

    /**
     * True when the first button row is the chosen one; it is read by the layout-restore message
     * and HideShowChat.
     */
    boolean m_b_group = true;

    public void setStatusHeight(int status_height) {
        statusHeight = status_height;
    }

    private SharePopupMenu mSharePopupMenu;

    /**
     * The bottom bar slides out while the share menu is open and back when it closes.
     */
    @Override
    public void onShareMenuShow() {
        showBottom(false);
    }

    @Override
    public void onShareMenuDismiss() {
        showBottom(true);
    }

    private void showFlyView(boolean show) {
        if (mFlyManager != null) {
            mFlyManager.setVisible(show);
        }
    }

    /**
     * Clears any running animation before starting the new one, so quick show and hide calls do
     * not overlap; visibility is set right away while the animation plays.
     */
    private void showBottom(boolean show) {
        if (rel_bottom != null) {
            if (show) {
                rel_bottom.clearAnimation();
                rel_bottom.startAnimation(bottomAnimIn);
                rel_bottom.setVisibility(View.VISIBLE);
            } else {
                rel_bottom.clearAnimation();
                rel_bottom.startAnimation(bottomAnimOut);
                rel_bottom.setVisibility(View.INVISIBLE);
            }
        }
    }

    private RelativeLayout mLiveTop;
    private ViewPropertyAnimator animate;
    private ViewPropertyAnimator animateMore;

    /**
     * Gift lane avatar taps are logged with source 1 and fly item taps with source 2 before the
     * profile dialog opens.
     */
    @Override
    public void onAvatarViewClick(View view, AuchorBean sender) {
        if (sender!=null){
            EventAgentWrapper.onFlyViewClick(getActivity(), 1,
                    m_liveid, UserUtils.getUserId(), sender.uid);
            showUserProfileDialogForHost(sender.uid, sender.getVerifiedName());
        }
    }

    @Override
    public void onFlyItemAvatarClick(FlyItemView flyItemView) {
        if (flyItemView == null || flyItemView.flyItem == null) {
            return;
        }
        AuchorBean auchorBean = flyItemView.flyItem.sender;
        if (auchorBean != null) {
            EventAgentWrapper.onFlyViewClick(getActivity(), 2,
                    m_liveid, UserUtils.getUserId(), auchorBean.uid);
            showUserProfileDialogForHost(auchorBean.uid, auchorBean.getVerifiedName());
        }
    }

    /**
     * Only takes effect once the share menu has been created.
     */
    public void shouldShare(boolean should) {
        if (mSharePopupMenu != null) {
            mSharePopupMenu.shouldShare(should);
        }
    }

    LeftGiftAnimView mGiftAnimViewFirst;
    LeftGiftAnimView mGiftAnimViewSecond;
    BigGiftAnimView mBigGiftAnimView;

    /**
     * Opens a report dialog for the user chosen in the profile dialog.
     */
    private DialogUserProfileManager.ReportAuchorListener mReportAuchorListener  = new DialogUserProfileManager.ReportAuchorListener() {

        @Override
        public void report(String uid) {
            ReportDialog reportDialog = new ReportDialog(getActivity(), uid);
            reportDialog.show();
        }
    };
}
