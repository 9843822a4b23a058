/*
 * Shows the red-packet sending dialog: a title indicator above a ViewPager of child pages.
 * newInstance packs the type, live id, anchor and watcher count into the fragment arguments,
 * onCreate reads them back into fields, and onViewCreated builds the tabs and pages from those
 * fields. When type is 2, only the group page is added and the indicator is collapsed; for any
 * other type, both the single and group pages are shown. The indicator and pager follow each
 * other: this class is the indicator's ViewPagerTitle, and a page-change listener updates the
 * indicator's selected title.
 */
package com.bralefen.redpacket;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.Comment.GiftListView;
import com.bralefen.main.star.StarsFragmentPagerAdapter;
import com.bralefen.main.star.view.ViewPagerTitleIndicator;
import com.bralefen.plugin.R;

import java.util.ArrayList;
import java.util.List;

public class SendRedPacketDialogFragment extends DialogFragment implements View.OnClickListener,
																		ViewPagerTitleIndicator.ViewPagerTitle {

	public static final String TAG = SendRedPacketDialogFragment.class.getSimpleName();

	private ViewPagerTitleIndicator indicator = null;
	private ViewPager pager = null;
	private StarsFragmentPagerAdapter adapter = null;
	private List<String> tabList = null;
	private List<Fragment> fragmentList = null;

	private GiftListView.SendGiftSuccessCallBack mSendGiftSuccessCallBack = null;

	private String liveid;
	private AuchorBean auchor;
	private int type;
	private int watchersNumber;

	/**
	 * Values travel through the Bundle rather than constructor fields, so the system can rebuild
	 * the fragment with them. auchor may be null; the single-packet caller path passes whatever
	 * anchor it holds.
	 */
	public static SendRedPacketDialogFragment newInstance(int type, String livedid, AuchorBean auchor, int watchersNumber) {
		SendRedPacketDialogFragment fragment = new SendRedPacketDialogFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("liveid",livedid);
		args.putParcelable("auchor", auchor);
		args.putInt("watchers", watchersNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The callback is stored only in this field and not in the arguments. If the system recreates
	 * the fragment, the callback stays null until it is set again.
	 */
	public void setSendGiftSuccessCallBack(GiftListView.SendGiftSuccessCallBack sendGiftSuccessCallBack) {
		this.mSendGiftSuccessCallBack = sendGiftSuccessCallBack;
	}

	public GiftListView.SendGiftSuccessCallBack getSendGiftSuccessCallBack() {
		return this.mSendGiftSuccessCallBack;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.MMTheme_DataSheet);
		Bundle args = getArguments();
		// Arguments are absent only if the fragment is built without newInstance. In that case the
		// fields keep their defaults: type 0 selects the two-page layout, and the other fields
		// hold null or 0.
		if (args != null) {
			type = args.getInt("type");
			liveid = args.getString("liveid");
			auchor = args.getParcelable("auchor");
			watchersNumber = args.getInt("watchers");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.popup_send_red_packet, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		indicator = (ViewPagerTitleIndicator) view.findViewById(R.id.hs_title);
		indicator.setIndicatorColorResId(R.color.red_packet_tab_selected);
		indicator.setTextColorStateList(view.getResources().getColorStateList(R.color.red_packet_tab_selector));
		indicator.setTextViewSize(14);
		indicator.setViewPagerTitle(this);

		pager = (ViewPager) view.findViewById(R.id.vp_stars);
		tabList = new ArrayList<>(2);
		fragmentList = new ArrayList<>(2);
		tabList.add("送主播");
		tabList.add("群红包");

		// Each title gets an equal share of the screen width. For example, a 1080-pixel-wide
		// screen with two tabs gives 540 pixels per title.
		indicator.setColumnWidth(getResources().getDisplayMetrics().widthPixels / tabList.size());
		indicator.initTitleLayout(tabList, 0);

		// Type 2 means group-only: the pager holds just the group page. Title 1 is marked
		// selected, and zero height hides the indicator row.
		if (type == 2) {
			fragmentList.add(GroupRedPacketFrament.newInstance(auchor, liveid, watchersNumber, type));
			indicator.setTitleSelected(1);
			indicator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		} else {
			fragmentList.add(SingleRedPacketFragment.newInstance(auchor, liveid));
			fragmentList.add(GroupRedPacketFrament.newInstance(auchor, liveid, watchersNumber, type));
			indicator.setTitleSelected(0);
		}

		// The child fragment manager makes the pages belong to this dialog, so they are removed
		// with it.
		adapter = new StarsFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(mOnPageChangeListener);

		view.findViewById(R.id.tv_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_close:
				// The keyboard is hidden with the clicked view's window token before dismiss
				// removes the dialog window.
				inputMethodHidden(v);
				dismiss();
				break;
			default:
				break;
		}
	}

	private void inputMethodHidden(View view) {
		InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void setCurrentPage(int currentPage) {
		pager.setCurrentItem(currentPage);
	}

	public ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			indicator.setTitleSelected(position);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
}
