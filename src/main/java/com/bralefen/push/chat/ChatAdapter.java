/*
 * Renders the live room's chat list in a ListView, one row per ChatBean. getItemViewType folds the
 * bean's numeric type code into nine row layouts, and getView inflates a layout per row type and
 * caches a CommentHolder in the view's tag. It then switches again on the raw code to fill in
 * text, colours, the level badge and icons. Styled text comes from getSpannableStringBuilder,
 * which joins string segments and colours each one from a matching colour array. Clickable views
 * carry their ChatBean as a tag (CommentHolder.setData), and the shared onClickListener forwards
 * that bean to the listener given to setOnCommentClickListener. Branches that compare against the
 * room's anchor read the bean passed to setLiveAuchorBean.
 */
package com.bralefen.push.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.GlobalFunctions;
import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.plugin.R;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.HJUIUtils;
import com.bralefen.views.UserLevelView;
import com.bralefen.views.gradual.CommentTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
	/**
	 * Row-type indices returned by getItemViewType. ListView requires each one to be below
	 * getViewTypeCount, which returns TYPE_MAX, so a new type must stay under TYPE_MAX or TYPE_MAX
	 * must grow.
	 */
	private final int TYPE_UNKNOW = 0;
	private final int TYPE_CHAT = 1;
	private final int TYPE_FOCUS = 2;
	private final int TYPE_PEOPLE_UP = 3;
	private final int TYPE_NOTICE = 4;
	private final int TYPE_GIFT = 5;
	private final int TYPE_REDPACKET = 6;
	private final int TYPE_MEMBER_JOIN = 7;
	private final int TYPE_PRAISE_LIGHT = 8;
	private final int TYPE_MAX = 9;

	/**
	 * getSpannableStringBuilder does not apply these patterns. It joins the segments directly, so
	 * spacing between segments comes only from levelEmpty and centerEmpty.
	 */
	private String textjoin = "%s %s";
	private String newTextjoin = "%s %s %s";
	/**
	 * Each colour array holds one colour resource per segment, by index. An array shorter than the
	 * segment list it is paired with makes getSpannableStringBuilder throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] shareColor = new int[] { R.color.alpha80_white,
			R.color.chat_yellow };
	private int[] focusColor = new int[] { R.color.alpha80_white,
			R.color.chat_yellow };
	private int[] giftColor = new int[] { R.color.alpha80_white,
			R.color.chat_yellow };
	private int[] joinColor = new int[] { R.color.alpha80_white,
			android.R.color.white };
	private int[] newJoinColor = new int[] { R.color.chat_yellow,
			R.color.alpha80_white, R.color.chat_yellow };
	private int[] forbiddenCommentColor = new int[] { R.color.alpha80_white,
			R.color.chat_red };
	private int[] praiseColor = new int[] { R.color.alpha80_white,
			android.R.color.white };

	private int[] wasteColor = new int[] { R.color.chat_blue,
			R.color.chat_yellow };

	/**
	 * Blank run put before a user's name in rows that also carry a level badge. centerEmpty
	 * separates the name from the message part.
	 */
	private String levelEmpty = "       ";
	private String centerEmpty = "   ";

	private LayoutInflater mInflater;
	/**
	 * Used as both width and height of the empty placeholder view built for TYPE_UNKNOW rows.
	 */
	private int defaultHeight;
	private List<ChatBean> mChatList;
	private AuchorBean auchorBean;
	private Context mContext;
	private boolean showUserLevel = true;

	/**
	 * Read once in the constructor, so isAtMe keeps matching against this name even if the
	 * logged-in user changes later.
	 */
	private String mLoginUserName;

	private ChatManager.OnItemCommentClickListener onCommentClickListener;
	
	private String uid;

	public ChatAdapter(Context ctx, List<ChatBean> list) {
		mContext = ctx;
		mChatList = list;
		mInflater = LayoutInflater.from(ctx);
		mLoginUserName = UserUtils.getUserVerifiedName();
		defaultHeight = ctx.getResources().getDimensionPixelSize(
				R.dimen.comment_list_item_height);
		uid = UserUtils.getUserId();
	}

	/**
	 * mChatList is the caller's own list, not a copy. Callers change that list and then call this
	 * method so the ListView re-reads it.
	 */
	public void setCommentData() {
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX;
	}

	/**
	 * Codes not listed here, such as 18, keep the TYPE_CHAT default and reuse the plain comment
	 * layout. Code 0 maps to TYPE_UNKNOW, which gets an empty placeholder view.
	 */
	@Override
	public int getItemViewType(int position) {
		ChatBean chatBean = mChatList.get(position);
		int type = TYPE_CHAT;
		switch (chatBean.type) {

		case 14:
		case 9:
			type = TYPE_CHAT;
			break;
		case 30:
			type = TYPE_GIFT;
			break;
		case 35:
			type = TYPE_REDPACKET;
			break;
		case 10:
			type = TYPE_MEMBER_JOIN;
			break;
		case 11:
		case 36:
			type = TYPE_PEOPLE_UP;
			break;
		case 29:
		case 41:
		case 46:
		case 102:
			type = TYPE_NOTICE;
			break;
		case 17:
		case 42:
			type = TYPE_FOCUS;
			break;
		case 103:
			type = TYPE_PRAISE_LIGHT;
			break;
		case 0:
			type = TYPE_UNKNOW;
			break;
		}
		return type;
	}

	@Override
	public int getCount() {
		// A null list yields an empty ListView rather than a crash.
		return mChatList == null ? 0 : mChatList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		CommentHolder holder = null;
		// ListView only hands back a convertView of the same view type, so the holder cached in
		// its tag always matches the layout chosen here.
		if (convertView == null) {
			switch (viewType) {
			case TYPE_CHAT:
				convertView = mInflater.inflate(R.layout.list_item_comment,
						null, false);
				holder = new CommentHolder(convertView);
				convertView.setTag(holder);
				break;
			case TYPE_GIFT:
				convertView = mInflater.inflate(
						R.layout.list_item_comment_gift, null, false);
				holder = new CommentHolder(convertView);
				convertView.setTag(holder);
				break;
			case TYPE_REDPACKET:
				convertView = mInflater.inflate(
						R.layout.list_item_comment_redpacket, null, false);
				holder = new CommentHolder(convertView);
				convertView.setTag(holder);
				break;
			case TYPE_MEMBER_JOIN:
				convertView = mInflater.inflate(R.layout.list_item_comment_join,
						null, false);
				holder = new CommentHolder(convertView);
				convertView.setTag(holder);
				break;
			case TYPE_NOTICE:
				convertView = mInflater.inflate(
						R.layout.list_item_comment_noticet, null, false);
				holder = new CommentHolder(convertView);
				convertView.setTag(holder);
				break;
			case TYPE_PEOPLE_UP:
				convertView = mInflater.inflate(
						R.layout.list_item_comment_people_up, null, false);
				holder = new CommentHolder(convertView);
				convertView.setTag(holder);
				break;
			case TYPE_FOCUS:
				convertView = mInflater.inflate(
						R.layout.list_item_comment_focus, null, false);
				holder = new CommentHolder(convertView);
				convertView.setTag(holder);
				break;
			case TYPE_PRAISE_LIGHT:
				convertView = mInflater.inflate(R.layout.list_item_comment_light, null,
						false);
				holder = new CommentHolder(convertView);
				convertView.setTag(holder);
				break;
			case TYPE_UNKNOW:
				// No layout is inflated for unknown rows. The holder built on this bare View finds
				// none of its ids, so all its fields are null.
				convertView = new View(mContext);
				convertView.setLayoutParams(new AbsListView.LayoutParams(defaultHeight, defaultHeight));
				holder = new CommentHolder(convertView);
				convertView.setTag(holder);
				break;
			}
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		// This second switch runs on the raw code, not the view type, because several codes that
		// share one layout are filled differently.
		ChatBean chatBean = mChatList.get(position);
		switch (chatBean.type) {
		case 10:// 加入直播间
			holder.setData(chatBean);
			holder.mCommentText.setOnClickListener(onClickListener);
			// Guests get a fixed label and no level padding. Signed-in users get levelEmpty before
			// their verified name.
			if (chatBean.anchorBean.isYouke) {
				holder.mCommentText.setText(getSpannableStringBuilder(mContext,
						true, textjoin, joinColor, "游客", centerEmpty + "来了"));
			} else {
				SpannableStringBuilder spannableStringBuilder = getSpannableStringBuilder(
						mContext, true, textjoin, joinColor, levelEmpty
								+ chatBean.anchorBean.getVerifiedName(),
						centerEmpty + "来了");

				// With the privilege switch on and level 30 or more, the plain line is replaced by
				// three coloured segments: a prefix text from preferences plus the level and "级",
				// then the name, then a fixed suffix. The badge is hidden because the level is
				// already in the text. For example, level 45 gives getLevel40To79ComingText() +
				// "45级". Below 30, the plain line is kept and the badge is shown.
				if (PreferenceManager.getPrivilegeSwitch()) {
					String comingTextLeft = "";
					String comingTextMiddle = chatBean.anchorBean.getVerifiedName();
					String comingTextRight = "进入直播间";
					if (chatBean.anchorBean.level >= 30) {
						if (chatBean.anchorBean.level >= 30
								&& chatBean.anchorBean.level < 40) {
							comingTextLeft = PreferenceManager
									.getLevel30To39ComingText()
									+ chatBean.anchorBean.level
									+ "级";
						} else if (chatBean.anchorBean.level >= 40
								&& chatBean.anchorBean.level < 80) {
							comingTextLeft = PreferenceManager
									.getLevel40To79ComingText()
									+ chatBean.anchorBean.level
									+ "级";
						} else if (chatBean.anchorBean.level >= 80) {
							comingTextLeft = PreferenceManager
									.getLevel80ToMaxComingText()
									+ chatBean.anchorBean.level
									+ "级";
						}
						spannableStringBuilder = getSpannableStringBuilder(
								mContext, true, newTextjoin, newJoinColor,
								comingTextLeft, comingTextMiddle,
								comingTextRight);
						holder.mLevel.setVisibility(View.GONE);
					} else {
						setLevel(holder.mLevel , chatBean.anchorBean.level, chatBean.anchorBean.isOfficial());
						holder.mLevel.setVisibility(View.VISIBLE);
					}

				} else {
					setLevel(holder.mLevel , chatBean.anchorBean.level, chatBean.anchorBean.isOfficial());
					holder.mLevel.setVisibility(View.VISIBLE);
				}
				holder.mCommentText.setText(spannableStringBuilder);
			}
			break;
		case 11:// 观众总数突破
			// A plain String is used here, so setTextColor colours the whole line and no spans are
			// applied.
			holder.mCommentText.setOnClickListener(null);
			holder.mCommentText.setTextColor(mContext.getResources().getColor(
					R.color.chat_red));
			holder.mCommentText.setText("观众总数突破" + centerEmpty
					+ String.valueOf(chatBean.num));
			break;
		// Code 14 shows the comment without touching the level badge. Code 9 below also sets the
		// badge.
		case 14:// 普通聊天
			holder.setData(chatBean);
			holder.mCommentText.setOnClickListener(onClickListener);
			holder.mCommentText.setText(getComment(chatBean));
			break;
		case 9:// xxx:hello
			holder.setData(chatBean);
			holder.mCommentText.setOnClickListener(onClickListener);
			holder.mCommentText.setText(getComment(chatBean));
			setLevel(holder.mLevel , chatBean.anchorBean.level, chatBean.anchorBean.isOfficial());
			break;
		case 17:// xxx关注了xxx
			// If the follower is the room's anchor (its uid equals auchorBean.uid), the line is
			// labelled "播主" and names the followed user. Otherwise it shows the follower's name
			// and a fixed text. Each bind overwrites chatBean.text.
			holder.mCommentText.setOnClickListener(null);
			if (chatBean.anchorBean != null && auchorBean != null && chatBean.following != null
					&& (chatBean.anchorBean.uid.equals(auchorBean.uid))) {
				chatBean.text="关注了"+chatBean.following.getVerifiedName();
				holder.mCommentText.setText(getSpannableStringBuilder(
						mContext, true, "%s%s", focusColor,
						levelEmpty + "播主", centerEmpty+chatBean.text));
				setLevel(holder.mLevel , chatBean.anchorBean.level, chatBean.anchorBean.isOfficial());
			} else {
				chatBean.text="关注了播主";
				holder.mCommentText.setText(getSpannableStringBuilder(
						mContext, true, "%s%s", focusColor,
						levelEmpty + chatBean.anchorBean.getVerifiedName(), centerEmpty+chatBean.text));
				setLevel(holder.mLevel , chatBean.anchorBean.level, chatBean.anchorBean.isOfficial());
			}
			break;
		case 18:// xxx被导演禁言了
			holder.mCommentText.setOnClickListener(null);
			// Nothing is set unless the room's anchor has been supplied through setLiveAuchorBean.
			if (auchorBean != null && chatBean != null && chatBean.anchorBean != null) {
				holder.mCommentText.setText(getSpannableStringBuilder(
						mContext, true, textjoin, forbiddenCommentColor,
						levelEmpty + chatBean.anchorBean.getVerifiedName(),
						centerEmpty + "被导演禁言了"));
			}
			break;
		case 29:// 系统消息
		case 102:// 系统消息
			holder.mCommentText.setText(chatBean.text);
			holder.mCommentText.setTextColor(mContext.getResources().getColor(
					R.color.chat_red));
			break;
		// The system name is coloured with the first wasteColor entry and the message with the
		// second.
		case 41:
			holder.mCommentText.setText(getSpannableStringBuilder(
					mContext, true, textjoin, wasteColor,
							chatBean.sysname, centerEmpty + chatBean.text));
			break;
		case 30:// xxx送给xxx
			// If the receiver is the room's anchor, the line reads "送了" and the gift icon is
			// loaded into commentIcon. For any other receiver, the line names the receiver and the
			// icon is hidden. The gift description is appended only when relativeInfo and its
			// property are present.
			if (auchorBean != null && chatBean.receiver != null && chatBean.sender != null && chatBean.giftInfo != null) {
				holder.setData(chatBean);
				String text;
				if (TextUtils.equals(auchorBean.uid, chatBean.receiver.uid)) {
					text = "送了";
				} else {
					text = "送给  " + chatBean.receiver.getVerifiedName() + "  ";
				}
				if (chatBean.giftInfo.relativeInfo!=null&&chatBean.giftInfo.relativeInfo.property!=null) {
					if (chatBean.giftInfo.relativeInfo.property.isPrivilegeGift()) {
						text = text + "1个特权礼物" + chatBean.giftInfo.giftname;
					} else {
						if (!TextUtils.isEmpty(chatBean.giftInfo.relativeInfo.repeatId) && chatBean.giftInfo.relativeInfo.repeatNum > 0) {
							text = text + "1个" + chatBean.giftInfo.giftname;
						}else{
							text = text + "1个" + chatBean.giftInfo.giftname;
						}
					}
				}
				if (TextUtils.equals(auchorBean.uid, chatBean.receiver.uid)) {
					holder.commentIcon.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(chatBean.giftInfo.icon, holder.commentIcon,
							BitmapUtils.getGifImageOptions());
				} else {
					holder.commentIcon.setVisibility(View.GONE);
				}
				holder.mCommentText.setText(getSpannableStringBuilder(
						mContext, true, "%s%s", giftColor,
						levelEmpty + chatBean.sender.getVerifiedName(), centerEmpty + text));
				holder.mCommentText.setOnClickListener(onClickListener);
				// The badge level is read from chatBean.anchorBean, not from the sender.
				setLevel(holder.mLevel , chatBean.anchorBean.level, chatBean.anchorBean.isOfficial());
			}
			break;
		case 35:// xxx发红包
			if (chatBean.sender != null && chatBean.redBean != null) {
				holder.setData(chatBean);
				// Type 3 red packets use the gift-style row: badge, sender name and a fixed line,
				// with the gift background clickable. Other types show the red-packet card, with
				// the sender name in mText and the packet's comment in mContent. The red
				// background gets the click listener in both cases.
				if (chatBean.redBean.type == 3) {// 礼物红包
					holder.mRedBg.setVisibility(View.GONE);
					holder.mGiftBg.setVisibility(View.VISIBLE);
					holder.mLevel.setVisibility(View.VISIBLE);
					holder.mLevel
							.setLevel(chatBean.sender.level, chatBean.sender.isOfficial());
					holder.mCommentText.setText(getSpannableStringBuilder(
							mContext, true, "%s%s", giftColor,
							levelEmpty + chatBean.sender.getVerifiedName(),
							centerEmpty + "我送了一个红包"));
					holder.mGiftBg.setOnClickListener(onClickListener);
				} else {
					holder.mRedBg.setVisibility(View.VISIBLE);
					holder.mGiftBg.setVisibility(View.GONE);
					holder.mLevel.setVisibility(View.GONE);
					holder.mText.setText(chatBean.sender.getVerifiedName());
					holder.mContent.setText(chatBean.redBean.comment);
					holder.mGiftBg.setOnClickListener(onClickListener);
				}
				holder.mRedBg.setOnClickListener(onClickListener);
			}
			break;
		case 36:// xxx升至几级
			holder.mCommentText.setOnClickListener(null);
			holder.mCommentText.setText("系统消息" + centerEmpty + chatBean.anchorBean.getVerifiedName() + "已升至"
					+ chatBean.anchorBean.level + "级");
			holder.mCommentText.setTextColor(mContext.getResources().getColor(
					R.color.chat_red));
			break;
		case 42:// xxx分享了直播
			holder.mCommentText.setOnClickListener(null);
			// Both branches set the same text. Only the label differs: "播主" when the sharer is the
			// room's anchor, otherwise the sharer's verified name.
			if (chatBean.anchorBean != null && auchorBean != null && chatBean.following != null
					&& (chatBean.anchorBean.uid.equals(auchorBean.uid))) {
				chatBean.text="分享了直播";
				holder.mCommentText.setText(getSpannableStringBuilder(
						mContext, true, "%s%s", shareColor,
						levelEmpty + "播主", centerEmpty+chatBean.text));
				setLevel(holder.mLevel , chatBean.anchorBean.level, chatBean.anchorBean.isOfficial());
			} else {
				chatBean.text="分享了直播";
				holder.mCommentText.setText(getSpannableStringBuilder(
						mContext, true, "%s%s", shareColor,
						levelEmpty + chatBean.anchorBean.getVerifiedName(), centerEmpty+chatBean.text));
				setLevel(holder.mLevel , chatBean.anchorBean.level, chatBean.anchorBean.isOfficial());
			}
			break;
		case 103:// xxx赞了播主
			holder.setData(chatBean);
			holder.commentIcon.setVisibility(View.VISIBLE);
			// The heart bitmap is chosen from the value GetHeartType returns for this user's uid
			// and the liveid.
			holder.commentIcon.setImageBitmap(GlobalFunctions.GetBitmapLove(
					GlobalFunctions.GetHeartType(chatBean.anchorBean.uid,
							chatBean.liveid)));
			holder.mCommentText.setText(getSpannableStringBuilder(mContext,
					true, "%s%s", praiseColor,
					levelEmpty + chatBean.anchorBean.getVerifiedName(), centerEmpty
							+ "赞了播主"));
			setLevel(holder.mLevel , chatBean.anchorBean.level, chatBean.anchorBean.isOfficial());
			break;
		}
		return convertView;
	}

	/**
	 * Only hides the badge. It never makes it visible, so callers that need the badge shown set
	 * VISIBLE themselves, as the join branch does.
	 */
	private void setLevel(UserLevelView levelView, int level, boolean isOfficial) {
		if (showUserLevel) {
			levelView.setLevel(level, isOfficial);
		}else {
			levelView.setVisibility(View.GONE);
		}
	}

	public void setOnCommentClickListener(
			ChatManager.OnItemCommentClickListener listener) {
		onCommentClickListener = listener;
	}

	/**
	 * Relies on setData having tagged the clicked view with its ChatBean. Clicks on untagged
	 * views, or with no listener registered, are ignored.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChatBean chatBean = (ChatBean) v.getTag();
			if (onCommentClickListener != null && chatBean != null) {
				onCommentClickListener.onCommentClick(chatBean);
			}
		}
	};

	/**
	 * Logged-in users toggle the follow state of the bean's user. Otherwise a login screen is
	 * started for result with request code 100, which needs mContext to be an Activity for the
	 * cast.
	 */
	private View.OnClickListener onFollowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChatBean chatBean = (ChatBean) v.getTag();
			if (UserUtils.isLogin()) {
				if (chatBean != null && chatBean.anchorBean != null) {
					if (chatBean.anchorBean.followed) {
						UserUtils.getInstance().followCancel(chatBean.anchorBean.uid);
					} else {
						UserUtils.getInstance().followUser(chatBean.anchorBean.uid, chatBean.liveid);
					}
					
				}
			} else {
				((Activity) mContext).startActivityForResult(new Intent(
						mContext, LoginAndRegisterActivity.class), 100);
			}
		}
	};

	public void setLiveAuchorBean(AuchorBean bean) {
		auchorBean = bean;
	}

	private SpannableStringBuilder getComment(ChatBean item) {
		boolean isAtMe = isAtMe(item.text, item.isSender);
		String comment = item.text;
		if (isAtMe) {
			comment = getAtComment(item.text);
		}
		if (TextUtils.isEmpty(comment)) {
			comment = "";
		}

		String nickname = item.anchorBean.getVerifiedName();
		if(TextUtils.isEmpty(nickname)){
			nickname="";
		}

		StringBuffer realContent = new StringBuffer();

		realContent.append("%s").append(" ");

		if (isAtMe) {
			realContent.append("%s");
		}
		realContent.append("%s");

		// textColor is a field reused across calls. Slot 2 is only written in the addressed case,
		// and only read when three segments are passed.
		textColor[0] = R.color.alpha80_white;

		textColor[1] = android.R.color.white;
		
		if (isAtMe) {
			textColor[2] = android.R.color.white;
		}
		
		return isAtMe ? getSpannableStringBuilder(mContext,
				true, realContent.toString(), textColor,
				levelEmpty + nickname +centerEmpty, "对你说 ", comment) : getSpannableStringBuilder(
				mContext, true, realContent.toString(), textColor,
				levelEmpty + nickname+centerEmpty, comment);
	}

	/**
	 * True only when the text starts with "@" plus the login name and the item was not sent by
	 * this user. A mention later in the text does not count.
	 */
	private boolean isAtMe(String content, boolean isSelf) {
		boolean isAtMe = false;
		if (!TextUtils.isEmpty(content) && !isSelf) {
			String name = "@" + mLoginUserName;
			int index = content.indexOf(name);
			if (index == 0) {
				isAtMe = true;
			}
		}
		return isAtMe;
	}

	private String getAtComment(String content) {
		if (!TextUtils.isEmpty(content)) {
			String name = "@" + mLoginUserName;
			int index = content.indexOf(name);
			if (index == 0) {
				if (content.length() == name.length()) {
					content = null;
				} else {
					content = content.substring(name.length(), content.length());

				}
			}
		}
		return content;
	}

	/**
	 * Reused by every getSpannableStringBuilder call and cleared at the start of each one, so it
	 * never holds data between calls.
	 */
	private StringBuffer stringBuffer = new StringBuffer();

	/**
	 * Joins the segments in order and colours each with resColorId at the same index. paddingBold
	 * and resStr are not read. Example: segments "AB" and "CDE" get spans over 0–2 and 2–5. With
	 * SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the end of a segment takes that segment's colour.
	 */
	public SpannableStringBuilder getSpannableStringBuilder(Context ctx,
			boolean paddingBold, String resStr, int[] resColorId,
			String... object) {

		int len = object.length;
		stringBuffer.delete(0, stringBuffer.length());
		for (int i = 0; i < len; i++) {
			stringBuffer.append(object[i]);
		}

		SpannableStringBuilder processSpanStr = new SpannableStringBuilder(
				stringBuffer.toString());

		int currLen = 0;
		for (int i = 0; i < len; i++) {
			processSpanStr.setSpan(
					new ForegroundColorSpan(ctx.getResources().getColor(
							resColorId[i])), currLen, currLen + object[i].length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			currLen += object[i].length();
		}

		return processSpanStr;
	}

	/**
	 * Caches the row's child views. An id missing from the inflated layout leaves that field null,
	 * so setData checks each one before tagging it.
	 */
	static class CommentHolder {
		private ChatBean mChatBean;
		public TextView mText;
		public UserLevelView mLevel;
		public CommentTextView mCommentText;
		public ImageView commentIcon;
		public LinearLayout mGiftBg;
		public LinearLayout mRedBg;
		public TextView mContent;

		public CommentHolder(View v) {
			mText = (TextView) v.findViewById(R.id.comment);
			mLevel = (UserLevelView) v.findViewById(R.id.chat_level);
			mCommentText = (CommentTextView) v.findViewById(R.id.chat_comment);
			commentIcon = (ImageView) v.findViewById(R.id.comment_icon);
			mGiftBg = (LinearLayout) v.findViewById(R.id.gift_bg);
			mRedBg = (LinearLayout) v.findViewById(R.id.red_bg);
			mContent = (TextView) v.findViewById(R.id.content);
		}

		/**
		 * Puts the same ChatBean on every clickable child, which is what onClickListener reads
		 * back through getTag.
		 */
		public void setData(ChatBean chatBean){
			mChatBean = chatBean;
			if (mText != null) {
				mText.setTag(chatBean);
			}
			if (mCommentText != null) {
				mCommentText.setTag(mChatBean);
			}
			if (mGiftBg != null) {
				mGiftBg.setTag(chatBean);
			}
			if (mRedBg != null) {
				mRedBg.setTag(chatBean);
			}
		}
		
		public ChatBean getData() {
			return mChatBean;
		}
	}
	
	private int getRandomColor(ChatBean chatBean) {
		return R.color.text_color_8;
	}
	
	/**
	 * Builds a colour resource name from GetHeartType's result and resolves it through HJUIUtils.
	 */
	private int getRandomColor(String liveid, String id) {
		int ret = GlobalFunctions.GetHeartType(liveid, id);
		int bgRes = HJUIUtils.getColorIdentifier(mContext, "chat_color_bg"
				+ ret);
		return bgRes;
	}
	
	/**
	 * Guests always use index 0, and other users use GetHeartType of their uid and the liveid. The
	 * index is zero-padded to two digits, so 3 gives "bg_detail_comment_user_color03".
	 */
	private int getRandomDrawable(ChatBean chatBean) {
		int ret = 0;
		if(!chatBean.anchorBean.isYouke){
			ret = GlobalFunctions.GetHeartType(chatBean.anchorBean.uid, chatBean.liveid);
		}
		int bgRes = HJUIUtils.getDrawableIdentifier(mContext,
				String.format("bg_detail_comment_user_color%02d", ret));
		return bgRes;
	}

	/**
	 * Three-slot colour array shared by getComment calls, one colour per segment.
	 */
	int[] textColor = new int[3];
}
