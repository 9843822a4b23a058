/*
 * Shows a full-width mini profile card for another user and wires its buttons to follow, block,
 * report, mute, kick, gift, mention and message-check actions. Each of the three public
 * showDialogFor... calls records the viewer role, the target uid and a name, then
 * showDialogManager takes one of two paths. If the uid is the logged-in user's own, it hands off
 * to DialogUserProfileMySelfManager. Otherwise it inflates the layout once, resets it to
 * placeholders, toggles the dialog and fetches the target's AuchorBean into mUserBean, which
 * several actions wait for. Follow results come back as UserBean events on the event bus, which
 * this object joins on first show and leaves in onDestroy, and network callbacks first check that
 * the host activity is still alive.
 */
package com.bralefen.dialog.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.bralefen.personal.PersonalActivity;
import com.bralefen.plugin.R;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserState;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.GoldBorderRoundedImageView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.UserLevelView;
import com.lidroid.xutils.BaseBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * show user info
 */
public class DialogUserProfileManager implements View.OnClickListener {

    private static final String TAG = DialogUserProfileManager.class.getSimpleName();

    /**
     * Only compared with FROM_REPLAY in updateView; the default 0 matches none of the three
     * constants, so the card behaves as non-replay until setFromWhere is called.
     */
    private int fromWhere = 0;

    /**
     * Values for setFromWhere; of these, only FROM_REPLAY is read in this class.
     */
    public static final int FROM_CHAT = 1;
    public static final int FROM_LIVING = 2;
    public static final int FROM_REPLAY = 3;

    /**
     * Request code for the login screen opened by startLogin, so the host activity can recognise
     * that result in its onActivityResult.
     */
    public static final int REQUEST_CODE_FOR_PROFILE = 50005;

    // dialog object
    private Dialog mDialog = null;
    /**
     * Must be an Activity rather than a plain Context, because startActivityForResult and
     * isFinishing are needed; when it is null or finishing, isContextFinished makes every callback
     * a no-op.
     */
    private Activity mContext = null;
    // dialog content view
    private View layout;
    // user head image view
    private GoldBorderRoundedImageView mHeaderImg;
    // username textview
    private TextView mNicknameTv;
    private ImageView mSexImg;
    private TextView mSigntureTv;
    private UserLevelView mUserLevelView;
    // focus textview
    private TextView mFocusTv;
    private TextView mSendGiftTv;
    // focus count textview
    private TextView mFocusNumTv;
    private TextView mFansTv;
    private TextView mSilenceTv;
    private TextView mKickTv;
    private TextView mLocationTv;
    private View mLocationLayout;
    private TextView mSayTv;
    private TextView mUidTv;
    // silence user dialog
    private CustomDialog mSilenceDialog;
    // progress dialog
    private ProgressDialog mProgressDialog;

    private View mPhoneModelLayout;
    private TextView mPhoneModelTv;
    private TextView mMessageTv;

    /**
     * Room id sent as "rid" by kick and silence and passed to followUser; while it is empty,
     * kickUser and silenceUser send nothing and show no message.
     */
    private String liveId = "";

    /**
     * Target uid, overwritten by each show call; used for the self check, the blacklist lookups,
     * the profile fetch and every moderation request.
     */
    private String clickUid;
    private String userName;
    /**
     * Read only for USER_LOOK_AT_HOST, where a non-empty value shows the phone-model row.
     */
    private String phoneModel;
    /**
     * Read only for USER_LOOK_AT_HOST, where a non-empty value is shown at once and takes priority
     * over the fetched profile location.
     */
    private String currentLiveLocation = "";
    /**
     * Created lazily by whichever request method runs first, then shared by all later requests
     * from this card.
     */
    private Http mHttp = null;
    private TextView mBlackTv;
    private CustomDialog mBlackDialog;
    /**
     * Built on the first self-view with the host flag of that call; later self-views reuse the
     * same instance without passing a new flag.
     */
    private DialogUserProfileMySelfManager mySelfDialog = null;

    private ReportAuchorListener mReportAuchorListener = null;
    private OnClickGiftListener onClickGiftListener = null;
    private OnClickToSayListener onClickToSayListener;

    /**
     * Null until getUser succeeds; follow, gift, report and message-check all check it and decline
     * or toast while it is null.
     */
    private AuchorBean mUserBean;
    /**
     * Set only through setGuardView, which every show resets to null, hiding the guard row.
     */
    private AuchorBean mGuardBean;

