/*
 * Shows gifts as horizontally paged five-column grids, with one GridView and one GiftGridAdapter
 * per page, all built ahead of use and kept in parallel lists. bundleData supplies the pages, the
 * pager adapter attaches and detaches the prebuilt grids, and item clicks toggle a single
 * selection held in SelectedMarker. A page change reports the new position to the indicator
 * callback and clears the selection, so a selected gift never carries across pages.
 */
package com.bralefen.detail.Comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bralefen.bean.comment.GiftBean;

import java.util.ArrayList;
import java.util.List;

public class GiftPagerView extends ViewPager implements
		AdapterView.OnItemClickListener {

	private int width;
	private int height;
	private List<GridView> views = new ArrayList<GridView>();
	private Context mContext = null;
	private List<List<GiftBean>> dataList;
	private List<GiftGridAdapter> adapters = new ArrayList<GiftGridAdapter>();
	private GiftSelectCallBack giftCallBack = null;
	private SelectedMarker selectedMarker = null;
	private ResetSelectGiftCallBack resetSelectGiftCallBack = null;

	private IndicatorSelectedCallback indicatorSelectedCallback;

	public GiftPagerView(Context context) {
		super(context);
		initView(context);
	}

	public GiftPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setGiftCallBack(GiftSelectCallBack giftCallBack) {
		this.giftCallBack = giftCallBack;
	}

	public void setResetSelectGiftCallBack(
			ResetSelectGiftCallBack resetSelectGiftCallBack) {
		this.resetSelectGiftCallBack = resetSelectGiftCallBack;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measurement from super is replaced with the screen width and the height from
		// GiftUtils, so the pager ignores the size its container offers.
		this.setMeasuredDimension(width, height);
	}

	@SuppressLint("NewApi")
	private void initView(Context context) {
		mContext = context;
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = GiftUtils.getGridViewHeight();
		setAdapter(mPagerAdapter);
		if (Build.VERSION.SDK_INT > 9) {
			setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
		}
		setOnPageChangeListener(mOnPageChangeListener);
		selectedMarker = new SelectedMarker();
	}

	/**
	 * The first call adopts the given list as the data source and builds a grid for each page.
	 * Later calls only append grids for new pages: with 3 built and a list of 5, indices 3 and 4
	 * are added. Existing pages are refreshed rather than rebuilt.
	 */
	public void bundleData(List<List<GiftBean>> list) {
		if (dataList == null) {
			dataList = list; // 数据全部由外部管理
			for (int i = 0; i < dataList.size(); i++) {
				addPager(i);
			}
		} else {
			for (int i = views.size(); i < list.size(); i++) {
				addPager(i);
			}
		}
		this.notifyDataSetChanged();
		mPagerAdapter.notifyDataSetChanged();
		// The indicator is told the current page and the page count only when at least one page
		// exists.
		if(dataList.size() > 0){
			if(indicatorSelectedCallback != null){
				indicatorSelectedCallback.select(getCurrentItem(),  dataList.size());
			}
		}
	}

	public void notifyDataSetChanged() {
		for (BaseAdapter adapter : adapters) {
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("NewApi")
	private void addPager(int position) {
		GridView grid = new GridView(mContext);
		if (Build.VERSION.SDK_INT > 9) {
			grid.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
		}
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		grid.setLayoutParams(l);
		grid.setSelector(android.R.color.transparent);
		grid.setNumColumns(5);
		GiftGridAdapter adapter = new GiftGridAdapter((Activity) mContext,
				dataList.get(position), this);
		grid.setAdapter(adapter);
		views.add(grid);
		adapters.add(adapter);
		// The page index stored as the grid's tag lets onItemClick find which page's list a click
		// belongs to.
		grid.setTag(Integer.valueOf(position));
		grid.setOnItemClickListener(this);
	}

	/**
	 * Pages are never recreated: instantiateItem re-adds the stored grid and returns the grid
	 * itself as the key, which is why isViewFromObject can compare by identity.
	 */
	private PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Placeholder cells past the end of a page's list are ignored by the size check. For a
		// real gift, selectGift fires for every subtype, but only TYPE_GIFT entries change the
		// highlighted selection.
		if (parent.getTag() != null) {
			int index = (Integer) parent.getTag();
			if (index < dataList.size()) {
				List<GiftBean> pagerList = dataList.get(index);
				if (position < pagerList.size()) {
					GiftBean giftBean = pagerList.get(position);
					if (giftCallBack != null) {
						giftCallBack.selectGift(giftBean);
					}
					if (giftBean.subtype == GiftBean.TYPE_GIFT) {
						// Clicking the gift that is already selected clears the marker and reports
						// unSelectGift; clicking another one unhighlights the previous holder and
						// selects the clicked cell.
						if (TextUtils.equals(selectedMarker.giftId,
								giftBean.giftid)) { // 取消选中
							selectedMarker.giftId = null;
							selectedMarker.holder = null;
							selectedMarker.bean = null;
							// 设置为未选中状态，给予当前礼物的view
							GiftGridAdapter.Holder holder = (GiftGridAdapter.Holder) view
									.getTag();
							if (holder != null) {
								holder.setUnSelected();
							}
							if (giftCallBack != null) {
								giftCallBack.unSelectGift();
							}
						} else {
							if (selectedMarker.holder != null) {
								selectedMarker.holder.setUnSelected();
							}
							GiftGridAdapter.Holder holder = (GiftGridAdapter.Holder) view
									.getTag();
							// The marker is updated only when the clicked view carries a holder,
							// which keeps giftId, holder and bean in step.
							if (holder != null) {
								holder.setSelected();
								selectedMarker.giftId = giftBean.giftid;
								selectedMarker.holder = holder;
								selectedMarker.bean = giftBean;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Clears the highlight and all marker fields, then notifies the reset listener; it also runs
	 * on every page change.
	 */
	public void reset() {
		if (selectedMarker.holder != null) {
			selectedMarker.holder.setUnSelected();
		}
		selectedMarker.giftId = null;
		selectedMarker.holder = null;
		selectedMarker.bean = null;
		if (resetSelectGiftCallBack != null) {
			resetSelectGiftCallBack.reset();
		}
	}

	public SelectedMarker getSelectedMarker() {
		return selectedMarker;
	}

	private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if(indicatorSelectedCallback != null){
				indicatorSelectedCallback.select(position, views.size());
			}
			reset();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
	
	public void setIndicatorSelectedCallback(IndicatorSelectedCallback indicatorSelectedCallback){
		this.indicatorSelectedCallback = indicatorSelectedCallback;
	}

	/**
	 * giftId drives highlighting during binding, holder is the view currently showing that gift,
	 * and bean is the selected gift; all three start null and are nulled together on deselect and
	 * reset.
	 */
	public static class SelectedMarker {
		GiftBean bean = null;
		String giftId;
		GiftGridAdapter.Holder holder;
	}

	public interface ResetSelectGiftCallBack {
		public void reset();
	}

	public interface GiftSelectCallBack {
		public void selectGift(GiftBean bean);

		public void unSelectGift();
	}

	public interface IndicatorSelectedCallback{
		public void select(int position ,int total);
	}

}
