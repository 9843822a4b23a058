/*
 * Shows the replies for the item whose id arrives in the "relateid" intent extra, and lets the
 * user post new replies. initView wires an EditFragment, a RefreshListView backed by
 * ReplayCommentAdapter, and a global-layout listener. getDataFromNet fills the shared mReplyInfo
 * either from the start or after the last loaded rid, and each success hands its replies list back
 * to the adapter. The editor and the adapter reach the activity through mHandler: submitted text
 * leads to sendReply (or to login first), and a row's reply tap stores that row as the quote
 * target in sendInfo. The isSend, isSendFailure and isShowFace flags decide whether closing the
 * keyboard resets the pending reply.
 */
package com.bralefen.replay;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.engine.http.adapter.HttpTask;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.comment.ReplyBean;
import com.bralefen.bean.comment.ReplyInfo;
import com.bralefen.bean.comment.ReplySendInfo;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.plugin.R;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewItemLoading;
import com.bralefen.views.emojiedit.EditFragment;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;
import com.lidroid.xutils.BaseBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private final String TAG = ReplayCommentView.class.getSimpleName();

	private RelativeLayout mRoot;
	private TopBarView mTopBarView;

	// 评论列表
	private RefreshListView mList;
	private ReplayCommentAdapter mAdapter;
	private Http mHttp;

	// 评论获取请求
	private HttpTask mRefreshHandler;
	// 输入评论
	private EditFragment mEditFragment;
	private HttpHandler mSendHandler;

	/**
	 * Shared store of loaded replies, the more flag and the total; the adapter receives its
	 * replies list at construction and again after each fetch or send.
	 */
	private ReplyInfo mReplyInfo = new ReplyInfo();
	/**
	 * Pending outgoing reply: pid is fixed from relateId, while content, qid and the quote fields
	 * are filled by handler messages and emptied by clear().
	 */
	private ReplySendInfo sendInfo;

	public static final int MSG_SEND = 10000;
	/**
	 * Public so that ReplayCommentAdapter can post a tapped row to mHandler under this code.
	 */
	public static final int MSG_REPLY = 10001;

	private String relateId;
	/**
	 * Guards against overlapping load-more requests: set once a footer load starts, and cleared
	 * when that request ends or is cancelled.
	 */
	private boolean moreRefresh = false;
	private ViewItemLoading mLoading;
	private TextView mEmpty;
	/**
	 * isShowInput tracks keyboard visibility as inferred in onGlobalLayout. isSend is true while a
	 * reply post is in flight, isSendFailure after a failed post, and isShowFace while the emoji
	 * panel is open.
	 */
	private boolean isShowInput = false;
	private boolean isSend = false;
	private boolean isShowFace = false;
	private boolean isSendFailure = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set, so it comes ahead of
		// super.onCreate and setContentView.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);
		// getStringExtra yields null when the extra is absent; this value is sent as pid by every
		// request here.
		relateId = getIntent().getStringExtra("relateid");
		initView();
	}

	private void initView() {
		sendInfo = new ReplySendInfo(relateId);
		// 标题栏
		mTopBarView = (TopBarView) findViewById(R.id.actionbar_view_layout);
		mTopBarView.mCenter.setText("评论");

		// 评论列表
		mAdapter = new ReplayCommentAdapter(this, mHandler,
				mReplyInfo.replies);

		// 编辑输入
		mRoot = (RelativeLayout) findViewById(R.id.replay_fragment);
		if (mEditFragment == null) {
			mEditFragment = (EditFragment) findViewById(R.id.frag_emojiedit);
			if (mEditFragment != null) {
				// Input is capped at 140 characters, and the fragment gets mHandler, the same
				// handler whose message codes drive sending and panel state.
				mEditFragment.setInputLength(140);
				mEditFragment.setVisibility(View.VISIBLE);
				mEditFragment.setRLSibling(mRoot);
				mEditFragment.setReplyParas(mHandler, null);
				mEditFragment.showEditBar(true);
			}
		}

		mList = (RefreshListView) findViewById(R.id.replay_comment_list);
		// Only footer (load-more) refresh is used, and the footer starts in the no-more state
		// until a fetch reports more.
		mList.setHeaderRefreshEnable(false);
		mList.setShowFooterIgnoreAnyCase(false);
		mList.setFooterRefreshNoMore(true);
		mList.setAdapter(mAdapter);
		
		mList.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {

			@Override
			public void headerRefresh() {
				// 不使用此功能
			}

			@Override
			public void footerRefresh() {
				LivingLog.d(TAG, "mor = " + mReplyInfo.more);
				LivingLog.d(TAG, "moreRefresh = " + moreRefresh);
				// Loads the next page only when the last response said more exists and no
				// load-more is pending. The flag is set after the call because getDataFromNet
				// clears it when it cancels an older request.
				if (!moreRefresh && mReplyInfo.more) {
					getDataFromNet(relateId, false);
					moreRefresh = true;
				}
			}
		});

		mLoading = (ViewItemLoading) findViewById(R.id.replay_comment_loading);
		mEmpty = (TextView) findViewById(R.id.empty);
		// 数据获取
		getDataFromNet(relateId, true);

		// Detects the soft keyboard by comparing the bottom of the visible frame with the bottom
		// of the root view. Example: a root bottom of 1920 and a frame bottom of 1100 mark the
		// input as shown, and a frame bottom back at 1920 marks it hidden.
		mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				mRoot.getWindowVisibleDisplayFrame(r);
				// r.bottom是可视区域的底部
				if (r.bottom < mRoot.getRootView().getBottom()
						&& !isShowInput) {
					//显示
					isShowInput = true;
				} else if (r.bottom == mRoot.getRootView().getBottom()
						&& isShowInput) {
					//隐藏
					isShowInput = false;
					LivingLog.d(TAG, "isSend = " + isSend + " - " + isSendFailure);
					// On keyboard close, the quote target is dropped and the hint restored only
					// when no send is in flight, the last send did not fail and the emoji panel is
					// closed, so a failed reply keeps its text for a retry.
					if (!isSend && !isSendFailure && !isShowFace) {
						sendInfo.clear();
						if (mEditFragment != null) {
							mEditFragment.showEditBar(true);
							mEditFragment.setEditTextHintText("说点什么吧...");
						}						
					}

				}
			}
			
		});
		
	}

	private void startLogin() {
		Intent intent = new Intent(this, LoginAndRegisterActivity.class);
		startActivityForResult(intent, 100);
	}

	/**
	 * With refresh true, loading restarts at offset 0 with direct 1. With false, it pages on from
	 * the rid of the last loaded reply with direct 0, so the list must be non-empty then.
	 */
	private void getDataFromNet(String pid, final boolean refresh) {
		if (mHttp == null) {
			mHttp = new Http();
		}

		List<HttpPair> params = new ArrayList<HttpPair>();
		params.add(new HttpPair("pid", pid));
		if (refresh) {
			params.add(new HttpPair("offset", "0"));
			params.add(new HttpPair("direct", "1"));
		} else {
			params.add(new HttpPair("offset",
					mReplyInfo.replies
							.get(mReplyInfo.replies.size() - 1).rid));
			params.add(new HttpPair("direct", "0"));
		}

		// 取消评论获取
		if (mRefreshHandler != null) {
			// The earlier fetch is cancelled so that only the latest callback updates mReplyInfo,
			// and moreRefresh is reset so a cancelled load-more does not leave it stuck.
			mRefreshHandler.cancel();
			moreRefresh = false;			
		}

		mRefreshHandler = mHttp.post(HttpConstant.REPLY.GetReplies, params,
				new HttpCallBack<ReplyInfo>(ReplyInfo.class) {

					@Override
					public void onSuccess(ResponseInfo<ReplyInfo> responseInfo) {
						mLoading.setVisibility(View.GONE);
						mList.setFooterRefreshFinish();
						ReplyInfo info = responseInfo.result;
						if (info != null && info.replies != null) {
							if (refresh) {
								LivingLog.d(TAG, "total = " + info.total);
								mReplyInfo.addAll(refresh, info);
								// An empty result hides the list and shows the empty view, then
								// returns before the footer or the adapter is touched.
								if (info.total == 0) {
									setCommentNum(0);
									mList.setVisibility(View.GONE);
									mEmpty.setVisibility(View.VISIBLE);
									return;
								}

								mList.setShowFooterIgnoreAnyCase(false);
								setCommentNum(info.total);
							} else {
								moreRefresh = false;
								mReplyInfo.addAll(refresh, info);
							}

							if (info.more) {
								mList.setFooterRefreshNoMore(false);
							} else {
								mList.setFooterRefreshNoMore(true);
							}

							mList.setVisibility(View.VISIBLE);
							mAdapter.setData(mReplyInfo.replies);
							// Only a full refresh scrolls back to the top; appended pages keep the
							// current scroll position.
							if (refresh) {
								mList.setSelection(0);
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg,
							int errno) {
						mLoading.setVisibility(View.GONE);
						mList.setFooterRefreshFinish();
						// A failed page load turns off further footer loading, while a failed
						// refresh leaves the footer state as it was.
						if (!refresh) {
							moreRefresh = false;
							mList.setFooterRefreshNoMore(true);
						}
					}
				});
	}

	/**
	 * Posts the pending reply, with qid linking it to the reply chosen through MSG_REPLY. No
	 * handle is kept, so unlike a fetch a send cannot be cancelled.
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

		mHttp.post(HttpConstant.REPLY.SendReply, params,
				new HttpCallBack<ReplyBean>(ReplyBean.class) {

					@Override
					public void onSuccess(ResponseInfo<ReplyBean> responseInfo) {
						isSend = false;
						isSendFailure = false;
						mLoading.setVisibility(View.GONE);
						mList.setVisibility(View.VISIBLE);
						mEmpty.setVisibility(View.GONE);
						mEditFragment.setEditTextHintText("说点什么吧...");
						ReplyBean bean = responseInfo.result;
						if (bean != null) {
							// The returned bean is added locally and the total raised by one
							// instead of refetching; a total of 12 becomes 13 and the count is
							// recomputed.
							mReplyInfo.add(bean);
							mReplyInfo.total += 1;
							mAdapter.setData(mReplyInfo.replies);
							sendInfo.clear();
							setCommentNum(mReplyInfo.total);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg,
							int errno) {
						isSend = false;
						isSendFailure = true;
						// The typed text is put back into the editor, and isSendFailure stops the
						// keyboard-close handler from clearing sendInfo, so the user can retry.
						mEditFragment.setEditTextText(sendInfo.content);
						// Two errno values get their own messages; any other code falls back to a
						// generic retry message.
						if (errno == 1550) {
							ToastUtils.showToast(CommentActivity.this, "您已被屏蔽，无法再发送评论");
						} else if (errno == 1401) {
							ToastUtils.showToast(CommentActivity.this, "该内容已被删除");
						} else {
							ToastUtils.showToast(CommentActivity.this, "发送失败，请重试");
						}

						LivingLog.d(TAG, "msg = " + msg);
						LivingLog.d(TAG, "errno = " + errno);
					}

				});
	}

	/**
	 * Message codes kept private to this activity; only MSG_REPLY is shared with the adapter.
	 */
	private final int MSG_CHANGE_COM = 101;
	private final int MSG_CHANGE_EDIT_BAR = 104;
	private final int MSG_GET_FACE_PANEL_FLAG = 114;
	/**
	 * Created with no explicit Looper during activity construction, so it runs on the UI thread
	 * and messages from the adapter and the editor are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANGE_COM: {
				String str_text = (String) msg.obj;
				sendInfo.content = str_text;
				// The content is stored before the login check, so the draft stays in sendInfo
				// after the login screen; it is not resent automatically.
				if (!UserUtils.isLogin()) {
					startLogin();
					return;
				} else {
					isSend = true;
					isSendFailure = false;
					sendReply(sendInfo);
				}

			}
				break;
			case MSG_CHANGE_EDIT_BAR: {
				mEditFragment.showEditBar(true);
			}
				break;
			case MSG_GET_FACE_PANEL_FLAG: {
				if (mEditFragment != null) {
					isShowFace = mEditFragment.isShowFacePanel();
				}
			}
				break;
			case MSG_REPLY: {
				ReplyBean replyBean = (ReplyBean) msg.obj;
				// Choosing a row to reply to fills qid and the quote fields; a reply without a
				// user gets an empty quote name.
				sendInfo.qid = replyBean.rid;
				sendInfo.quoteName = replyBean.user == null ? "" : replyBean.user.getVerifiedName();
				sendInfo.quoteContent = replyBean.content;
				mEditFragment.setEditTextHintText("回复 @"
						+ sendInfo.quoteName);
				mEditFragment.showSystemInputMethodImmediately();
			}
				break;
			default:
				break;

			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	private void setCommentNum(int total) {
		String num = Utils.getFormatUserNum(total);
		String s = "点评(" + num + ")";
	}

	/**
	 * Shows the loading view and hides the list; the null checks allow a call before initView has
	 * run.
	 */
	public void reset(boolean isNew) {
		if (mLoading != null) {
			mLoading.setVisibility(View.VISIBLE);
		}

		if (mList != null) {
			mList.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
	}

	/**
	 * Clears the stored replies first so that the refresh starts from an empty list, then reloads
	 * from offset 0.
	 */
	public void retryGetData() {
		mReplyInfo.clear();
		mList.setFooterRefreshFinish();
		getDataFromNet(relateId, true);
	}
	
	private CustomDialog deleteDialog;
	/**
	 * On success the reply is removed from the shared list that the adapter also refers to; on
	 * failure a toast is shown.
	 */
	private void deleteComment(final ReplyBean info) {
		if (mHttp == null) {
			mHttp = new Http();
		}

		List<HttpPair> params = new ArrayList<HttpPair>();
		params.add(new HttpPair("pid", relateId));
		params.add(new HttpPair("rid", info.rid));

		mHttp.post(HttpConstant.REPLY.DeleteReply, params,
				new HttpCallBack<BaseBean>(BaseBean.class) {

					@Override
					public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
						mReplyInfo.replies.remove(info);
					}

					@Override
					public void onFailure(HttpException error, String msg,
							int errno) {
						ToastUtils.showToast(CommentActivity.this, "评论删除失败！");
					}
				});
	}
	
	private void reportComment(final ReplyBean info) {
		if (mHttp == null) {
			mHttp = new Http();
		}
	
		// The thank-you toast is shown before the request is sent, and the post has no callback,
		// so its outcome is not reported.
		ToastUtils.showToast(this, "感谢您的举报，我们会尽快处理!");

		List<HttpPair> params = new ArrayList<HttpPair>();
		params.add(new HttpPair("pid", relateId));
		params.add(new HttpPair("rid", info.rid));

		mHttp.post(HttpConstant.REPLY.ReportReply, params, null);
	}
	
	/**
	 * The dialog is reused while it exists; its Trigger callback clears the field so that the next
	 * call builds a new one, and showReportDialog shares the same field.
	 */
	private void showDeleteDialog(final ReplyBean info) {
		if (deleteDialog == null) {
			deleteDialog = new CustomDialog(this,
					R.style.CustomDialog, R.layout.dialog_ban);
		}
		deleteDialog.setTitle("是否删除此条评论！");
		deleteDialog.show();
		deleteDialog.SetDismissListener(new CustomDialog.DismissListener(){

			@Override
			public void onClickCancel() {
				
			}

			@Override
			public void onCLickOk() {
				deleteComment(info);
			}

			@Override
			public void Trigger(Object obj) {
				deleteDialog = null;
				
			}
			
		});
	}
	
	private void showReportDialog(final ReplyBean info) {
		if (deleteDialog == null) {
			deleteDialog = new CustomDialog(this,
					R.style.CustomDialog, R.layout.dialog_ban);
		}
		deleteDialog.show();
		deleteDialog.SetDismissListener(new CustomDialog.DismissListener(){

			@Override
			public void onClickCancel() {
				
			}

			@Override
			public void onCLickOk() {
				reportComment(info);
			}

			@Override
			public void Trigger(Object obj) {
				deleteDialog = null;
				
			}
			
		});
	}

}