    private View mGuardView;
    private RoundedImageView mGuardImg;
    /**
     * Set by the show entry point before showDialogManager runs; updateView, resetHeaderView and
     * setHeaderViewData branch on it for visibility and location.
     */
    private ProfileType mProfileType;

    private UserUtils mUserUtils;

    /**
     * Only stores the activity and the UserUtils singleton; views are inflated on the first
     * non-self show.
     */
    public DialogUserProfileManager(Activity context) {
        super();
        mContext = context;
        mUserUtils = UserUtils.getInstance();
    }

    /**
     * Must be called before a show call, since updateView reads it while preparing the card.
     */
    public void setFromWhere(int where) {
        fromWhere = where;
    }

    /**
     * The location passed here is shown immediately and is not replaced by the fetched profile
     * location unless it was empty; an empty phoneModel hides the phone row.
     */
    public void showDialogForUserLookAtHost(String clickUid, String name,
                                            String phoneModel, String currentLocation) {
        this.mProfileType = ProfileType.USER_LOOK_AT_HOST;
        this.clickUid = clickUid;
        this.userName = name;
        this.phoneModel = phoneModel;
        this.currentLiveLocation = currentLocation;
        showDialogManager();
    }

    /**
     * Leaves phoneModel and currentLiveLocation from any earlier call untouched, but those are
     * read only for the host-view role, so they have no effect here.
     */
    public void showDialogForUserLookAtUser(String clickUid, String name) {
        this.mProfileType = ProfileType.USER_LOOK_AT_USER;
        this.clickUid = clickUid;
        this.userName = name;
        showDialogManager();
    }


    /**
     * Overwrites liveId with the given room id, which enables the kick and silence requests that
     * only this role shows buttons for.
     */
    public void showDialogForHostLookAtUser(String clickUid, String name,
                                            String liveId, boolean forbided) {

        this.mProfileType = ProfileType.HOST_LOOK_AT_USER;
        this.liveId = liveId;
        this.clickUid = clickUid;
        this.userName = name;
        showDialogManager();
    }

    /**
     * Order matters: updateView clears the previous user's data before the dialog appears, and
     * requestData comes last so its async result overwrites the placeholders. The isRegistered
     * check keeps repeated shows from registering twice on the event bus.
     */
    private void showDialogManager() {
        if (!isContextFinished()) {
            // A viewer tapping their own uid gets the separate self card instead of this one, so
            // no follow, block or moderation buttons are offered against themselves.
            if (TextUtils.equals(UserUtils.getUserId(), clickUid)) {
                if (mySelfDialog == null) {
                    mySelfDialog = new DialogUserProfileMySelfManager(mContext, mProfileType == ProfileType.HOST_LOOK_AT_USER);
                }
                mySelfDialog.showDialog();
            } else {
                if (layout == null) {
                    initView();
                }

                updateView();
                //显示View
                showDialog();
                //请求数据
                requestData();

                if (!EventBusManager.isRegistered(this)) {
                    EventBusManager.register(this);
                }
            }
        }
    }

