/*
 * Drives a live-stream viewing screen. Chat-room push events arrive in onEventAsync, which drops
 * any whose roomId differs from mLiveId, updates the shared audience and praise lists, and
 * forwards the event to mHandler with its type as the message code. handleMessage then updates the
 * player, chat, gift and overlay views on the handler's thread. Entering a room fetches the feed
 * with startGetLiveInfo and calls joinRoom, whose 2-second timeout message keeps rejoining until a
 * type 14 push sets mChatRoomJoinStatus to 1 or quitRoom sets it to -1. Comments go out through
 * startCommentTask, which shows the sent item in the chat list once the server accepts it.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.engine.utils.HttpEncryptUtils;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.FocusInfo;
import com.bralefen.bean.wallet.PocketBean;
import com.bralefen.bean.wallet.RedBean;
import com.bralefen.detail.Comment.FlyCommentManager;
import com.bralefen.env.AppEnv;
import com.bralefen.live.PopupTips;
import com.bralefen.logfile.LogSave;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.TaskManager;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.plugin.R;
import com.bralefen.push.ChatRoomPushReceiver;
import com.bralefen.push.PushState;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.push.bean.PushSimuBean;
import com.bralefen.user.UserState;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.live.LiveFinishView;
import com.bralefen.wallet.WalletManager;
import com.lidroid.xutils.BaseBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Live variant of AbsPlayerView. The fields used here (mHandler, mLiveId, mLiveSn, mChatManager,
 * mUserList and so on) are inherited; this class supplies message handling, feed loading, comment
 * sending and room join and quit.
 */
public class LivePlayerView extends AbsPlayerView {

	public LivePlayerView(Context context) {
		super(context);
		
	}
	
