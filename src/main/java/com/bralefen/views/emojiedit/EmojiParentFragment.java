/*
 * Builds an emoji input panel from a view pager of emoji pages, a dot indicator and a bottom tab
 * strip with two group buttons. The pager adapter creates every page up front and splits the pages
 * into group 0 (emoji grid pages) and group 1 (picture face pages). Pager page changes and tab
 * clicks both drive the indicator and the tab highlight through the adapter's position-to-group
 * mapping. Static helpers insert an emoji's text into an EditText or send it a delete key. While a
 * ScrollController is set, touches inside the panel tell it to stop scrolling and not intercept,
 * so the panel can take horizontal swipes.
 */
package com.bralefen.views.emojiedit;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralefen.detail.view.ScrollController;
import com.bralefen.plugin.R;
import com.bralefen.views.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

public class EmojiParentFragment extends RelativeLayout 
implements ViewPager.OnPageChangeListener
{
	/**
	 * Lets a page carry its group index, the number of pages in that group and its own index
	 * within the group; both implementations in this package return the page itself from the
	 * setter.
	 */
	public interface EmojiFragmentStub
	{
		public Object SetGroupMemberCountAndGroupIndexAndMemberIndexInGroup(int n_group_num, int n_group_index, int n_member_index);
		public int GetGroupMemberCount();
		public int GetMemberIndexInGroup();
		public int GetGroupIndex();
	}
	private ViewpagerIndicator indicator;
	private ViewPager emojisPager;
	private EmojisPagerAdapter mEmojisAdapter;
    Button	m_btn1;
    Button	m_btn2;
    /**
     * Bottom strip that init fills with the two group buttons and a white filler view.
     */
    private LinearLayout	m_liner_layout;

	public EmojiParentFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}


	public EmojiParentFragment(Context context) {
		super(context);
		init(context);
	}

	public EmojiParentFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
    /**
     * A null adapter clears the pager and leaves the indicator as it was; otherwise the indicator
     * starts at dot 0 with one dot per page of group 0.
     */
    public void SetAdapter(EmojisPagerAdapter adapter)
    {
    	mEmojisAdapter = adapter;
        emojisPager.setAdapter(mEmojisAdapter);
        if (mEmojisAdapter != null)
        {
        	 indicator.SetCurrentIndexAndToll(0, mEmojisAdapter.GetCateSizeDurtoIndex(0));
        }
    }
    
    public EmojisPagerAdapter getAdapter()
    {
    	return mEmojisAdapter;
    }
	
	/**
	 * Called by every constructor, so the pager, indicator and buttons exist before SetAdapter or
	 * any listener can run.
	 */
	public void init(Context contex)
	{
		View view = LayoutInflater.from(contex).inflate(R.layout.emojicons, this);
		emojisPager = (ViewPager) view.findViewById(R.id.emoji_pager);
		emojisPager.setOnPageChangeListener(this);
		indicator = (ViewpagerIndicator) view.findViewById(R.id.indicator);
		m_liner_layout = (LinearLayout) view.findViewById(R.id.liner_layout);
		//Ini LinearLayout
		
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		
		m_btn1 = new Button(getContext());
		// The tag is the group index the click handler reads back, 0 for the emoji grid group.
		m_btn1.setTag(Integer.valueOf(0));
		m_btn1.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.chat_tab_emoji), null, null, null);
		m_btn1.setTextSize(10.5f);
		m_btn1.setText("经典");
		m_btn1.setTextColor(0xff555555);
		m_btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Highlights the tab at once, before any adapter check, so the tab changes even
				// with no adapter set.
				SetBottomButtonStatus(0);
				int n_tag = (Integer) arg0.getTag();
				if(mEmojisAdapter != null){
					indicator.SetCurrentIndexAndToll(0,
							mEmojisAdapter.GetCateSizeDurtoIndex(n_tag));
					emojisPager.setCurrentItem(0);
				}
			}
		});
		// Each tab is 78 dp wide, for example 156 px at density 2.
		m_liner_layout.addView(m_btn1, (int)(dm.density * 78), LinearLayout.LayoutParams.FILL_PARENT);
		m_btn2 = new Button(getContext());
		m_btn2.setTag(Integer.valueOf(1));
		m_btn2.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.chat_tab_mimo), null, null, null);
		m_btn2.setTextSize(10.5f);
		m_btn2.setText("搞怪");
		m_btn2.setTextColor(0xff555555);
		m_btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With 4 emoji pages and 2 face pages, this shows 2 dots and jumps to page
				// GetCateSizeDurtoIndex(0) = 4, the first face page.
				SetBottomButtonStatus(1);
				int n_tag = (Integer) arg0.getTag();
				if(mEmojisAdapter != null){
					indicator.SetCurrentIndexAndToll(0,
							mEmojisAdapter.GetCateSizeDurtoIndex(n_tag));
					// jump to the first page after the previous group
					emojisPager.setCurrentItem(mEmojisAdapter.GetCateSizeDurtoIndex(n_tag - 1));
				}
			}
		});
		m_liner_layout.addView(m_btn2, (int)(dm.density * 78), LinearLayout.LayoutParams.FILL_PARENT);
		View	view_bk = new View(getContext());
		view_bk.setBackgroundColor(0xffffffff);
		int n_width = getContext().getResources().getDisplayMetrics().widthPixels;
		// Fills the rest of the screen width after the two 78 dp tabs, e.g. 1080 - 312 = 768 px at
		// density 2.
		m_liner_layout.addView(view_bk, n_width - (int)(dm.density * 78 * 2), LinearLayout.LayoutParams.FILL_PARENT);
		
		// Starts with the first tab highlighted, matching the pager's first page.
		SetBottomButtonStatus(0);
	}

	/**
	 * Inserts the emoji's text at the cursor, replacing any selected text; a null field or emoji
	 * is ignored.
	 */
	public static void input(EditText editText, Emojicon emojicon) {
		if (editText == null || emojicon == null) {
			return;
		}

		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		// A negative selection start means the field has no cursor, so the emoji goes at the end.
		if (start < 0) {
			editText.append(emojicon.getEmoji());
		} else {
			// min/max orders the range, since a selection made backwards has its start after its
			// end.
			editText.getText().replace(Math.min(start, end), Math.max(start, end),
					emojicon.getEmoji(), 0, emojicon.getEmoji().length());
		}
	}

	/**
	 * Sends a synthetic key-down of KEYCODE_DEL (action 0), marked as from the soft keyboard, so
	 * the field deletes as it would for a real delete key.
	 */
	public static void backspace(EditText editText) {
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0,
				0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		editText.dispatchKeyEvent(event);
	}

	/**
	 * Holds every page view for both groups in one list; emoji pages take positions 0 to n-1 and
	 * face pages follow at n onward.
	 */
	public static class EmojisPagerAdapter extends PagerAdapter {
		List<RelativeLayout> views = new ArrayList<RelativeLayout>();
		private Context fm;
		List<com.bralefen.views.emoji.Emojicon[]> m_emoji_data;
		List<WordEmojiSubFragment.FaceIDString[]>	m_word_emoji_data;
		EmojiSubFragment.EmojiSubFragmentListenner	m_emoji_listner;
		WordEmojiSubFragment.WordEmojiSubFragmentListenner m_word_emoji_listner;
		public EmojisPagerAdapter(Context fm, List<com.bralefen.views.emoji.Emojicon[]> emoji_data,
				List<WordEmojiSubFragment.FaceIDString[]>	word_emoji_data,
				EmojiSubFragment.EmojiSubFragmentListenner	emoji_listner,
				WordEmojiSubFragment.WordEmojiSubFragmentListenner word_emoji_listner) {
			this.fm = fm;
			m_emoji_data = emoji_data;
			m_word_emoji_data = word_emoji_data;
			m_emoji_listner = emoji_listner;
			m_word_emoji_listner = word_emoji_listner;
			
			// Example: 3 emoji arrays and 2 face arrays give 5 pages; position 3 becomes face page
			// 0 and position 4 face page 1, both tagged group 1.
			for (int i = 0; i < m_emoji_data.size() + m_word_emoji_data.size(); ++i) {
				if(i < m_emoji_data.size())
				{
					EmojiSubFragment frag_ret = new EmojiSubFragment(fm);
					frag_ret.SetGroupMemberCountAndGroupIndexAndMemberIndexInGroup(m_emoji_data.size(), 0,
							i);
					frag_ret.setData(m_emoji_data.get(i));
					frag_ret.SetListener(m_emoji_listner);
					views.add(frag_ret);
				}else
				{
					WordEmojiSubFragment frag_ret = new WordEmojiSubFragment(fm);
					frag_ret.SetGroupMemberCountAndGroupIndexAndMemberIndexInGroup(m_word_emoji_data.size(), 1,
							i - m_emoji_data.size());
					frag_ret.setData(m_word_emoji_data.get(i - m_emoji_data.size()));
					frag_ret.SetListener(m_word_emoji_listner);
					views.add(frag_ret);
				}
			}
		}

		/**
		 * Pages are built once in the constructor, so this only attaches the cached view and
		 * returns that view as the page key.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view and keeps it cached for reuse; any exception from the removal
			// is swallowed.
			try {
				container.removeView(views.get(position));
			} catch (Exception e) {
			}
		}

		@Override
		public int getCount() {
			return m_emoji_data.size() + m_word_emoji_data.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity test works because instantiateItem returns the view itself as the key.
			return view == object;
		}
		
		public int GetGroupIndex(int position)
		{
			// Group 0 for positions before the first face page, group 1 from there on.
			return position < m_emoji_data.size() ? 0 : 1;
		}
		
		public int GetGroupSubIndex(int position)
		{
			// Position within its group: with 3 emoji pages, position 4 gives 1 and position 2
			// gives 2.
			return position >= m_emoji_data.size() ? position - m_emoji_data.size() : position;
		}
		
		public int GetCateSizeDurtoIndex(int group_index)
		{
			// Page count of a group; any index other than 0 counts as the face group.
			return group_index == 0 ? m_emoji_data.size() : m_word_emoji_data.size();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Example with 3 emoji and 2 face pages: selecting position 4 sets dot 1 of 2 and
		// highlights the second tab.
		if(mEmojisAdapter != null){
			indicator.SetCurrentIndexAndToll(mEmojisAdapter.GetGroupSubIndex(position),
					mEmojisAdapter.GetCateSizeDurtoIndex(mEmojisAdapter.GetGroupIndex(position)));
			SetBottomButtonStatus(mEmojisAdapter.GetGroupIndex(position));
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	/**
	 * Indexes other than 0 and 1 leave both tab colours unchanged.
	 */
	public void SetBottomButtonStatus(int n_index)
	{
		if(n_index == 0)
		{
			m_btn1.setBackgroundColor(0xfff2f2f2);
			m_btn2.setBackgroundColor(0xffffffff);
		}else
		if(n_index == 1)
		{
			m_btn1.setBackgroundColor(0xffffffff);
			m_btn2.setBackgroundColor(0xfff2f2f2);
		}
	}
	
	/**
	 * Optional outer scroll controller; while it is null both touch hooks just pass events
	 * through.
	 */
	private ScrollController mScrollController = null;
	public void setScrollController(ScrollController sc){
		mScrollController = sc;
	}
	
	/**
	 * Runs for each touch in the panel before children see it: down stops the outer scroll and
	 * asks it not to intercept, move keeps that request, up lets it scroll and intercept again,
	 * cancel only drops the no-intercept request.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(mScrollController != null){
			switch(ev.getAction()){
			case MotionEvent.ACTION_CANCEL:
				mScrollController.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_DOWN:
				mScrollController.setCanScroll(false);
				mScrollController.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				mScrollController.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				mScrollController.setCanScroll(true);
				mScrollController.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(mScrollController != null){
			switch(ev.getAction()){
			case MotionEvent.ACTION_CANCEL:
				mScrollController.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_DOWN:
				mScrollController.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				mScrollController.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				mScrollController.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
}
