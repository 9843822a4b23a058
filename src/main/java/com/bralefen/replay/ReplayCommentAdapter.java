/*
 * Renders each ReplyBean as a row with avatar, name, time and text, drawing a quoted reply as a
 * reply-to prefix followed by the quoted text. Rows reuse their views through ViewHolder. Each
 * tappable view carries its row position as a tag, so the shared listeners can look the bean up in
 * mList. Tapping reply sends MSG_REPLY with the bean to the activity's handler, and tapping the
 * avatar opens PersonalActivity for that user.
 */
package com.bralefen.replay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bralefen.bean.comment.ReplyBean;
import com.bralefen.personal.PersonalActivity;
import com.bralefen.plugin.R;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.emoji.EmojiconTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ReplayCommentAdapter extends BaseAdapter {
	private Context mContext;
	private Handler mHandler;
	/**
	 * Holds the caller's list reference; setData swaps in a new reference and redraws.
	 */
	private List<ReplyBean> mList;
	private LayoutInflater mLayoutInflater;

	public ReplayCommentAdapter(Context context, Handler handler,
			List<ReplyBean> list) {
		mContext = context;
		mHandler = handler;
		mList = list;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the bean, so anything needing the bean reads
		// mList directly.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public void setData(List<ReplyBean> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.replay_comment_item,
					parent, false);
			holder = new ViewHolder();
			holder.mUserIcon = (RoundedImageView) convertView
					.findViewById(R.id.replay_comment_usericon);
			// Listeners are attached once per inflated view; the position tag refreshed on every
			// getView call tells them which row they serve.
			holder.mUserIcon.setOnClickListener(clickUserListener);
			holder.mReply = (TextViewWithFont) convertView
					.findViewById(R.id.replay_comment_reply);
			holder.mReply.setOnClickListener(clickListener);
			holder.mName = (TextViewWithFont) convertView
					.findViewById(R.id.replay_comment_item_name);
			holder.mTime = (TextViewWithFont) convertView
					.findViewById(R.id.replay_comment_item_time);
			holder.mContent = (EmojiconTextView) convertView
					.findViewById(R.id.replay_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ReplyBean info = mList.get(position);

		if (info != null) {
			if (info.user != null) {
				ImageLoader.getInstance()
						.displayImage(info.user.avatar, holder.mUserIcon,
								BitmapUtils.getHeaderImageOptions());
				holder.mUserIcon.setVerified(info.user.getVerifiedType());
				holder.mName.setText(info.user.getVerifiedName());
			} else {
				// A reply without a user still goes through ImageLoader with a null URI, so a
				// recycled icon is reset instead of keeping another user's avatar.
				ImageLoader.getInstance().displayImage(null, holder.mUserIcon,
						BitmapUtils.getHeaderImageOptions());
				holder.mUserIcon.setVerified(0);
				holder.mName.setText("");
			}
			holder.mTime.setText(TimeUtils.formatMessageCreateTime(info.addtime));
			if (info.blocked) {
				// Blocked replies use a half-transparent grey (alpha 0x7F) in place of the opaque
				// dark grey.
				holder.mContent.setTextColor(0x7F4C4C4C);
			} else {
				holder.mContent.setTextColor(0xFF383838);
			}

			if (info.quote != null && info.quote.user != null) {
				StringBuffer content = new StringBuffer();
				// The template has two %s slots, and the same @name string is passed twice below,
				// once for each slot, together with the user colour resource.
				content.append("回复%s:").append(info.content).append("//%s:")
						.append(info.quote.content);
				String quoteUser = "@" + info.quote.user.getVerifiedName();
				holder.mContent.setText(Utils.getSpannableStringBuilder(
						mContext, content.toString(), R.color.user_color_19,
						-1, new String[] { quoteUser, quoteUser }));

			} else {
				holder.mContent.setText(info.content);
			}
		}

		// Tags are set even when the bean is null, so the click listeners always find an Integer
		// position.
		holder.mReply.setTag(position);
		holder.mUserIcon.setTag(position);

		return convertView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Message msg = mHandler.obtainMessage();
			msg.what = CommentActivity.MSG_REPLY;
			// The position comes from the tag set in getView, so it indexes the list the adapter
			// holds now.
			int position = (Integer) v.getTag();
			msg.obj = mList.get(position);
			mHandler.sendMessage(msg);
		}
	};
	
	private View.OnClickListener clickUserListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			ReplyBean replyBean = mList.get(position);

			// Avatars of replies without a user do nothing when tapped.
			if (replyBean.user != null) {
				Intent intent = new Intent(mContext, PersonalActivity.class);
				intent.putExtra(PersonalActivity.EXTRA_USER_ID, replyBean.user.uid);
				mContext.startActivity(intent);
			}
		}
	};

	private static class ViewHolder {
		public RoundedImageView mUserIcon;
		public TextViewWithFont mReply;
		public TextViewWithFont mName;
		public TextViewWithFont mTime;
		public EmojiconTextView mContent;
	}

}