	public LivePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	/**
	 * 消息处理
	 */
	@Override
	public void handleMessage(final Message msg) {
		// Posted and delayed messages can still arrive after the activity starts finishing;
		// returning early keeps the view and toast calls below away from a closing activity.
		if(getActivity() == null || getActivity().isFinishing())
			return;

		switch (msg.what) {
		case WHAT_PLAYER_INFO:
			// Of the player info codes, only arg1 104 is acted on: it is logged as the start of
			// playback and calls startPlaying. This is unrelated to the msg.what 104 case further
			// down.
			if (msg.arg1 == 104) {
				LivingLog.e(TAG, "开始播放");
				if (AppEnv.DEBUG) {
					ToastUtils.showCustomToast(getActivity(), "开始播放", false,false);
				}
				startPlaying();
			}
			break;
		case WHAT_PLAYER_ERROR:
			if (AppEnv.DEBUG) {
				ToastUtils.showCustomToast(getActivity(), "播放出错(" + String.valueOf(msg.arg1) + ":" + String.valueOf(msg.arg2) + ")", false,false);
			}
			// A player error is only logged with the stream sn and both codes; playback is not
			// stopped here.
			LogSave.playLog("sn:" + mLiveSn + ",播放出错(" + String.valueOf(msg.arg1) + ":" + String.valueOf(msg.arg2) + ")");
			break;
		// Forwarded by onEventAsync only for this room. It ends the Stats session, stops the
		// stream and refetches the feed with finish=true, so the response fills the finish view
		// instead of restarting playback.
		case 3:
			LogSave.playLog("谈谈：直播被关闭，type = TYPE_LIVE_FINISH , relateId=" + mLiveId);
			if (null != mLiveCloudConfig) {
				Stats.userStop(mLiveCloudConfig.getSid());
			}
			this.stopLive();
			startGetLiveInfo(mLiveId, true);
			break;

		// 直播暂停
		case 33:
			// mFeedInfo.paused becomes "Y" and the pause overlay is shown. The pending loading
			// time-out is removed so it can't later replace the pause overlay with a network hint.
			if (mFeedInfo != null) {
				mFeedInfo.paused = "Y";
			}
			if (mLoadingView != null) {
				mLoadingView.showPause();
			}
			mHandler.removeMessages(WHAT_LOADING_TIME_OUT);
			break;
		// 直播恢复
		case 34:
			// Resume only flips paused back to "N" and hides the overlay; it does not schedule a
			// new loading time-out.
			if (mFeedInfo != null) {
				mFeedInfo.paused = "N";
			}
			if (mLoadingView != null) {
				mLoadingView.hideLoading();
			}
			break;

		// 网络不佳提示
		case WHAT_LOADING_TIME_OUT:

			// The hint is shown only when a loading view exists; with no connection at all, the
			// user's own network is blamed.
			if (mLoadingView != null) {
				if (!NetworkUtils.isNetworkConnected(getActivity())) {
					mLoadingView.show("您当前网络不给力，请稍候");
				} else if (HttpUtils.getNetWorkType(getActivity()) == HttpUtils.NETWORK_4G
						&& HttpUtils.getNetWorkType(getActivity()) == HttpUtils.NETWORK_UNKNOWN) {
					mLoadingView
							.show("主播网络不给力，稍等会儿");
				} else {
					mLoadingView
							.show("您当前网络不给力，请稍候");

				}
			}
			break;

		// 点赞动画
		case WHAT_ADD_PRAISE:
			// Each WHAT_ADD_PRAISE consumes one uid from the head of mPraiseList, which
			// onEventAsync fills. On an empty list the message does nothing.
			if (mPraiseList.size() > 0) {
				showAddPraiseAnimations(mPraiseList.get(0), 1);
				mPraiseList.remove(0);
			}
			break;

		// 进入直播间
		case WHAT_START_PLAYER:
			LivingLog.d(TAG, "CREATE_INIT..." + mLiveId + " THIS = " + this);
			// With an empty mLiveId nothing starts. The feed request and room join run on a new
			// thread, and the isRegistered check keeps a repeated start message from registering
			// this view twice.
			if (!TextUtils.isEmpty(mLiveId)) {
				Thread worker = new Thread(new Runnable() {
					@Override
					public void run() {
						if (!EventBusManager.isRegistered(LivePlayerView.this)) {
							EventBusManager.register(LivePlayerView.this);
						}
						LogSave.playLog("谈谈：加入聊天室, relateId = " + mLiveId);
						startGetLiveInfo(mLiveId, false);

						// 加入聊天室
						joinRoom();
					}
				});
				worker.start();
			}
			break;
		case WHAT_SHARE_TIPS:
			ChatBean shareChatBean = new ChatBean();
			shareChatBean.type = 102;
			shareChatBean.text = "主播小助手  分享给好友，为主播加油助威吧～";
			if (mChatManager != null) {
				mChatManager.addCommentData(shareChatBean);
			}
			// The tip re-posts itself, so it repeats every INTERVAL_SHARE_TIPS for as long as the
			// handler keeps the message.
			mHandler.sendEmptyMessageDelayed(WHAT_SHARE_TIPS,
					INTERVAL_SHARE_TIPS);
			break;

		// 播放器配置
		case WHAT_LOAD_VIDEO:
			// getConfig supplies the ids that Stats.userStart reports. The stream starts only if
			// an sn is already known; otherwise the feed response sets mLiveSn and calls
			// startLive.
			mLiveCloudConfig = getConfig();

			Stats.userStart(mLiveCloudConfig.getSid(),
					mLiveCloudConfig.getUid(), mLiveCloudConfig.getBid(),
					mLiveCloudConfig.getCid(), mLiveCloudConfig.getVer(),
					mLiveCloudConfig.getOs(), mLiveCloudConfig.getNet(),
					mLiveCloudConfig.getMid(),
					mLiveCloudConfig.getRid());
			if (!TextUtils.isEmpty(mLiveSn)) {
				this.startLive();
			}

			break;

		// 聊天消息
		case 9:
			// Chat comment: it is added to the chat list and the viewer counts are refreshed.
			// Items with giftComment above 0 are also flown across the screen.
			final ChatBean chatBeanCmt = (ChatBean) msg.obj;
			if (mChatManager != null) {
				mChatManager.addCommentData(chatBeanCmt);
			}
			if (null != chatBeanCmt) {
				updateOnlinePeople(chatBeanCmt.watches,chatBeanCmt.memberCount);
			}
			initFlyManager();
			if (null != mFlyManager && chatBeanCmt.giftComment > 0) {
				// When mFlyManager.sendBySelf reports the item, it is not flown here;
				// startCommentTask already flies the sender's own gift-250 comment when the post
				// succeeds.
				if (mFlyManager.sendBySelf(chatBeanCmt)) {
					break;
				}
				mFlyManager.onFlyArrived(chatBeanCmt);
			}
			break;

		case 10:
			// A joining member was already added to mUserList by onEventAsync before this message
			// was posted, so only the adapter and the counts need refreshing.
			final ChatBean chatBeanMember = (ChatBean) msg.obj;
			if (mChatManager != null) {
				mChatManager.addCommentData((ChatBean) msg.obj);
			}
			if (null != mUserListAdapter) {
				mUserListAdapter.notifyDataSetChanged();
			}
			updateOnlinePeople(chatBeanMember.watches,chatBeanMember.memberCount);
			break;

		case 14:
			ChatBean chatBeanAll = (ChatBean) msg.obj;
			// onEventAsync has already replaced mUserList with the room's audience list; only the
			// counts are updated here.
			updateOnlinePeople(chatBeanAll.watches,chatBeanAll.memberCount);
			break;

		case 16:
			// obj is null when the leaving uid was not found in mUserList, because onEventAsync
			// sets obj only on a match. The adapter is refreshed either way.
			ChatBean chatBeanSingle = (ChatBean) msg.obj;
			if (null != mUserListAdapter) {
				mUserListAdapter.notifyDataSetChanged();
			}
			if (null != chatBeanSingle) {
				updateOnlinePeople(chatBeanSingle.watches,chatBeanSingle.memberCount);
			}
			break;

		// 其他消息
		case 17:
		case 18:
		case 41:
		case 42:
			// These four types only add a chat line and refresh the counts.
			final ChatBean chatBeanBroadcast = (ChatBean) msg.obj;
			if (mChatManager != null) {
				mChatManager.addCommentData(chatBeanBroadcast);
			}
			if (null != chatBeanBroadcast) {
				updateOnlinePeople(chatBeanBroadcast.watches,chatBeanBroadcast.memberCount);
			}
			break;

		case 29:
			final ChatBean chatBeanSystem = (ChatBean) msg.obj;
			// The system line is shown only when audience_describe has text, and that text
			// replaces the item's own text.
			if (!TextUtils.isEmpty(chatBeanSystem.audience_describe)) {
				chatBeanSystem.text = chatBeanSystem.audience_describe;
				if (mChatManager != null) {
					mChatManager.addCommentData(chatBeanSystem);
				}
			}
			break;

		// 送了礼物
		case 30:
			ChatBean chatBeanGift = (ChatBean) msg.obj;
			// Gift events missing a sender, receiver or gift info are dropped before any of the
			// three checks below.
			if (chatBeanGift == null || chatBeanGift.sender == null
					|| chatBeanGift.receiver == null
					|| chatBeanGift.giftInfo == null) {
				break;
			}

			// The three checks are independent. Example: viewer A sends to anchor B. On viewer C's
			// screen, B's income rises by receiver_income_p, the animation plays and a chat line
			// appears. On A's screen there is no income update (A is the sender), the animation
			// depends on sendBySelf, and no chat line appears.
			if (mLiveAuthor != null
					&& TextUtils.equals(mLiveAuthor.uid,
							chatBeanGift.receiver.uid)) {
				// 如果被赠送人是主播，显示主播收入(receiver_income_p)
				if ((mIncomeView != null)
						&& (!UserUtils.getUserId().equals(
								chatBeanGift.sender.uid))) {
					// 如果不是自己赠送,则更新获得收益
					updateBalanceFromParent(chatBeanGift.receiver_income_p,
							false);

				}

				// 如果不是自己赠送，则显示
				initGiftManager();
				if (mGiftManager != null && !mGiftManager.sendBySelf(chatBeanGift)) {
					mGiftManager.addChatBean(chatBeanGift);
				}
			}

			final String giftMeUid = UserUtils.getUserId();
			// When this user is the receiver, the stored balance is overwritten with
			// receiverBalance. A successful ChargeResult is posted so wallet listeners can pick up
			// the new amount.
			if (TextUtils.equals(giftMeUid, chatBeanGift.receiver.uid)) {
				// 如果被赠送人是自己
				WalletManager.saveBalance(UserUtils.getUserId(),
						chatBeanGift.receiverBalance);
				ChargeResult chargeResult = new ChargeResult();
				chargeResult.success = true;
				chargeResult.amount = chatBeanGift.receiverBalance;
				EventBusManager.post(chargeResult);

				// 显示礼物播放
				initGiftManager();
				if (mGiftManager != null && !mGiftManager.sendBySelf(chatBeanGift)) {
					mGiftManager.addChatBean(chatBeanGift);
				}
			}

			// The sender's own gifts are never echoed into the chat list; the uid match ignores
			// case.
			if (!TextUtils.isEmpty(chatBeanGift.sender.uid)
					&& !chatBeanGift.sender.uid.equalsIgnoreCase(UserUtils.getUserId())) {
				if (mChatManager != null) {
					mChatManager.addCommentData(chatBeanGift);
				}
			}

			break;

		// 设置公告
		case 31:
			ChatBean noticeBean = (ChatBean) msg.obj;
			// The notice shows the anchorBean nickname next to the pushed text.
			setNotice(noticeBean.anchorBean.nickname, noticeBean.text);
			break;

		case 35:
			// Every type-35 item goes to the chat list, but only red packets of
			// RedBean.TYPE_FOR_ANCHOR reach the gift manager.
			final ChatBean openRedBean = (ChatBean) msg.obj;
			if (null != openRedBean.redBean) {
				if (mIncomeView != null) {
				}
				initGiftManager();
				if (openRedBean.redBean.type==RedBean.TYPE_FOR_ANCHOR && mGiftManager != null) {
					mGiftManager.addChatBean(openRedBean);
				}
			}
			if (mChatManager != null) {
				mChatManager.addCommentData(openRedBean);
			}
			break;
		case 36:
			ChatBean joinChatBean = (ChatBean) msg.obj;
			// Join notices without an anchorBean are ignored. The fly-in needs both the privilege
			// switch and a level of at least 10.
			if (null != joinChatBean.anchorBean) {
				mChatManager.addCommentData(joinChatBean);
				// 开启特权且等级够高时飞入
				if (PreferenceManager.getPrivilegeSwitch()
						&& joinChatBean.anchorBean.level >= 10) {

					initFlyManager();
					if (null != mFlyManager) {
						mFlyManager.onFlyArrived(joinChatBean);
					}
				}
				//更新我的等级
				if(UserUtils.getUserId().equals(joinChatBean.anchorBean.uid) && UserUtils.getUserLevel()<joinChatBean.anchorBean.level){
					UserUtils.setUserLevel(joinChatBean.anchorBean.level);
				}
			}
			break;

		// 被踢出
		case 37:
			ChatBean kickOutChatBean = (ChatBean) msg.obj;
			// Only a kick aimed at the current user closes the screen; the player is stopped
			// before finish so playback does not continue.
			if (UserUtils.getUserId().equals(kickOutChatBean.anchorBean.uid)) {
				LogSave.playLog("谈谈：你已被踢出聊天室，type = TYPE_KICK_OUT , relateId="
						+ mLiveId + ",uid=" + UserUtils.getUserId());
				stopPlayer();
				finish();
				ToastUtils
						.showToast(getActivity(), "你已被踢出聊天室！");
			}
			break;
		// 加入房间错误
		case 10001:
			ChatBean errorBean = (ChatBean) msg.obj;
			// 被踢了，无法加入聊天室
			if (errorBean.errno == 1614) {
				LogSave.playLog("谈谈：被踢了，无法加入聊天室，type = ERROR_STATE_JOIN , relateId="
						+ mLiveId + ",uid=" + UserUtils.getUserId());
				if (null != mLiveCloudConfig) {
					Stats.userStop(mLiveCloudConfig.getSid());
				}
				stopPlayer();
				finish();
				ToastUtils
				.showToast(getActivity(), "你已被踢出聊天室！");
			} else {
				mChatRoomJoinStatus = 2;
				joinRoom();
			}
			break;

		// 发送评论
		case 101:
			// The comment text travels in obj and the gift code in arg1; both are handed to
			// startComment.
			String commentText = (String) msg.obj;
			startComment(commentText, msg.arg1);
			break;

		case WHAT_VIDEO_SIZE_CHANGED:
			setVideoSize(mVideoSize);
			break;

		case WHAT_SHARE_GUIDE:
			// The share guide appears at most once: the preference flag is set right after it is
			// shown, and it is skipped once playback has finished.
			if (!getActivity().isFinishing()
					&& !PreferenceManager.getBoolean(WATCHES_SHARE_GUIDE,false) && mPlayStatus != PLAY_STATUS_FINISH
					) {
				mPopupTips = new PopupTips(getActivity());
				mPopupTips.showPop(mShareButton, "点击这里分享给好友",
						R.drawable.watch_share_remind);
				PreferenceManager.setBoolean(WATCHES_SHARE_GUIDE, true);
			}
			break;
		// 键盘出现时的布局
		case 105:
			// Keyboard layout: the controls are hidden and the gift display is moved to its
			// keyboard position.
			topTranslate(true);
			mCommentButton.setVisibility(View.INVISIBLE);
			mShareButton.setVisibility(View.INVISIBLE);
			mPresentGiftButton.setVisibility(View.INVISIBLE);
			mMessageButton.setVisibility(View.INVISIBLE);
			mHideControllerButton.setVisibility(View.INVISIBLE);
			initGiftManager();
			if (null != mGiftManager) {
				mGiftManager.showAsKeyboard();
			}
			break;
		// 显示控制栏时的布局
		case 104:
			// Restores the controls and the gift position. mMessageButton stays invisible in both
			// layouts.
			topTranslate(false);
			mCommentButton.setVisibility(View.VISIBLE);
			mShareButton.setVisibility(View.VISIBLE);
			mPresentGiftButton.setVisibility(View.VISIBLE);
			mMessageButton.setVisibility(View.INVISIBLE);
			mHideControllerButton.setVisibility(View.VISIBLE);
			if (mEditBarView != null) {
				mEditBarView.showEditBar(false);
			}
			if (null != mGiftManager) {
				mGiftManager.showAsOriginal();
			}
			break;

		// 加入聊天室超时，重新加入
		case WHAT_JOIN_ROOM_TIME_OUT:
			// The timeout is ignored once joined (1) or quit (-1). Otherwise joinRoom re-arms
			// another 2-second timeout, so retries continue until one of those states is reached.
			if (mChatRoomJoinStatus == 1 || mChatRoomJoinStatus == -1) {
				break;
			}
			mChatRoomJoinStatus = 2;
			joinRoom();
			break;

		case WHAT_MESSAGE_INIT_SET:
			if (null != mMessageButtonTip) {
				mMessageButtonTip.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void startGetLiveInfo(final String relate_id, final boolean finish) {
		final String url = HttpConstant.FEED.GetFeed;
		if (!TextUtils.isEmpty(relate_id)) {
			List<HttpPair> paramList = new ArrayList<HttpPair>();
			paramList.add(new HttpPair("relateid", relate_id));
			final String requestStr = LogSave.createRequestLog("获取直播数据", url,
					paramList);
			mHttpTask = mHttp.get(url, paramList,
					new HttpCallBack<FocusInfo>(FocusInfo.class) {
						public void onSuccess(final ResponseInfo<FocusInfo> response) {
							if (getActivity() == null
									|| getActivity().isFinishing())
								return;

							if (AppEnv.DEBUG) {
								Log.d(TAG, "onSuccess 获取直播数据成功");
								ToastUtils.showCustomToast(getActivity(),
										"获取直播数据成功", false,false);
							}
							LogSave.playLog(LogSave.appendRequestResult(
									requestStr, 0, null));

							final FocusInfo fInfo = response.result;
							// The response is used only when feed and author are both present;
							// otherwise a failure toast is shown.
							if (null != fInfo && null != fInfo.feed && null != fInfo.author) {
								mFeedInfo = fInfo.feed;

								// 主播头像，昵称
								mHostView.setData(fInfo);
								mHostView.setVisibility(View.VISIBLE);
								mUserListView.setVisibility(View.VISIBLE);

								// 主播
								mLiveAuthor = fInfo.author;
								if (mHostView != null) {
									mHostView.showFocusTip(mLiveAuthor.followed);
								}
								if (mFinishView != null) {
									mFinishView.setAuthor(relate_id,
											mLiveAuthor);
								}
								// The author is passed to the chat manager before the income fetch
								// and gift view set-up, which both use the author's uid.
								mChatManager.setLiveAuchorBean(mLiveAuthor);
								
								// 获取主播收入
								getUserPocket(fInfo.author.uid);

								// 初始化礼物显示界面
								initGiftView(relate_id, fInfo.author.uid);

								// 直播类型
								mFeedType = fInfo.type;
								// 如果是直播
								if (fInfo.type == FocusInfo.TYPE_LIVE) {
									// isNewSn is cleared only once a player config exists.
									if (isNewSn && null != mLiveCloudConfig) {
										isNewSn = false;
									}
									// The stream is started only on the first load (mLiveSn still
									// empty) and not in finish mode. Later reloads with a known sn
									// leave playback as it is.
									if (TextUtils.isEmpty(mLiveSn) && !finish) {
										mLiveSn = mFeedInfo.sn;
										startLive();

									}
									setFinishData(mFeedInfo, mLiveAuthor,
											finish);
								} else {
									// 如果不是直播，通知数据变化并显示结束页
									if (null != mOnDataChangeListener) {
										mOnDataChangeListener.notifyChangeData(
												mPosition, finish);
									}
									setFinishData(mFeedInfo, mLiveAuthor, true);
								}
							
								//计算统计信息
								playTrack(relate_id);
								
							} else {
								ToastUtils.showToast(getActivity(),
										"获取数据失败~");
							}
						}

						public void onFailure(final HttpException error,
								final String msg, final int errno) {
							if (getActivity() == null
									|| getActivity().isFinishing())
								return;

							if (AppEnv.DEBUG) {
								ToastUtils.showCustomToast(getActivity(),
										"获取直播数据失败", false,false);
							}
							LogSave.playLog(LogSave.appendRequestResult(
									requestStr, errno, msg));
							// Errors 1506 and 1802 switch the finish view into MODE_LIVE_ERROR.
							// Every other errno keeps the caller's finish flag and shows a network
							// toast.
							switch (errno) {
							case 1506:
							case 1802:
								if (null != mOnDataChangeListener) {
									mOnDataChangeListener.notifyChangeData(
											mPosition, finish);
								}
								setFinishData(mFeedInfo, mLiveAuthor, true);
								if (mFinishView != null) {
									mFinishView.setMode(LiveFinishView.MODE_LIVE_ERROR);
								}
								break;
							default:
								setFinishData(mFeedInfo, mLiveAuthor, finish);
								ToastUtils.showToast(getActivity(),
										"当前网络不给力~");
								break;
							}
						}
					});
		}
	}

	
	/**
	 * 获取主播口袋收入
	 * 
	 * @param uid
	 */
	protected void getUserPocket(final String uid){
		// The response data is Base64 text holding an AES-encrypted JSON document. The income is
		// read from data.account and passed on with true. Failures and parse exceptions leave the
		// income display unchanged.
		final String url = HttpConstant.WALLET.GetUserPocket;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", uid);
		mHttpTask = mHttp.postEncrypt(url, map, new HttpCallBack() {

			@Override
			public void onFailure(HttpException error, String msg, int errno) {
			}

			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				if (getActivity() == null || getActivity().isFinishing() || responseInfo == null || TextUtils.isEmpty(responseInfo.data)) {
					return;
				}
				
				String result = HttpEncryptUtils.decryptWithBase64AndAES(responseInfo.data);
				try {
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObj = new JSONObject(result);
						if (jsonObj != null && jsonObj.has("data")) {
							JSONObject obj = jsonObj.optJSONObject("data");
							if (obj.has("account")) {
								PocketBean pocketBean = JSONUtils.fromJson(PocketBean.class, obj.optString("account"));
								// 更新主播收入
								updateBalanceFromParent(pocketBean.getIncome(),true);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void startCommentTask(final String text, final int gift) {
		// Empty text is never posted. For gift 250, if the balance is below the fly amount the
		// dialog is shown and nothing is sent; for example, a balance of 5 against an amount of
		// 10.
		if (!TextUtils.isEmpty(text)) {
			if (gift == 250 && null != mGiftView
					&& WalletManager.getBalance(UserUtils.getUserId()) < FlyCommentManager
							.getInstance().getFlyAmount()) {
				// 飞评余额不足时提示
				mGiftView.showNoEnoughBalanceDialog();
			} else {
				// The item is built before the request but added to the chat list only on success,
				// or on a 1606 retry.
				final ChatBean item = new ChatBean();
				String mText = text;
				item.text = mText;
				item.isSender = true;
				item.type = 9;
				item.liveid = mLiveId;
				item.roomId = mLiveId;
                item.anchorBean = AuchorBean.createFromUser();

				final String SendMessage = HttpConstant.FEED.CommentFeed;
				final List<HttpPair> paramList = new ArrayList<HttpPair>();
				paramList.add(new HttpPair("liveid", mLiveId));
				paramList.add(new HttpPair("content", mText));
				if (gift == 250) {
					paramList.add(new HttpPair("gift", FlyCommentManager.getInstance()
							.getFlyid()));
				}

				final String requestStr = LogSave.createRequestLog("发送消息",
						SendMessage, paramList);
				mHttp.post(SendMessage, paramList,
						new HttpCallBack<BaseBean>(BaseBean.class) {
							public void onSuccess(ResponseInfo<BaseBean> response) {
								LogSave.playLog(LogSave.appendRequestResult(
										requestStr, 0, null));

								if (mChatManager != null) {
									mChatManager.addCommentData(item);
								}

								// 发送飞评
								initFlyManager();
								if (null != mFlyManager && gift == 250) {
									mFlyManager.onFlyArrived(item);
									// The balance is lowered locally by the fly amount, for
									// example 30 - 10 = 20. The result is then reported through
									// TaskManager task 9.
									WalletManager
											.saveBalance(
													UserUtils.getUserId(),
													WalletManager
															.getBalance(UserUtils
																	.getUserId())
															- FlyCommentManager
																	.getInstance()
																	.getFlyAmount());
									// 飞评上报
									TaskManager.getInstance()
											.execTask(
													9,
													response.result);

								}
							}

							public void onFailure(HttpException error,
									String msg, int errno) {
								switch (errno) {
								case 1606:
									// mCommentCount is only incremented here, so the first three
									// 1606 failures rejoin the room and show the item locally;
									// every later one shows the toast instead. The comment itself
									// is not posted again.
									if (mCommentCount < 3) {
										joinRoom();
										mCommentCount++;
										if (null != mChatManager) {
											mChatManager.addCommentData(item);
										}
									} else {
										LogSave.playLog(LogSave
												.appendRequestResult(
														requestStr,
														errno,
														"您没有在聊天室里"));
										ToastUtils.showToast(getActivity(),
												"您没有在聊天室里");
									}
									break;
								case 1612:
									LogSave.playLog(LogSave.appendRequestResult(
											requestStr, errno, "您已被播主禁言"));
									ToastUtils.showToast(getActivity(),
											"您已被播主禁言");
									break;
								case 1616:
									LogSave.playLog(LogSave.appendRequestResult(
											requestStr, errno, "您的发言含有敏感词汇"));
									ToastUtils.showToast(getActivity(),
											"您的发言含有敏感词汇");
									break;
								case 1607:
									ToastUtils.showToast(getActivity(),
											"您的账号被冻结");
									break;
								case 1615:
									LogSave.playLog(LogSave.appendRequestResult(
											requestStr, errno, "您已被播主拉黑"));
									ToastUtils.showToast(getActivity(),
											"您已被播主拉黑");
									break;
								default:
									ToastUtils.showToast(getActivity(),
											"发送失败，请重试");
									break;

								}
							}
						});
			}
		}
	}
	
	// 聊天室推送消息，校验房间后转发到主线程处理
	public void onEventAsync(ChatBean chatBean) {
		// Runs on the event bus's async thread and shares mUserList and mPraiseList with the
		// handler thread. A return before the final sendMessage discards the obtained message.
		// Types without a case are forwarded with a null obj.
		final Message message = mHandler.obtainMessage();
		message.what = chatBean.type;
		switch (chatBean.type) {
		// 网络重连
		case 1:
			LogSave.playLog("谈谈：重新加入聊天室,type = ACTION_STATE_CONNECTED , relateId = " + mLiveId);
			// After a reconnect the room is rejoined, and the stream is restarted when
			// isDispatchSnFailed is set.
			joinRoom();
			if (isDispatchSnFailed) {
				if (null != mLiveCloudPlayer) {
					stopLive();
				}
				startLive();
			}
			break;

			// 直播结束
		case 3:
			if(checkRoom(chatBean.roomId))
			{
				message.obj = chatBean;
			}else
			{
				return;
			}
			break;

			// 点赞
		case 8:
			if(checkRoom(chatBean.roomId))
			{
				// 暂停的时候，不处理点赞
				if (!isPaused) {
					// Unless paused, one uid is queued per praise; for example, num 3 adds three
					// copies, and each copy is consumed by one WHAT_ADD_PRAISE. showPraiseList is
					// called either way.
					final int count = chatBean.num;
					for (int i = 0; i < count; i++) {
						mPraiseList.add(chatBean.anchorBean.uid);
					}
				}
				showPraiseList();
			}else
			{
				return;
			}
			break;

		case 9:
		case 17:
		case 18:
		case 29:
		case 30:
		case 31:
		case 35:
		case 41:
		case 42:
			if(checkRoom(chatBean.roomId))
			{
				message.obj = chatBean;
			}else
			{
				return;
			}
			break;
			
			// 加入
		case 10:
			if(checkRoom(chatBean.roomId))
			{
				message.obj = chatBean;
				
				// A uid that is already listed returns without posting, so a repeated join gives
				// no second chat line.
				for (AuchorBean bean: mUserList) {
					if(TextUtils.equals(bean.uid, chatBean.anchorBean.uid))
					{
						return;
					}
				}
				// Both branches add the member and post the message themselves, then return so the
				// shared sendMessage at the end doesn't post it a second time; only the non-youke
				// branch re-sorts the list.
				if (null != chatBean.anchorBean && !chatBean.anchorBean.isYouke) {
					mUserList.add(chatBean.anchorBean);
					Collections.sort(mUserList, mUserListComparator);
					// 抛出消息
					mHandler.sendMessage(message);
					return;
				}else
				{
					mUserList.add(chatBean.anchorBean);
					// 抛出消息
					mHandler.sendMessage(message);
					return;
				}
			}else
			{
				return;
			}
			
			// 成功加入房间，刷新观众列表
		case 14:
			if(checkRoom(chatBean.roomId))
			{
				// Status 1 makes the join timeout a no-op, and the audience list is replaced with
				// the server's list.
				mChatRoomJoinStatus = 1;
				message.obj = chatBean;
				mUserList.clear();
				mUserList.addAll(chatBean.audiences);
			}else
			{
				return;
			}
			break;

			// 退出
		case 16:
			if(checkRoom(chatBean.roomId))
			{
				for (AuchorBean bean: mUserList) {
					// An entry without a uid ends the event without posting anything.
					if(bean == null || TextUtils.isEmpty(bean.uid) || chatBean == null || chatBean.anchorBean == null){
						return;
					}
					if (bean.uid.equals(chatBean.anchorBean.uid)) {
						if(null != mUserListView)
						{
							message.obj = chatBean;
							// Breaking right after the removal stops the for-each loop before it
							// moves on over the modified list, which would otherwise throw
							// ConcurrentModificationException.
							mUserList.remove(bean);
							break;
						}
					}
				}
			}else
			{
				return;
			}
			break;
			
			// 直播暂停
		case 33:
			if(checkRoom(chatBean.roomId))
			{
				LogSave.playLog("谈谈：主播暂停，type = TYPE_LIVE_PAUSE , relateId=" + mLiveId);
				mHandler.sendEmptyMessage(33);
			}else
			{
				return;
			}
			break;
			
			// 直播恢复
		case 34:
			if(checkRoom(chatBean.roomId))
			{
				LogSave.playLog("谈谈：主播恢复，type = TYPE_LIVE_RESUME , relateId=" + mLiveId);
				mHandler.sendEmptyMessage(34);
			}else
			{
				return;
			}
			break;

		case 36:
			if(checkRoom(chatBean.roomId))
			{
				message.obj = chatBean;
			}else
			{
				return;
			}
			break;

			// 被踢出
		case 37:
			if(checkRoom(chatBean.roomId))
			{
				message.obj = chatBean;
			}else
			{
				return;
			}
			break;
			
			// 加入聊天室出错
		case 10001:
			if(checkRoom(chatBean.roomId))
			{
				// Status 2 is set before the handler decides whether to leave the room (1614) or
				// rejoin.
				mChatRoomJoinStatus = 2;
				message.obj = chatBean;
			}else
			{
				return;
			}
			break;

		default:
			break;
		}
		// 抛出消息
		mHandler.sendMessage(message);
	}

	public void onEventMainThread(BasePushMessage data) {
		// Only TYPE_SIMU pushes are used; they set the notice from the user's verified name and
		// the push text.
		PushSimuBean data_inner = (PushSimuBean) data;
		if (data_inner.mType == PushState.TYPE_SIMU) {
			setNotice(data_inner.user.getVerifiedName(),
					data_inner.mText);
		}
	}
	
	/**
	 * 关注成功的事件
	 * 
	 * @param userBean
	 */
	public void onEventMainThread(UserBean userBean) {
		// Only a successful FOLLOW event acts, marking the finish view and host view as followed;
		// errors and other types are ignored.
		if (userBean != null && userBean.errno == 0) {
			switch (userBean.type) {
			case UserState.FOLLOW:
				mFinishView.setFollowed(true,
						mLiveId, UserUtils.getUserId());
				ToastUtils.showToast(getActivity(),
						R.string.toast_focus_success);
				if (null != mHostView) {
					mHostView.showFocusTip(true);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected boolean checkRoom(String roomId) {
		// TextUtils.equals tolerates null, so a null roomId matches only when mLiveId is also
		// null.
		return TextUtils.equals(roomId, mLiveId);
	}
	
	@Override
	protected void joinRoom() {
		// The receiver is created once with the mLiveId current at that time and reused on later
		// joins. Status 0 marks a join in progress.
		if (null == mChatRoomManager) {
			mChatRoomManager = new ChatRoomPushReceiver(mLiveId);
		}
		mChatRoomJoinStatus = 0;
		mChatRoomManager.joinRoom(mLiveId);
		// 超时未加入成功则重试
		mHandler.removeMessages(WHAT_JOIN_ROOM_TIME_OUT);
		mHandler.sendEmptyMessageDelayed(WHAT_JOIN_ROOM_TIME_OUT, 2000l);
		LivingLog.d(TAG, "relateId join = " + mChatRoomManager + " - " + mLiveId);
	}
	
	@Override
	protected void quitRoom() {
		// Nothing happens if the room was never joined. Status -1 also makes any timeout already
		// taken from the queue a no-op.
		if (null != mChatRoomManager) {
			mChatRoomManager.quitRoom();
			mChatRoomJoinStatus = -1;
			mHandler.removeMessages(WHAT_JOIN_ROOM_TIME_OUT);
			LivingLog.d(TAG, "relateId quit = " + mChatRoomManager + " - " + mLiveId);
		}
	}
}
