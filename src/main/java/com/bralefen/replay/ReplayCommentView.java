/*
 * Shows a replay's comment panel. It holds a paged list of replies loaded from the server, a count
 * label, loading, empty and retry states, and the means to post a new comment or a reply that
 * quotes another. setFragment must be called once after inflation: it wires the edit bar, finds
 * the child views, starts the first load and installs a layout listener that watches the soft
 * keyboard. Messages handled by mHandler fill the shared sendInfo and trigger sendReply. The flags
 * isSend, isSendFailure and isShowFace stop the keyboard listener from wiping a draft while a send
 * is in flight, after one fails, or while the emoji panel is open.
 */
package com.bralefen.replay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.engine.http.adapter.HttpTask;
import com.bralefen.bean.comment.ReplyBean;
import com.bralefen.bean.comment.ReplyInfo;
import com.bralefen.bean.comment.ReplySendInfo;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.plugin.R;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.common.ViewItemLoading;
import com.bralefen.views.emojiedit.EditFragment;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class ReplayCommentView extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ReplayActivity mFragment;
    private RelativeLayout mRoot;
    private RefreshListView mList;
    private ReplayCommentAdapter mAdapter;
    /**
     * Holds every loaded reply plus the total and the more-pages flag. The adapter is built on its
     * replies list, and retryGetData clears it before reloading.
     */
    private ReplyInfo mReplyInfo = new ReplyInfo();
    private EditFragment mEditFragment;
    private String pid;
    private final String TAG = ReplayCommentView.class.getSimpleName();
    private TextView mNum, mBtnRetry;
    private FrameLayout mPackup, mRefresh;
    private LinearLayout mEmpty, mRetry;
    private ViewItemLoading mLoading;
    private Http mHttp;
    private HttpTask mRefreshHandler;
    private HttpHandler mSendHandler;
    /**
     * True while a next-page request is outstanding, so repeated footer pulls don't stack
     * requests.
     */
    private boolean moreRefresh = false;
    private boolean isShowInput = false, isSend = false, isShowFace = false;

    public static final int MSG_SEND = 10000, MSG_REPLY = 10001;
    private boolean isSendFailure = false;
    private OnCommentChangeListener onCommentChangeListener;

    /**
     * Must run after a constructor has inflated the layout, since it looks up child views. It
     * creates sendInfo for this pid, caps input at 140 characters, hides the edit bar until the
     * panel is shown, and issues the first load with refresh = true.
     */
    public void setFragment(ReplayActivity fragment, EditFragment editFragment, final String pid) {
        mFragment = fragment;
        this.pid = pid;
        sendInfo = new ReplySendInfo(pid);
        mEditFragment = editFragment;
        if (editFragment != null) {
            mEditFragment.setInputLength(140);
        }
        if (editFragment != null) {
            editFragment.setRLSibling(this);
            editFragment.setReplyParas(mHandler, null);
            editFragment.showEditBar(false);
        }
        mAdapter = new ReplayCommentAdapter(mContext, mHandler, mReplyInfo.replies);
        mRoot = (RelativeLayout) findViewById(R.id.replay_comment_root);
        mRoot.setOnClickListener(this);
        mList = (RefreshListView) findViewById(R.id.replay_comment_list);
        mList.setHeaderRefreshEnable(false);
        mList.setFootTextViewText("没有更多评论了~");
        mList.setFooterRefreshNoMore(true);
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void headerRefresh() {

            }

            @Override
            public void footerRefresh() {
                LivingLog.d(TAG, "mor = " + mReplyInfo.more);
                LivingLog.d(TAG, "moreRefresh = " + moreRefresh);
                // Loads the next page only when none is in flight and the last response reported
                // more. moreRefresh is set after the call because getDataFromNet resets it to
                // false when it cancels an earlier request.
                if (!moreRefresh && mReplyInfo.more) {
                    getDataFromNet(pid, false);
                    moreRefresh = true;
                }
            }
        });
        mNum = (TextView) findViewById(R.id.replay_comment_num);
        mPackup = (FrameLayout) findViewById(R.id.packup);
        mPackup.setOnClickListener(this);
        mEmpty = (LinearLayout) findViewById(R.id.replay_comment_empty);
        mLoading = (ViewItemLoading) findViewById(R.id.replay_comment_loading);
        mRefresh = (FrameLayout) findViewById(R.id.replay_comment_refresh);
        mRefresh.setOnClickListener(this);
        mRetry = (LinearLayout) findViewById(R.id.replay_comment_retry);
        mBtnRetry = (TextView) findViewById(R.id.replay_comment_btn_retry);
        mBtnRetry.setOnClickListener(this);
        getDataFromNet(pid, true);

        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The keyboard counts as open when the visible window frame ends above the root
                // view's bottom, and as closed when the two match again. isShowInput makes each
                // transition act once.
                Rect r = new Rect();
                //获取当前界面可视部分
                mRoot.getWindowVisibleDisplayFrame(r);
                //与根视图底部比较，判断软键盘是否弹出
                if (r.bottom < mRoot.getRootView().getBottom() && !isShowInput) {
                    isShowInput = true;
                } else if (r.bottom == mRoot.getRootView().getBottom() && isShowInput) {
                    // 输入法已关闭
                    isShowInput = false;
                    LivingLog.d(TAG, "isSend = " + isSend + " - " + isSendFailure);
                    // 弹出表情键盘、发送时、发送失败时不予处理
                    if (!isSend && !isSendFailure && !isShowFace) {
                        sendInfo.clear();
                        if (mEditFragment != null && getVisibility() == VISIBLE) {
                            mEditFragment.showEditBar(true);
                            mEditFragment.setEditTextHintText("说点什么吧...");
                        }
                    }
                }
            }
        });
    }

    /**
     * visiableChange reports each show or hide made through setVisibility; commentChange reports
     * the count each time setCommentNum runs.
     */
    public interface OnCommentChangeListener {
        public void visiableChange(boolean isVisiable);

        public void commentChange(int num);
    }

    public void setOnCommentChangeListener(OnCommentChangeListener onCommentChangeListener) {
        this.onCommentChangeListener = onCommentChangeListener;
    }

    private ReplySendInfo sendInfo;
    /**
     * The cases below write into sendInfo and call into mEditFragment, so they need setFragment to
     * have run first.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101: {
                    // For code 101, msg.obj is the text to send. It is stored in sendInfo before
                    // the login check, so a logged-out user's text stays in sendInfo while the
                    // login screen opens.
                    String str_text = (String) msg.obj;
                    sendInfo.content = str_text;
                    if (!UserUtils.isLogin()) {
                        // 未登录则关闭输入法并转到登录界面
                        mEditFragment.showSystemInputMethod(false);
                        ReplayCommentView.this.startLogin();
                    } else {
                        // 修改为发送中状态
                        mEditFragment.setSendButtonText("发送中");
                        // isSend stops the keyboard-close handler from clearing sendInfo while the
                        // request is in flight. isSendFailure is reset because this is a fresh
                        // attempt.
                        isSend = true;
                        isSendFailure = false;
                        // 开始请求回复
                        sendReply(sendInfo);
                    }

                    break;
                }
                case MSG_REPLY: {
                    ReplyBean replyBean = (ReplyBean) msg.obj;
                    // Quoting sets qid to the target's rid, which sendReply posts. A reply with a
                    // null user gives an empty quote name, so the hint ends with a bare @.
                    sendInfo.qid = replyBean.rid;
                    sendInfo.quoteName = replyBean.user == null ? "" : replyBean.user.getVerifiedName();
                    sendInfo.quoteContent = replyBean.content;
                    mEditFragment.setEditTextHintText("回复 @" + sendInfo.quoteName);
                    mEditFragment.showSystemInputMethodImmediately();
                    break;
                }
                case 114:
                    if (mEditFragment != null) {
                        // Code 114 only records whether the emoji panel is open, which the
                        // keyboard listener reads.
                        isShowFace = mEditFragment.isShowFacePanel();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public ReplayCommentView(Context context) {
        super(context);
        init(context);
    }

    public ReplayCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReplayCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates replay_comment into this view; child lookups wait for setFragment.
     */
    private void init(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mLayoutInflater.inflate(R.layout.replay_comment, this);
        mContext = context;
    }

    /**
     * With refresh = true it loads from offset 0 with direct 1, and the result replaces the list.
     * With refresh = false it pages onward with offset set to the last loaded reply's rid and
     * direct 0, so the list must be non-empty then. Any earlier request held in mRefreshHandler is
     * cancelled first and moreRefresh is reset.
     */
    private void getDataFromNet(final String pid, final boolean refresh) {
        if (mHttp == null) {
            mHttp = new Http();
        }
        List<HttpPair> params = new ArrayList<HttpPair>();
        params.add(new HttpPair("pid", pid));
        if (refresh) {
            params.add(new HttpPair("offset", "0"));
            params.add(new HttpPair("direct", "1"));
        } else {
            params.add(new HttpPair("offset", mReplyInfo.replies.get(mReplyInfo.replies.size() - 1).rid));
            params.add(new HttpPair("direct", "0"));
        }
        if (mRefreshHandler != null) {
            mRefreshHandler.cancel();
            moreRefresh = false;
        }
        mRefreshHandler = mHttp.post(HttpConstant.REPLY.GetReplies, params, new HttpCallBack<ReplyInfo>(ReplyInfo.class) {

            @Override
            public void onSuccess(ResponseInfo<ReplyInfo> responseInfo) {
                mLoading.setVisibility(View.GONE);
                mRetry.setVisibility(View.GONE);
                ReplyInfo info = (ReplyInfo) responseInfo.result;
                if (info != null) {
                    if (refresh) {
                        LivingLog.d(TAG, "total = " + info.total);
                        mReplyInfo.addAll(refresh, info);
                        // An empty first page shows the empty view and returns before the footer
                        // and adapter are touched.
                        if (info.total == 0) {
                            setCommentNum(0);
                            mList.setVisibility(View.GONE);
                            mEmpty.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            setCommentNum(info.total);
                        }
                    } else {
                        moreRefresh = false;
                        mReplyInfo.addAll(refresh, info);
                    }
                    mList.setFooterRefreshFinish();
                    // The footer's no-more state follows info.more of the latest page, the same
                    // flag footerRefresh checks through mReplyInfo.more.
                    if (info.more) {
                        mList.setFooterRefreshNoMore(false);
                    } else {
                        mList.setFooterRefreshNoMore(true);
                    }
                    mList.setVisibility(View.VISIBLE);
                    mAdapter.setData(mReplyInfo.replies);
                    if (refresh) {
                        // A fresh load scrolls back to the top.
                        mList.setSelection(0);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                mLoading.setVisibility(View.GONE);
                // A failed first load shows the retry view. A failed page load ends the footer
                // spinner and marks the footer as having no more pages.
                if (refresh) {
                    mEmpty.setVisibility(View.GONE);
                    mRetry.setVisibility(View.VISIBLE);
                } else {
                    moreRefresh = false;
                    mList.setFooterRefreshFinish();
                    mList.setFooterRefreshNoMore(true);
                }
            }
        });
    }

    /**
     * Posts the shared sendInfo's pid, qid and content with type "replay". qid carries the quoted
     * reply's rid when MSG_REPLY has set one.
     */
    private void sendReply(ReplySendInfo info) {
        if (mHttp == null) {
            mHttp = new Http();
        }
        List<HttpPair> params = new ArrayList<HttpPair>();
        params.add(new HttpPair("pid", info.pid));
        params.add(new HttpPair("qid", info.qid));
        params.add(new HttpPair("content", info.content));
        params.add(new HttpPair("type", "replay"));
        LivingLog.d(TAG, "info = " + info.toString());
        mHttp.post(HttpConstant.REPLY.SendReply, params, new HttpCallBack<ReplyBean>(ReplyBean.class) {

            @Override
            public void onSuccess(ResponseInfo<ReplyBean> responseInfo) {
                // Success hides every state view and shows the list, since this may be the first
                // comment on a panel that was showing its empty view.
                isSend = false;
                isSendFailure = false;
                mLoading.setVisibility(View.GONE);
                mEmpty.setVisibility(View.GONE);
                mRetry.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                mEditFragment.setSendButtonText("发送");
                mEditFragment.setEditTextHintText("说点什么吧...");
                ReplyBean bean = responseInfo.result;
                if (bean != null) {
                    // Appends the new reply, bumps the total and redraws the list. sendInfo is
                    // cleared, and the count label updated, only when the result is non-null.
                    mReplyInfo.add(bean);
                    mReplyInfo.total++;
                    mAdapter.setData(mReplyInfo.replies);
                    sendInfo.clear();
                    setCommentNum(mReplyInfo.total);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                isSend = false;
                // isSendFailure keeps the keyboard listener from clearing sendInfo, so the
                // restored text and any quote target survive for a retry.
                isSendFailure = true;
                mEditFragment.setSendButtonText("发送");
                // 发送失败 重新显示输入内容
                mEditFragment.setEditTextText(sendInfo.content);
                // Error number 1550 gets its own toast; every other failure gets the generic retry
                // toast.
                if (errno == 1550) {
                    //屏蔽的错误码
                    ToastUtils.showToast(mContext, "您已被屏蔽，无法再发送评论");
                } else {
                    ToastUtils.showToast(mContext, "发送失败，请重试！");
                }
                LivingLog.d(TAG, "msg = " + msg);
                LivingLog.d(TAG, "errno = " + errno);
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            if (mEditFragment != null) {
                mEditFragment.showEditBar(true);
                mEditFragment.setVisibility(View.VISIBLE);
            }
            if (onCommentChangeListener != null) {
                onCommentChangeListener.visiableChange(true);
            }
            if (mAdapter != null && mReplyInfo.replies != null && mReplyInfo.replies.size() > 0) {
                mList.setVisibility(View.VISIBLE);
                mAdapter.setData(mReplyInfo.replies);
            }
        } else {
            if (mEditFragment != null) {
                mEditFragment.setVisibility(View.GONE);
                mEditFragment.showEditBar(false);
            }
            if (onCommentChangeListener != null) {
                onCommentChangeListener.visiableChange(false);
            }
        }
        super.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the root or the collapse button hides the panel; both retry controls reload
            // from scratch.
            case R.id.replay_comment_root:
                setVisibility(View.GONE);
                break;
            case R.id.replay_comment_btn_retry:
            case R.id.replay_comment_refresh:
                retryGetData();
                break;
            case R.id.packup:
                setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Resets to the loading state with an empty data set and a footer that allows more pages, then
     * reloads the first page.
     */
    private void retryGetData() {
        mReplyInfo.clear();
        mLoading.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
        mEmpty.setVisibility(View.GONE);
        mRetry.setVisibility(View.GONE);
        mList.setFooterRefreshFinish();
        mList.setFooterRefreshNoMore(false);
        getDataFromNet(pid, true);
    }

    /**
     * For example, 0 gives the bare label with no count, while 25 gives the label followed by
     * Utils.getFormatUserNum(25) in parentheses. The listener always receives the raw number.
     */
    private void setCommentNum(int number) {
        String str = Utils.getFormatUserNum(number);
        str = "点评(" + str + ")";
        if (number == 0) {
            str = "点评";
        }
        if (onCommentChangeListener != null) {
            onCommentChangeListener.commentChange(number);
        }
        mNum.setText(str);
    }

    /**
     * Hides the panel and puts it back in the loading state; start also resets the count label.
     * The null checks allow calling it before setFragment has found the views.
     */
    public void reset(boolean start) {
        if (start && mNum != null) {
            mNum.setText("点评");
        }
        setVisibility(View.GONE);
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
        }
        if (mList != null) {
            mList.setVisibility(View.GONE);
        }
        if (mEmpty != null) {
            mEmpty.setVisibility(View.GONE);
        }
        if (mRetry != null) {
            mRetry.setVisibility(View.GONE);
        }
    }

    /**
     * Requires the view's context to be an Activity. The login screen opens with request code 100,
     * so its result is delivered to that Activity's onActivityResult.
     */
    public void startLogin() {
        Intent intent = new Intent(getContext(), LoginAndRegisterActivity.class);
        ((Activity) getContext()).startActivityForResult(intent, 100);
    }
}
