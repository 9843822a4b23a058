/*
 * Renders one page of picture faces as a grid of up to 3 by 3 image cells, each filling its whole
 * cell. setData copies the array and builds the grid at once, and a configuration change rebuilds
 * it. Each FaceIDString supplies an image resource id, and a click passes the view and its entry
 * to the listener set with SetListener. Paging code tags these pages as group 1 through the shared
 * stub interface.
 */
package com.bralefen.views.emojiedit;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.plugin.R;

import java.io.Serializable;
import java.util.Arrays;

public class WordEmojiSubFragment extends RelativeLayout implements
		EmojiParentFragment.EmojiFragmentStub {
	public interface WordEmojiSubFragmentListenner {
		public void onClickItem(View v, FaceIDString face);
	}

	private WordEmojiSubFragmentListenner m_listenner = null;

	/**
	 * One face entry; n_face_id is passed to setImageResource as an image resource id.
	 */
	public static class FaceIDString implements Serializable {
		public FaceIDString() {

		}

		public String str_text;
		public int n_face_id;
	}
	
	private static final int m_n_emoticon_row = 3;
	/**
	 * Nine cells per page; entries past the ninth are never shown.
	 */
	private static final int m_n_emoticon_col = 3;

	public void SetListener(WordEmojiSubFragmentListenner listener) {
		m_listenner = listener;
	}

	public WordEmojiSubFragment(Context context) {
		super(context);
	}

	public WordEmojiSubFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WordEmojiSubFragment(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private FaceIDString[] mData;
	private int m_n_group_index = 0;
	private int m_n_group_num = 0;
	private int m_n_member_index = 0;

	/**
	 * Copies the array references so later changes to the caller's array do not reach this page;
	 * the grid uses the screen width less 12 dp.
	 */
	public void setData(FaceIDString[] arr) {
		
		mData = Arrays.asList(arr).toArray(new FaceIDString[arr.length]);
		DisplayMetrics dMetrics = this.getResources().getDisplayMetrics();
		int panel_height = this.getResources().getDimensionPixelSize(R.dimen.emojicon_pager_height);
		IniEmoticonView(this, dMetrics.widthPixels - (int)(12 * dMetrics.density) , panel_height);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DisplayMetrics dMetrics = this.getResources().getDisplayMetrics();
		int panel_height = this.getResources().getDimensionPixelSize(R.dimen.emojicon_pager_height);
		
		IniEmoticonView(this, dMetrics.widthPixels - (int)(12 * dMetrics.density), panel_height);
	}

	/**
	 * Does nothing until setData has stored data; otherwise removes the old cells first so a
	 * rebuild never stacks views.
	 */
	private void IniEmoticonView(ViewGroup view, int view_width, int view_height) {
		if (mData == null) {
			return;
		}
		view.removeAllViews();
		// Integer division drops the remainder: a 1056 px width gives 352 px columns, and a 301 px
		// height gives 100 px rows.
		int n_row_height = view_height / m_n_emoticon_row;
		int n_col_width = view_width / m_n_emoticon_col;
		DisplayMetrics dMetrics = this.getResources().getDisplayMetrics();
		float density = dMetrics.density;
		for (int i = 0; i < m_n_emoticon_row; ++i) {
			for (int j = 0; j < m_n_emoticon_col; ++j) {
				ImageView img_face = new ImageView(getContext());

				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						n_col_width, n_row_height);
				// Cells sit edge to edge with no padding, so cell (1,2) starts at 704 px across
				// and 100 px down.
				rlp.leftMargin = j * n_col_width;
				rlp.topMargin = i * n_row_height;
				// Stops only this row once the data runs out; the image view created above is left
				// unused.
				if (i * m_n_emoticon_col + j >= mData.length) {
					break;
				}
				final FaceIDString emoj = mData[i * m_n_emoticon_col + j];
				img_face.setImageResource(emoj.n_face_id);

				img_face.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The listener is read at click time, so one set after the grid is built
						// still receives clicks.
						if (m_listenner != null) {
							m_listenner.onClickItem(arg0, emoj);
						}
					}
				});
				view.addView(img_face, rlp);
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
