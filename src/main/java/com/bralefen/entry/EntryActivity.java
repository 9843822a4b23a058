/*
 * Entry Activity that receives channel, uid, nick name, token, secret, action and args as intent
 * extras. onCreate reads and checks them, saves channel and uid, and binds the callback service.
 * If the saved uid matches and a user is logged in, it proceeds at once; otherwise it clears the
 * user and starts an active login. Login results come back as UserBean events. Success runs
 * loginSuccess, which starts background updates, dispatches the requested action through
 * EntryManager and finishes. A 30-second timeout finishes the Activity if no result arrives.
 */
package com.bralefen.entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bralefen.blacklist.BlackManager;
import com.bralefen.detail.Comment.FlyCommentManager;
import com.bralefen.detail.Comment.GiftListManager;
import com.bralefen.location.AMap;
import com.bralefen.manager.EventBusManager;
import com.bralefen.plugin.R;
import com.bralefen.push.PushHelper;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserState;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.qihoo.sdk.report.QHStatAgent;

public class EntryActivity extends Activity {

    public static final String TAG = EntryActivity.class.getSimpleName();

    public static final String KEY_CHANNEL = "channel";

    public static final String KEY_UID = "uid";

    public static final String KEY_NICK_NAME = "nick.name";

    public static final String KEY_TOKEN = "token";

    public static final String KEY_SECRET = "secret";

    public static final String KEY_ACTION = "action";

    public static final String KEY_ARGS = "args";

    public static final int WHAT_LOGIN_TIMEOUT = 0;

    /**
     * 30 * 1000 = 30000 milliseconds before the timeout message fires.
     */
    public static final int LOGIN_TIMEOUT = 30 * 1000;

    private String mChannel;

    private String mUid;

    private String mNickName;

    private String mToken;

    private String mSecret;

    private String mAction;

    private Bundle mArgs;

    /**
     * Runs on the main thread that created the Activity; the timeout case shows a toast and
     * finishes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_LOGIN_TIMEOUT:
                    ToastUtils.showToast(EntryActivity.this, "登录超时");
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before login starts so the UserBean result event cannot be missed; onDestroy
        // unregisters.
        EventBusManager.register(this);
        try {
            initDataFromIntent();
            // Channel, uid, nick name, token and action must be non-empty; secret and args may be
            // missing. Any failure here ends the Activity with a toast.
            checkValid();
        } catch (final Throwable e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "无效的操作");
            finish();
            return;
        }
        // Read before setUid overwrites it, so the check below compares against the uid saved by
        // the previous entry.
        String oldUid = ChannelManager.getUid();
        ChannelManager.setChannel(mChannel);
        ChannelManager.setUid(mUid);
        QHStatAgent.setChannel(this, mChannel);
        BraleFenCallbackService.bind(this, mChannel);
        initUi();
        if (TextUtils.equals(oldUid, mUid) && UserUtils.isLogin()) {
            loginSuccess();
        } else {
            // Another uid or no login clears the stored user before an active login with the
            // passed token.
            UserUtils.clearUser(0);
            startLogin();
        }
    }

    @Override
    protected void onDestroy() {
        hideLoginView();
        EventBusManager.unregister(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Cancels the pending timeout, so a finish from login success or failure stops a later
        // timeout toast.
        hideLoginView();
        super.finish();
    }

    private void initUi() {
        setContentView(R.layout.hj_entry_activity);
    }

    private void startLogin() {
        // Arms the timeout before the request, so a login that never answers still ends the
        // Activity.
        showLoginView();
        UserUtils.getInstance().active(mUid, mChannel, mToken);
        EventAgentWrapper.onLogingSucessEvent(this, mChannel);
    }

    private void fastLogin() {
        showLoginView();
        UserUtils.getInstance().fastLogin();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(UserBean userBean) {
        LivingLog.d(TAG, "onEventMainThread:userBean:" + userBean);
        if (isFinishing()) {
            return;
        }
        switch (userBean.type) {
            case UserState.ACTIVE: {
                // errno 0 means success; otherwise the server message, or a default string when it
                // is empty, is shown before finishing.
                if (userBean.errno == 0) {
                    loginSuccess();
                } else {
                    ToastUtils.showToast(this, (TextUtils.isEmpty(userBean.errmsg) ? getString(R.string.login_fail_text) : userBean.errmsg));
                    finish();
                }
            }
                break;
            case UserState.FASTLOGIN: {
                if (userBean.errno == 0) {
                    // A successful fast login still runs a full active login when the static
                    // needAuth flag is set.
                    if (UserBean.needAuth) {
                        startLogin();
                    } else {
                        loginSuccess();
                    }
                } else {
                    ToastUtils.showToast(this, (TextUtils.isEmpty(userBean.errmsg) ? getString(R.string.login_fail_text) : userBean.errmsg));
                    finish();
                }
            }
                break;
            default:
                break;
        }
    }

    private void loginSuccess() {
        PushHelper.getInstance().init();
        BlackManager.getInstance().updateDatabaseBlackList();
        FlyCommentManager.getInstance().checkNeedUpdate();
        GiftListManager.getInstance().updateGiftList();
        AMap map = new AMap(EntryActivity.this);
        map.start();
        // An action that cannot be dispatched only shows a toast; the Activity finishes either
        // way.
        if (!EntryManager.dispatch(this, mAction, mArgs)) {
            ToastUtils.showToast(EntryActivity.this, "无效的操作");
        }
        finish();
    }

    private void showLoginView() {
        // No view is shown here; this only arms the timeout message.
        mHandler.sendEmptyMessageDelayed(WHAT_LOGIN_TIMEOUT, LOGIN_TIMEOUT);
    }

    private void hideLoginView() {
        mHandler.removeMessages(WHAT_LOGIN_TIMEOUT);
    }

    private void initDataFromIntent() {
        final Intent intent = getIntent();
        if (intent != null) {
            initDataFromBundle(intent.getExtras());
        }
    }

    private void initDataFromBundle(final Bundle b) {
        if (b != null) {
            mChannel = b.getString(KEY_CHANNEL);
            mUid = b.getString(KEY_UID);
            mNickName = b.getString(KEY_NICK_NAME);
            mToken = b.getString(KEY_TOKEN);
            mSecret = b.getString(KEY_SECRET);
            mAction = b.getString(KEY_ACTION);
            mArgs = b.getBundle(KEY_ARGS);
        }
    }

    private void checkValid() {
        assertNotEmpty(mChannel);
        assertNotEmpty(mUid);
        assertNotEmpty(mNickName);
        assertNotEmpty(mToken);
        assertNotEmpty(mAction);
    }

    private void assertNotEmpty(String s) {
        if (TextUtils.isEmpty(s)) {
            // Caught by onCreate, which turns it into the invalid-operation toast and finish.
            throw new RuntimeException();
        }
    }

}
