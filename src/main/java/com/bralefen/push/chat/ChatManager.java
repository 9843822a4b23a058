/*
 * Keeps the rows shown in a GradualListView and hands them to a ChatAdapter. addCommentData
 * filters each incoming ChatBean, may merge consecutive type 10 rows into one, and may append a
 * viewer-milestone row before asking the adapter to refresh. A Handler tied to the constructing
 * thread's Looper runs two timers that share state with addCommentData. One timer feeds queued
 * notice strings into the list one at a time. The other counts the rows that arrive in each window
 * and uses that count to switch where new rows are inserted.
 */
package com.bralefen.push.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.gradual.GradualListView;

import java.util.ArrayList;
import java.util.List;

public class ChatManager {

	public interface OnItemCommentClickListener {
		public void onCommentClick(ChatBean commentBean);
	}

	private GradualListView mListView;
	private ChatAdapter mChatAdapter;
	private List<ChatBean> mChatList = new ArrayList<ChatBean>();

	private int chatCount = 0;
	private int peopleCount = 0;

	private boolean mergeJoin = false;

	private GradualLayout mLayout;

	private List<String> noticeList;
	private final int NOTICE_DELAY = 3*1000;
	private final int NOTICE_OFFSET = 1*1000;
	private AuchorBean auchorBean;

	public ChatManager(Context context, GradualLayout gradualLayout) {
		mLayout = gradualLayout;
		init(context, gradualLayout.getGradualListView());
	}

	public ChatManager(Context context, GradualListView gradualListView) {
		init(context, gradualListView);
	}

	private void init(Context context, GradualListView gradualListView) {
		this.mListView = gradualListView;
		mChatAdapter = new ChatAdapter(context, mChatList);
		mListView.setAdapter(mChatAdapter);
		mergeJoin = checkMergeJoin();

		// This runs after the field initializers, so the preference value replaces the default of
		// 5 set where statCount is declared; it becomes the per-window threshold used by the what
		// == 1 timer.
		statCount = PreferenceManager.getChatWhoComingMergeValue();
	}

	private Handler noticeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// show the next queued notice
			case 0:
				// Each step takes the head of the list passed to showNotice, so that list empties
				// as notices show; an empty string is skipped but still uses up a step. With three
				// notices, they appear about 3 s, 4 s and 5 s after showNotice.
				if (noticeList != null && noticeList.size() > 0) {
					String text = noticeList.get(0);
					noticeList.remove(0);
					if (!TextUtils.isEmpty(text)) {
						ChatBean notice = new ChatBean();
						notice.type = 102;
						notice.text = text;
						addCommentData(notice);
					}

					if (noticeList != null && noticeList.size() > 0) {
						noticeHandler.sendEmptyMessageDelayed(0, NOTICE_OFFSET);
					}

				}
				break;

			// periodically decide whether join messages get merged
			case 1:
				// Every statDelay (10 s) this compares the rows counted in the window with
				// statCount: with statCount 5, seven rows in one window turn guibing on for the
				// next window, and then the counter restarts.
				if (statCurr > statCount) {
					guibing = true;
				} else {
					guibing = false;
				}

				LivingLog.d("zjy", "statCurr = " + statCurr + " - " + guibing);

				statCurr = 0;
				noticeHandler.sendEmptyMessageDelayed(1, statDelay);
				break;