    /**
     * Builds the dialog once and reuses it. The call toggles it: if the card is already showing,
     * it is dismissed instead of shown, so a show entry point called while the card is open closes
     * it.
     */
    private void showDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.UserMiniDialog);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setContentView(layout);

            mDialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = mDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            // Width comes from the application's display metrics in pixels; on a screen 1080
            // pixels wide, lp.width becomes 1080, so the card spans the full width.
            DisplayMetrics d = mContext.getApplicationContext().getResources().getDisplayMetrics(); // 获取屏幕尺寸
            lp.width = d.widthPixels; // 宽度设置为屏幕宽度
            dialogWindow.setAttributes(lp);
        }

        if (mDialog.isShowing()) {
            mDialog.dismiss();
        } else {
            mDialog.show();
        }
    }

    /**
     * Beyond hiddenDialog, also closes the block and silence confirmations and hides the progress
     * bar if they are up, so the host can clear every layer of this card at once.
     */
    public void hiddenAllDialog() {
        hiddenDialog();

        if (mBlackDialog != null && mBlackDialog.isShowing()) {
            mBlackDialog.dismiss();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.hideProgressBar();
        }

        if (mSilenceDialog != null && mSilenceDialog.isShowing()) {
            mSilenceDialog.dismiss();
        }
    }

    /**
     * Also hides the self card if it exists, so one call closes whichever variant is showing.
     */
    public void hiddenDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mySelfDialog != null) {
            mySelfDialog.hiddenDialog();
        }
    }

    /**
     * The host should call this when it is torn down; without it, this object stays registered on
     * the event bus and keeps receiving follow events.
     */
    public void onDestroy() {
        hiddenAllDialog();
        if (EventBusManager.isRegistered(this)) {
            EventBusManager.unregister(this);
        }
    }


    /**
     * Runs once per manager; the same views are reused for every later target, which is why
     * updateView and resetHeaderView must clear old values on each show.
     */
    private void initView() {
        layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_header_list_profile_view, null);
        mHeaderImg = (GoldBorderRoundedImageView) layout.findViewById(R.id.user_head_iv);
        mNicknameTv = (TextView) layout.findViewById(R.id.username_tv);
        mSigntureTv = (TextView) layout.findViewById(R.id.signature_tv);
        mFocusTv = (TextView) layout.findViewById(R.id.user_follow_tv);
        mSendGiftTv = (TextView) layout.findViewById(R.id.tv_send_gift);
        mFocusNumTv = (TextView) layout.findViewById(R.id.tv_focus_num);
        mFansTv = (TextView) layout.findViewById(R.id.fans_num_tv);
        mSilenceTv = (TextView) layout.findViewById(R.id.silence_tv);
        mLocationTv = (TextView) layout.findViewById(R.id.host_location_tv);
        mSayTv = (TextView) layout.findViewById(R.id.tv_say);
        mUserLevelView = (UserLevelView) layout.findViewById(R.id.user_level_view);
        mLocationLayout = layout.findViewById(R.id.layout_location);
        mBlackTv = (TextView) layout.findViewById(R.id.black_tv);
        mKickTv = (TextView) layout.findViewById(R.id.kick_tv);
        mGuardView = layout.findViewById(R.id.layout_guard);
        mGuardImg = (RoundedImageView) layout.findViewById(R.id.img_header_guard);
        mUidTv = (TextView) layout.findViewById(R.id.tv_user_id);

        mPhoneModelLayout = layout.findViewById(R.id.layout_phone_model);
        mPhoneModelTv = (TextView) layout.findViewById(R.id.tv_phone_model);
        mMessageTv = (TextView) layout.findViewById(R.id.tv_message);
        mSexImg = (ImageView) layout.findViewById(R.id.img_sex);
        // A tap on the root layout outside the card content closes the card, together with
        // setCanceledOnTouchOutside on the dialog.
        layout.findViewById(R.id.root_layout).setOnClickListener(this);
        mSilenceTv.setOnClickListener(this);
        mFocusTv.setOnClickListener(this);
        mHeaderImg.setOnClickListener(this);
        mNicknameTv.setOnClickListener(this);
        mUidTv.setOnClickListener(this);
        mSendGiftTv.setOnClickListener(this);
        mSayTv.setOnClickListener(this);
        mBlackTv.setOnClickListener(this);
        mKickTv.setOnClickListener(this);
        layout.findViewById(R.id.tv_report).setOnClickListener(this);
        mGuardView.setOnClickListener(this);
        mMessageTv.setOnClickListener(this);

        // The gift button starts hidden; no other code in this class changes its visibility.
        mSendGiftTv.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_layout:
                hiddenDialog();
                break;
            case R.id.tv_report:
                clickReport();
                break;
            // Hides the card first. An already blocked user is unblocked at once with no prompt,
            // while blocking goes through the confirmation dialog.
            case R.id.black_tv:
                hiddenDialog();
                if (BlackManager.getInstance().isUserBlackedByMeFromSet(clickUid)) {
                    BlackManager.getInstance().blackCancelUser(clickUid);
                } else {
                    showBlackDialog();
                }
                break;
            case R.id.user_follow_tv: // 关注主播
                addFollow();
                break;

            case R.id.tv_send_gift:
                hiddenDialog();
                sendGift();
                break;
            // Passes the shown nickname to the host listener for a mention; nothing happens when
            // no listener is set or when the name passed to the show call was empty.
            case R.id.tv_say:
                hiddenDialog();
                if (onClickToSayListener != null) {
                    if (!TextUtils.isEmpty(userName)) {
                        onClickToSayListener.onClickToSay(userName);
                    }
                }
                break;
            // The statistics event is recorded on every tap, even when the confirmation is then
            // cancelled or the network is off and no dialog appears.
            case R.id.silence_tv: {
                showSelenceDialog();
                EventAgentWrapper.onRecordCommentsBlock(mContext, liveId, UserUtils.getUserId(), clickUid);
                break;
            }
            case R.id.kick_tv:
                kickUser();
                break;
            case R.id.tv_message:
                checkMessageAllowed();
                break;
            default:
                break;
        }
    }

    private void doChat() {

    }

    // 检测是否禁止私信
    private void checkMessageAllowed() {
        if (!isContextFinished()) {
            if (mUserBean == null) {
                ToastUtils.showToast(BaseApplication.getContext(), "正在获取用户信息中，请稍后重试");
                return;
            }
            if (HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
                if (mHttp == null) {
                    mHttp = new Http();
                }
                String id = mUserBean.uid;
                List<HttpPair> pairs = new ArrayList<>();
                pairs.add(new HttpPair("receiver", id));
                mHttp.post(HttpConstant.FEED.MessageCheck, pairs, new HttpCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                        if (!isContextFinished()) {
                            LivingLog.d("ywl", responseInfo.data);
                            doChat();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg, int errorNo) {
                        if (!isContextFinished()) {
                            if (!TextUtils.isEmpty(msg)) {
                                LivingLog.d("ywl", msg);
                            }

                            // Each of the five listed error numbers gets its own specific toast;
                            // any other number, including zero, gets the generic retry toast.
                            if (1105 == errorNo) {
                                ToastUtils.showToast(BaseApplication.getContext(), "该用户已被封禁");
                            } else if (1622 == errorNo) {
                                ToastUtils.showToast(BaseApplication.getContext(), "只有互相关注才能私信，快积极互粉吧！");
                            } else if (1624 == errorNo) {
                                ToastUtils.showToast(BaseApplication.getContext(), "不支持私信消息");
                            } else if (1625 == errorNo) {
                                ToastUtils.showToast(BaseApplication.getContext(), "您已拉黑对方，如需私信请先移出黑名单");
                            } else if (1615 == errorNo) {
                                ToastUtils.showToast(BaseApplication.getContext(), "抱歉，对方拒收你的私信");
                            } else {
                                ToastUtils.showToast(BaseApplication.getContext(), "操作失败，请稍后重试");
                            }
                        }
                    }
                });
            } else {
                ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.network_disabled));
            }
        }
    }


    //踢人
    private void kickUser() {

        if (HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
            if (!TextUtils.isEmpty(liveId)) {
                List<HttpPair> pairs = new ArrayList<>();
                pairs.add(new HttpPair("rid", liveId));
                pairs.add(new HttpPair("uid", clickUid));
                if (mHttp == null) {
                    mHttp = new Http();
                }
                mHttp.get(HttpConstant.Login.KickUser, pairs, new HttpCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                        if (!isContextFinished()) {
                            LivingLog.d("ywl", responseInfo.data);
                            ToastUtils.showToast(BaseApplication.getContext(), "踢人成功");
                            hiddenDialog();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg, int errorNo) {
                        if (!isContextFinished()) {
                            if (!TextUtils.isEmpty(msg)) {
                                LivingLog.d("ywl", msg);
                            }
                            ToastUtils.showToast(BaseApplication.getContext(), "踢人失败，请稍后重试");
                        }
                    }
                });
            }

        } else {
            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.network_disabled));
        }
    }

    //禁言
    private void silenceUser() {

        if (HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
            if (!TextUtils.isEmpty(liveId)) {
                if (mHttp == null) {
                    mHttp = new Http();
                }
                List<HttpPair> pairs = new ArrayList<>();
                pairs.add(new HttpPair("rid", liveId));
                pairs.add(new HttpPair("uid", clickUid));
                mHttp.get(HttpConstant.Login.SilenceUser,
                        pairs, new HttpCallBack<BaseBean>(BaseBean.class) {
                            @Override
                            public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                                if (!isContextFinished()) {
                                    LivingLog.d("ywl", responseInfo.data);
                                    ToastUtils.showToast(BaseApplication.getContext(),
                                            "禁言成功");
                                    hiddenDialog();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error,
                                                  String msg, int errorNo) {
                                if (!isContextFinished()) {
                                    if (!TextUtils.isEmpty(msg)) {
                                        LivingLog.d("ywl", msg);
                                    }
                                    ToastUtils.showToast(BaseApplication.getContext(),
                                            "禁言失败");
                                }
                            }
                        });

            }
        } else {
            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.network_disabled));
        }
    }

    /**
     * Starts the personal page with an AuchorBean that carries only the uid, under the "user_bean"
     * extra; other fields are left at their defaults for that screen to fill.
     */
    private void openPersonalActivity(String clickUid) {
        if (!isContextFinished()) {
            Intent intent = new Intent(new Intent(mContext, PersonalActivity.class));
            AuchorBean bean = new AuchorBean();
            bean.uid = clickUid;
            intent.putExtra("user_bean", bean);
            mContext.startActivity(intent);
        }
    }

    /**
     * The network check comes before the login check, so an offline guest gets the toast rather
     * than the login screen. If logged in but the profile has not loaded, the tap does nothing;
     * the result arrives later through onEventMainThread.
     */
    private void addFollow() {
        if (!HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.network_disabled));
            return;
        }
        if (UserUtils.isLogin()) {
            if (mUserBean != null) {
                mUserUtils.followUser(clickUid, liveId);
            }
        } else {
            startLogin();
        }
    }

    private void startLogin() {
        Intent intent = new Intent(mContext, LoginAndRegisterActivity.class);
        mContext.startActivityForResult(intent, REQUEST_CODE_FOR_PROFILE);
    }

    /**
     * The login check comes first here. With no listener the tap does nothing; with a listener but
     * no profile yet, the toast tells apart being offline from data still loading.
     */
    private void sendGift() {

        if (UserUtils.isLogin()) {
            if (onClickGiftListener != null) {
                if (mUserBean != null) {
                    onClickGiftListener.onClickGift(mUserBean);
                } else {
                    if (!HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
                        ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.network_disabled));
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), "正在获取用户信息，请稍后重试");
                    }
                }
            }
        } else {
            startLogin();
        }
    }

    /**
     * A failed profile fetch is ignored, leaving the placeholders from resetHeaderView. The guard
     * request is started right away and does not wait for the profile.
     */
    private void requestData() {
        mUserUtils.getUser(clickUid, new HttpCallBack<AuchorBean>(AuchorBean.class) {
            @Override
            public void onSuccess(ResponseInfo<AuchorBean> responseInfo) {
                if (!isContextFinished()) {
                    mUserBean = responseInfo.result;
                    setHeaderViewData();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg, int errorNo) {

            }
        });
        getGuardList();
    }

    //获取守护
    private void getGuardList() {
        if (!TextUtils.isEmpty(clickUid)) {
            HashMap<String, Object> map = new HashMap<>();
            // The ids go into the map as ints. If a parse throws, the exception is printed and the
            // request still goes out with only the entries added before it; a non-numeric clickUid
            // leaves just "offset" in the map.
            try {
                map.put("offset", 0);
                map.put("feed_uid", Integer.parseInt(clickUid));
                map.put("uid", Integer.parseInt(UserUtils.getUserId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mHttp == null) {
                mHttp = new Http();
            }
            mHttp.postEncrypt(HttpConstant.RANK.DisGiftSend, map, new HttpCallBack() {
                @Override
                public void onSuccess(ResponseInfo responseInfo) {
                    if (isContextFinished()) {
                        return;
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errorNo) {
                }
            });
        }
    }

    /**
     * For the two user-view roles this is the only way to set the room id that followUser
     * receives; call it before showing. showDialogForHostLookAtUser overwrites it.
     */
    public void setLivedid(String liveId) {
        this.liveId = liveId;
    }

    /**
     * Runs before the dialog is shown and before any data arrives. It sets role-based button
     * visibility and reflects the local blacklist set in the block button, so that label stays as
     * it was until the next show.
     */
    private void updateView() {
        if (isContextFinished()) {
            return;
        }
        resetHeaderView();
        mUidTv.setText("花椒号：" + clickUid);

        // Replay views hide the mention and message buttons, since the broadcast is not live.
        if (fromWhere == FROM_REPLAY) {
            mSayTv.setVisibility(View.GONE);
            mMessageTv.setVisibility(View.GONE);
        } else {
            mSayTv.setVisibility(View.VISIBLE);
            mMessageTv.setVisibility(View.VISIBLE);
        }
        mFocusTv.setVisibility(View.GONE);
        mMessageTv.setVisibility(View.GONE);
        // The text and top drawable of the block button come from the local blacklist set, not
        // from the fetched profile.
        if (BlackManager.getInstance().isUserBlackedByMeFromSet(clickUid)) {
            mBlackTv.setText("已拉黑");
            mBlackTv.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.ic_profile_has_blacked), null, null);
        } else {
            mBlackTv.setText("拉黑");
            mBlackTv.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(R.drawable.ic_profile_black), null, null);
        }
        // Only the host sees kick and mute. The mention button is hidden for the host even when
        // fromWhere made it visible above.
        if (mProfileType == ProfileType.HOST_LOOK_AT_USER) {
            mKickTv.setVisibility(View.VISIBLE);
            mSilenceTv.setVisibility(View.VISIBLE);
            mSayTv.setVisibility(View.GONE);
        } else {
            mKickTv.setVisibility(View.GONE);
            mSilenceTv.setVisibility(View.GONE);
        }

        // The phone-model row appears only when a viewer looks at the host and a model string was
        // passed; every other role hides it.
        if (mProfileType == ProfileType.USER_LOOK_AT_HOST) {
            if (TextUtils.isEmpty(phoneModel)) {
                mPhoneModelLayout.setVisibility(View.GONE);
            } else {
                mPhoneModelLayout.setVisibility(View.VISIBLE);
                mPhoneModelTv.setText(phoneModel);
            }
        } else {
            mPhoneModelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears what the last target left in the reused views: guard row, gender icon, avatar and
     * verification mark. Followers and following drop to 0, and the follow button resets to its
     * not-followed state.
     */
    private void resetHeaderView() {

        setGuardView(null);
        mSexImg.setVisibility(View.GONE);
        mHeaderImg.setImageBitmap(null);
        mHeaderImg.setVerified(0, 0);

        if (!TextUtils.isEmpty(userName)) {
            mNicknameTv.setText(userName);
        } else {
            mNicknameTv.setText("");
        }

        // For a host view, a known live location shows at once; otherwise the loading placeholder
        // stays until setHeaderViewData replaces it.
        if (mProfileType == ProfileType.USER_LOOK_AT_HOST) {
            if (!TextUtils.isEmpty(currentLiveLocation)) {
                setLocationText(currentLiveLocation);
            } else {
                setLocationText("位置获取中");
            }
        } else {
            setLocationText("位置获取中");
        }

        setSigntureText("");
        setFocusText(0);
        setFanText(0);
        setFollowState(false);
        // Passing -1 keeps the level view as the previous target left it until the fetched level
        // replaces it.
        setLevelText(-1, false);
    }

    /**
     * Only fills in fields once the fetch has succeeded. A gender of "f" or "M" in any case shows
     * the matching icon, and any other value, including null, hides it.
     */
    private void setHeaderViewData() {
        if (mUserBean != null) {

            if ("F".equalsIgnoreCase(mUserBean.gender)) {
                mSexImg.setVisibility(View.VISIBLE);
                mSexImg.setImageResource(R.drawable.ic_sex_female);
            } else if ("M".equalsIgnoreCase(mUserBean.gender)) {
                mSexImg.setVisibility(View.VISIBLE);
                mSexImg.setImageResource(R.drawable.ic_sex_male);
            } else {
                mSexImg.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(mUserBean.avatar_l, mHeaderImg, BitmapUtils.getHeaderImageOptions());
            mNicknameTv.setText(mUserBean.getVerifiedName());
            mHeaderImg.setVerified(mUserBean.getVerifiedType(), mUserBean.level);
            mNicknameTv.setText(mUserBean.getVerifiedName());
            setSigntureText(mUserBean.getVerifiedDes());
            setFocusText(mUserBean.followings);
            setFanText(mUserBean.followers);

            // Other roles always take the profile location, using the literal that hides the row
            // when it is empty. The host-view role keeps a location passed in by the caller and
            // falls back to the profile only when none was given.
            if (mProfileType != ProfileType.USER_LOOK_AT_HOST) {
                if (TextUtils.isEmpty(mUserBean.location)) {
                    setLocationText("未知");
                } else {
                    setLocationText(mUserBean.location);
                }
            } else {
                if (TextUtils.isEmpty(currentLiveLocation)) {
                    if (TextUtils.isEmpty(mUserBean.location)) {
                        setLocationText("未知");
                    } else {
                        setLocationText(mUserBean.location);
                    }
                }
            }
            setLevelText(mUserBean.level, mUserBean.isOfficial());
            setFollowState(mUserBean.followed);
        }
    }

    /**
     * Null hides the guard row and clears mGuardBean; a bean shows the row and loads its avatar
     * into the small guard image.
     */
    private void setGuardView(AuchorBean data) {
        mGuardBean = data;
        if (mGuardBean == null) {
            mGuardView.setVisibility(View.GONE);
        } else {
            mGuardView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mGuardBean.avatar, mGuardImg, BitmapUtils.getHeaderImageOptions());
        }
    }

    // level -1 leaves the level view unchanged
    private void setLevelText(int level, boolean official) {
        // Any value other than -1 makes the level view visible; nothing here hides it again.
        if (level != -1) {
            mUserLevelView.setVisibility(View.VISIBLE);
            mUserLevelView.setLevel(level, official);
        }
    }

    private void setSigntureText(String data) {
        // An empty or null signature is replaced by the default text from PreferenceManager, so
        // the line is never left blank.
        if (TextUtils.isEmpty(data)) {
            mSigntureTv.setText(PreferenceManager.getMiniCardSignature());
        } else {
            mSigntureTv.setText(data);
        }
    }

    /**
     * Only the exact literal used by setHeaderViewData as its "unknown" value hides the row; the
     * loading placeholder and any real place keep it visible, so both literals must stay
     * identical.
     */
    private void setLocationText(String data) {
        mLocationTv.setText(data);
        if (TextUtils.equals(data, "未知")) {
            mLocationLayout.setVisibility(View.GONE);
        } else {
            mLocationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The count is formatted into a string resource that holds HTML, and Html.fromHtml renders its
     * markup; for example, 12 fills the resource's placeholder with "12".
     */
    private void setFocusText(int data) {
        if (mFocusNumTv != null && mContext != null) {
            mFocusNumTv.setText(Html.fromHtml(mContext.getResources().getString(R.string.user_profile_focus_num, String.valueOf(data))));
        }
    }

    private void setFanText(int data) {
        if (mContext != null) {
            mFansTv.setText(Html.fromHtml(mContext.getResources().getString(R.string.user_profile_fans_num, String.valueOf(data))));
        }
    }

    /**
     * The followed state disables the button, so unfollowing cannot be started from this card; the
     * not-followed state enables it again.
     */
    private void setFollowState(boolean followed) {
        if (followed) {
            mFocusTv.setText("已关注");
            mFocusTv.setBackgroundResource(R.drawable.round6_black_border_btn_bg_normal);
            mFocusTv.setEnabled(false);
            mFocusTv.setSelected(true);
        } else {
            mFocusTv.setText("关注");
            mFocusTv.setBackgroundResource(R.drawable.round6_black_btn_bg_normal);
            mFocusTv.setEnabled(true);
            mFocusTv.setSelected(false);
        }
    }

    /**
     * EventBus delivers this on the main thread because of its method name. A successful follow
     * sets followed and adds one follower locally, so 99 shows 100 without a new fetch. A
     * successful unfollow subtracts one only above 0, so 0 stays 0.
     */
    public void onEventMainThread(UserBean event) {
        if (isContextFinished()) {
            return;
        }
        switch (event.type) {
            case UserState.FOLLOW: // follow result
                // If the profile has not loaded yet, even errno 0 takes the else branch and shows
                // the failure toast.
                if (event.errno == 0 && mUserBean != null) {
                    mUserBean.followed = true;
                    int fans = ++mUserBean.followers;
                    setFanText(fans);
                    setFollowState(true);
                } else {
                    // This errno gets its own toast; any other nonzero value gets the generic
                    // follow-failure message.
                    if (event.errno == 1136) {
                        ToastUtils.showToast(BaseApplication.getContext(), "已经被对方拉黑");
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), "关注失败，请稍后重试");
                    }
                }
                break;
            case UserState.FOLLOWCANCEL: // unfollow result
                if (event.errno == 0 && mUserBean != null) {
                    mUserBean.followed = false;
                    if (mUserBean.followers > 0) {
                        int fans = --mUserBean.followers;
                        setFanText(fans);
                    }
                    setFollowState(false);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), "操作失败，请稍后重试");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when there is no activity or when it is finishing; every async callback and
     * most entry points check this before touching views.
     */
    private boolean isContextFinished() {
        if (mContext == null || mContext.isFinishing()) {
            return true;
        }
        return false;
    }

    /**
     * Closes the card first, so even an offline tap dismisses it. A report is sent only when a
     * listener is set and the profile has loaded, using the fetched uid rather than clickUid.
     */
    private void clickReport() {
        hiddenDialog();
        if (!HttpUtils.isNetworkConnected(mContext)) {
            ToastUtils.showToast(mContext, mContext.getString(R.string.network_disabled));
            return;
        }
        if (mReportAuchorListener != null) {
            if (mUserBean != null) {
                mReportAuchorListener.report(mUserBean.uid);
            }
        }

    }

    /**
     * The confirmation dialog is created once, and its listener is set again on each show. Trigger
     * drops the field so the next tap builds a new dialog; OK asks BlackManager to block clickUid.
     */
    private void showBlackDialog() {
        if (!isContextFinished()) {
            if (!HttpUtils.isNetworkConnected(mContext)) {
                ToastUtils.showToast(mContext, mContext.getString(R.string.network_disabled));
                return;
            }
            if (null == mBlackDialog) {
                mBlackDialog = new CustomDialog(mContext, R.style.CustomDialog, R.layout.dialog_black);
            }
            mBlackDialog.show();
            mBlackDialog.SetDismissListener(new CustomDialog.DismissListener() {
                @Override
                public void onClickCancel() {

                }

                @Override
                public void onCLickOk() {
                    BlackManager.getInstance().blackUser(clickUid);
                }

                @Override
                public void Trigger(Object o) {
                    mBlackDialog = null;
                }
            });
        }
    }

    /**
     * The title is set only when the dialog is created. OK runs silenceUser, and Trigger drops the
     * field so the next tap builds a new dialog.
     */
    private void showSelenceDialog() {

        if (!isContextFinished()) {
            if (!HttpUtils.isNetworkConnected(mContext)) {
                ToastUtils.showToast(mContext, mContext.getString(R.string.network_disabled));
                return;
            }
            if (null == mSilenceDialog) {
                mSilenceDialog = new CustomDialog(mContext, R.style.CustomDialog, R.layout.dialog_ban);
                mSilenceDialog.setTitle("确定将此人在直播间禁言？");
            }
            mSilenceDialog.show();

            mSilenceDialog.SetDismissListener(new CustomDialog.DismissListener() {

                @Override
                public void onClickCancel() {

                }

                @Override
                public void onCLickOk() {

                    silenceUser();
                }

                @Override
                public void Trigger(Object o) {
                    mSilenceDialog = null;
                }
            });
        }
    }

    /**
     * Set by the host; called from clickReport with the fetched user's uid once the card has
     * closed.
     */
    public interface ReportAuchorListener {
        public void report(String uid);
    }

    public void setOnClickGiftListener(OnClickGiftListener onClickGiftListener) {
        this.onClickGiftListener = onClickGiftListener;
    }

    public void setReportAuchorListener(ReportAuchorListener listener) {
        this.mReportAuchorListener = listener;
    }

    /**
     * Called from sendGift with the full fetched profile, only when the user is logged in and the
     * profile is loaded.
     */
    public interface OnClickGiftListener {
        public void onClickGift(AuchorBean item);
    }

    /**
     * Called from the mention button with the nickname passed to the show call.
     */
    public interface OnClickToSayListener {
        public void onClickToSay(String userName);
    }

    public void setOnClickToSayListener(OnClickToSayListener l) {
        this.onClickToSayListener = l;
    }

    public void refreshDialogByOrientation() {
        if (mProfileType == ProfileType.USER_LOOK_AT_HOST) {
        } else if (mProfileType == ProfileType.USER_LOOK_AT_USER) {
        } else if (mProfileType == ProfileType.HOST_LOOK_AT_USER) {
        }
    }

    /**
     * The first word is the viewer's role and the last is the target's. HOST_LOOK_AT_USER enables
     * kick and mute, and USER_LOOK_AT_HOST enables the phone model and caller-supplied location.
     */
    public enum ProfileType {
        USER_LOOK_AT_USER,
        USER_LOOK_AT_HOST,
        HOST_LOOK_AT_USER;
    }
}
