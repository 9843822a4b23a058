/*
 * Renders one page of emoji as a grid of up to 3 rows by 7 columns, centring each icon in its
 * cell. setData copies the array and builds the grid at once, and a configuration change rebuilds
 * it from the current display metrics. An entry whose text equals "delete" (any case) becomes a
 * delete button; every other entry becomes an EmojiconTextView. Each click hands the view and its
 * Emojicon to the listener set with SetListener.
 */
package com.bralefen.views.emojiedit;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bralefen.plugin.R;
import com.bralefen.views.emoji.Emojicon;
import com.bralefen.views.emoji.EmojiconTextView;

import java.util.Arrays;

public class EmojiSubFragment extends RelativeLayout implements
		EmojiParentFragment.EmojiFragmentStub{

	public interface EmojiSubFragmentListenner {
		public void onClickItem(View v, Emojicon emoji);
	}

	private EmojiSubFragmentListenner m_listenner = null;

	/**
	 * One page holds 3 × 7 = 21 cells; entries past 21 are never shown.
	 */
	private static final int m_n_emoticon_row = 3;
	private static final int m_n_emoticon_col = 7;
	/**
	 * Icon edge in dp, scaled by density when the grid is built.
	 */
	private static final int m_n_emoticon_size = 25;

	/**
	 * Emoji text that turns a cell into the delete button; matched ignoring case.
	 */
	public static String g_str_delete = "delete";

	public void SetListener(EmojiSubFragmentListenner listener) {
		m_listenner = listener;
	}

	public EmojiSubFragment(Context context) {
		super(context);
	}

	public EmojiSubFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiSubFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private com.bralefen.views.emoji.Emojicon[] mData;
	private int m_n_group_index = 0;
	private int m_n_group_num = 0;
	private int m_n_member_index = 0;
	
	/**
	 * Arrays.asList(...).toArray(new T[length]) fills and returns a new array of the same
	 * references, so later changes to the caller's array do not reach this page; the grid uses the
	 * screen width less 12 dp.
	 */
	public void setData(com.bralefen.views.emoji.Emojicon[] emojicons)
	{
		mData = Arrays.asList(emojicons).toArray(
				new com.bralefen.views.emoji.Emojicon[emojicons.length]);
		DisplayMetrics dMetrics = this.getResources().getDisplayMetrics();
		int panel_height = this.getResources().getDimensionPixelSize(R.dimen.emojicon_pager_height);
		IniEmoticonView(this, dMetrics.widthPixels - (int)(12 * dMetrics.density), panel_height);
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DisplayMetrics dMetrics = this.getResources().getDisplayMetrics();
		int panel_height = this.getResources().getDimensionPixelSize(R.dimen.emojicon_pager_height);
		IniEmoticonView(this, dMetrics.widthPixels - (int)(12 * dMetrics.density), panel_height);
	}

	/**
	 * Does nothing until setData has stored data; otherwise clears the old cells so a rebuild
	 * never stacks views.
	 */
	private void IniEmoticonView(ViewGroup view, int view_width, int view_height) {
		if (mData == null) {
			return;
		} else {
			view.removeAllViews();
		}
		int n_row_height = view_height / m_n_emoticon_row;
		int n_col_width = view_width / m_n_emoticon_col;
		DisplayMetrics dMetrics = this.getResources().getDisplayMetrics();
		float density = dMetrics.density;
		int n_emoticon_size = (int)(m_n_emoticon_size * density);
		int n_padding_lr = (n_col_width - n_emoticon_size) / 2;
		int n_padding_tb = (n_row_height - n_emoticon_size) / 2;
		for (int i = 0; i < m_n_emoticon_row; ++i) {
			for (int j = 0; j < m_n_emoticon_col; ++j) {
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						n_emoticon_size, n_emoticon_size);
				// Equals j * column width + padding, centring the icon: with a 1056 px width and
				// 50 px icons, columns are 150 px, padding 50, and column 2 starts at 100 + 200 +
				// 50 = 350.
				rlp.leftMargin = j * n_emoticon_size + n_padding_lr * j * 2
						+ n_padding_lr;
				rlp.topMargin = i * n_emoticon_size + n_padding_tb * i * 2
						+ n_padding_tb;
				// Leaves only this row once the data runs out; each later row also stops at its
				// first cell.
				if (i * m_n_emoticon_col + j >= mData.length) {
					break;
				}
				final Emojicon emoj = mData[i * m_n_emoticon_col + j];
				View text;
				if(emoj.getEmoji().equalsIgnoreCase(g_str_delete)){
					text = new Button(getContext());
					((Button)text).setBackgroundResource(R.drawable.btn_emoji_delete);
					((Button)text).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The listener is read at click time, so one set after the grid is
							// built still receives clicks.
							if (m_listenner != null) {
								m_listenner.onClickItem(arg0, emoj);
							}
						}
					});
				}else{
					text = new EmojiconTextView(getContext());
					((EmojiconTextView)text).setEmojiconSize(n_emoticon_size);
					((EmojiconTextView)text).setText(emoj.getEmoji());
					((EmojiconTextView)text).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (m_listenner != null) {
								m_listenner.onClickItem(arg0, emoj);
							}
						}
					});
				}
				
				view.addView(text, rlp);
			}
		}
	}

	@Override
	public int GetGroupIndex() {
		return m_n_group_index;
	}

	public int GetGroupMemberCount() {
		return m_n_group_num;
	}

	public int GetMemberIndexInGroup() {
		return m_n_member_index;
	}

	public Object SetGroupMemberCountAndGroupIndexAndMemberIndexInGroup(
			int n_group_num, int n_group_index, int n_member_index) {
		m_n_group_index = n_group_index;
		m_n_group_num = n_group_num;
		m_n_member_index = n_member_index;
		return this;
	}

}