			default:
				break;
			}
		};
	};


	private boolean guibing = false;
	private int statCount = 5 ;
	private int statCurr = 0;
	private int statDelay = 10*1000;

	/**
	 * Removing any pending what == 1 message first keeps only one sampling cycle running, even
	 * when this is called repeatedly.
	 */
	public void startGuibing(){
		noticeHandler.removeMessages(1);
		noticeHandler.sendEmptyMessageDelayed(1, statDelay);
	}

	public void reset() {
		peopleCount = 0;
		chatCount = 0;
		mChatList.clear();
	}

	public void setBasePeopleCount(int baseCount) {
		peopleCount = baseCount;
	}

	public void setBaseChatCount(int baseCount) {
		chatCount = baseCount;
	}

	public int getChatCount() {
		return chatCount;
	}

	public int getPeopleCount() {
		return peopleCount;
	}

	public void addCommentData(List<ChatBean> chatBeans) {
		mChatList.addAll(chatBeans);
		mChatAdapter.setCommentData();
	}

	public void addCommentData(List<ChatBean> chatBeans, int id) {
		mChatList.addAll(id, chatBeans);
		mChatAdapter.setCommentData();
	}

	//单条增加数据
	public void addCommentData(ChatBean chatBean) {
        // Null beans are dropped, and so are beans whose anchorBean is flagged isYouke, before
        // anything else happens.
        if (chatBean != null && (chatBean.anchorBean == null || !chatBean.anchorBean.isYouke)) {
			if (mChatList.size() > 0) {
				ChatBean backBean = mChatList.get(mChatList.size() - 1);
				// With merging on and a type 10 row at the tail, a further type 10 bean overwrites
				// that row instead of adding a new one, so a run of joins shows as a single
				// updating row and is not counted in statCurr.
				if(mergeJoin && backBean.type == 10){
					if(chatBean.type == 10){
						backBean.roomId = chatBean.roomId;
						backBean.anchorBean = chatBean.anchorBean;
						backBean.type = chatBean.type;
					}else{
						statCurr++;
						// While guibing is on, other rows are inserted just before the join row so
						// that it stays last.
						if(guibing){
							mChatList.add(mChatList.size() - 1, chatBean);
						}else{
							mChatList.add(chatBean);
						}
					}
				}else{
					statCurr++;
					mChatList.add(chatBean);
				}
			} else {
				// On an empty list, a type 10 bean whose anchor uid equals the live anchor's uid
				// is dropped; any other bean is added.
				if (auchorBean == null || chatBean.anchorBean == null || chatBean.type != 10
						|| !TextUtils.equals(auchorBean.uid, chatBean.anchorBean.uid)) {
					mChatList.add(chatBean);
				}
			}

			// This also runs for merged and dropped join beans, because the milestone check only
			// reads the bean's watches value.
			if(chatBean.type == 10){
				addUpPeopleNotice(chatBean);
			}

			mChatAdapter.setCommentData();

			if (mLayout != null) {
				// Only types 9 and 35 raise chatCount. The type 11 milestone rows made by
				// addUpPeopleNotice are added directly and never pass through this switch.
				switch (chatBean.type) {
				case 9:
				case 35:
					chatCount += 1;
					mLayout.addUnReadTip(1);
					break;
				case 11:
				case 17:
				case 18:
					mLayout.addUnReadTip(0);
					break;

				default:
					break;
				}
			}
		}
	}

	private void addUpPeopleNotice(ChatBean chatBean){
		// A milestone must be hit exactly: going from 49 to 51 watches adds no row, 20000 adds
		// one, and 15000 does not. peopleCount only ever grows here.
		if(peopleCount < chatBean.watches){
			peopleCount = chatBean.watches;
			boolean shouldAdd = false;
			if(peopleCount==50||peopleCount==100||peopleCount==500||peopleCount==1000){
				shouldAdd = true;
			  }else if (peopleCount >= 10000 && peopleCount % 10000 == 0) {
				shouldAdd = true;
			}
			
			if(shouldAdd){
				ChatBean upBean = new ChatBean();
				upBean.num = peopleCount;
				upBean.total = peopleCount;
				upBean.type = 11;
				if(chatBean!=null){
					upBean.roomId = chatBean.roomId;
					upBean.action = chatBean.type;
					upBean.liveid = chatBean.liveid;
				}
				mChatList.add(upBean);
			}
		}
	}

	public void setLiveAuchorBean(AuchorBean auchorBean) {
		this.auchorBean = auchorBean;
		mChatAdapter.setLiveAuchorBean(auchorBean);
	}

	public void showFollow(AuchorBean auchorBean) {
		this.auchorBean = auchorBean;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				addFollow();
			}
		}, 10*1000);
	}

	private void addFollow() {
		if (auchorBean != null) {
		}
	}

	public void setFollowed(boolean followed) {
		if (auchorBean != null) {
			auchorBean.followed = followed;
			mChatAdapter.setCommentData();
		}
	}


	/**
	 * Keeps the caller's list object itself and shows the first notice after NOTICE_DELAY.
	 */
	public void showNotice(List<String> noticeList) {
		this.noticeList = noticeList;
		noticeHandler.sendEmptyMessageDelayed(0, NOTICE_DELAY);
	}





	public void setItemClickListener(OnItemCommentClickListener itemClickListener) {
		mChatAdapter.setOnCommentClickListener(itemClickListener);
	}

	/**
	 * Stops both timers. guibing keeps its last value until startGuibing restarts sampling.
	 */
	public void clear() {
		noticeHandler.removeMessages(0);
		if (noticeList != null) {
			noticeList.clear();
		}
		mChatList.clear();
		mChatAdapter.setCommentData();
		statCurr = 0;
		noticeHandler.removeMessages(1);
	}
	
	/**
	 * Merging is on only when the stored switch is exactly "1"; any other value, including null,
	 * leaves it off.
	 */
	private boolean checkMergeJoin(){
		boolean merge = false;
		String mergeJoin = PreferenceManager.getString("chat_member_join_switch");
		if("1".equals(mergeJoin)){
			merge = true;
		}
		
		return merge;
	}

}
