/*
 * Fills one page of the gift grid, where each cell shows a gift's icon, title and description, or
 * a locked placeholder for an empty slot. Selection state lives in the owning GiftPagerView's
 * SelectedMarker. While binding, getView highlights the cell whose gift id matches the marker and
 * points the marker at that cell's holder, so the pager can later clear the right view.
 */
package com.bralefen.detail.Comment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.plugin.R;
import com.bralefen.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GiftGridAdapter extends BaseAdapter {

	private List<GiftBean> list = null;

	private Activity context = null;
	private LayoutInflater inflater = null;
	private int columnWidth;
	private GiftPagerView pagerView = null;
	int height;
	private DisplayImageOptions mOptions;

	public GiftGridAdapter(Activity context, List<GiftBean> list,
			GiftPagerView pagerView) {
		super();
		this.context = context;
		inflater = context.getLayoutInflater();
		this.list = list;
		// Cell sizes come from GiftUtils once, at construction, and every cell created later uses
		// these same dimensions.
		columnWidth = GiftUtils.getGridItemWidth();
		height = GiftUtils.getGridItemHeight();
		mOptions = BitmapUtils.getGiftListImageoptions();
		this.pagerView = pagerView;
	}

	/**
	 * Always ten cells whatever the list size; with the five columns GiftPagerView sets, a page is
	 * two rows, and positions past the list end become placeholders.
	 */
	@Override
	public int getCount() {
		return 10;
	}

	@Override
	public GiftBean getItem(int position) {
		// Returns null for positions at or beyond the list size, or when the list is null, and
		// getView renders that as a placeholder.
		if (list != null && position < list.size()) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item_send_gift, null);
			AbsListView.LayoutParams l = new AbsListView.LayoutParams(
					columnWidth, height);
			convertView.setLayoutParams(l);
			holder = new Holder(convertView);
			convertView.setTag(holder);

			// The photo box is a square two thirds of the column width; for example, a 150 px
			// column gives 150 * 2 / 3 = 100 px, and integer division drops any remainder.
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					columnWidth * 2 / 3, columnWidth * 2 / 3);
			holder.photoContainer.setLayoutParams(ll);

		} else {
			holder = (Holder) convertView.getTag();
		}
		// 空位显示为占位礼物
		GiftBean giftBean = getItem(position);
		// Placeholder cells also get setUnSelected and hidden badges because a recycled view may
		// still carry a real gift's state.
		if (giftBean == null) {
			holder.giftImg.setImageResource(R.drawable.live_present_locked);
			holder.descriptionTv.setText("敬请期待");
			holder.titleTv.setText("0");
			holder.setUnSelected();
			holder.burstImg.setVisibility(View.GONE);
			holder.activityImg.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage(giftBean.icon,
					holder.giftImg, mOptions);
			// Re-pointing the marker's holder here keeps it on the view now showing the selected
			// gift, since convertView recycling can move a gift to a different holder.
			if (TextUtils.equals(pagerView.getSelectedMarker().giftId,
					giftBean.giftid)) {
				pagerView.getSelectedMarker().holder = holder;
				holder.setSelected();
			} else {
				holder.setUnSelected();
			}
			if(giftBean.isSupportRepeatSendGift()){
				holder.burstImg.setVisibility(View.VISIBLE);
			}else{
				holder.burstImg.setVisibility(View.GONE);
			}
			if(giftBean.isActivity()){
				holder.activityImg.setVisibility(View.VISIBLE);
			}else{
				holder.activityImg.setVisibility(View.GONE);
			}
			GiftPropertyBean propertyBean = giftBean.property;
			// Red packets show the gift name as title and the property's packname, or nothing, as
			// description; other gifts prefer the property's desctop and desc texts and fall back
			// to the amount and the gift name.
			if(giftBean.isRedPacket()){
				holder.titleTv.setText(giftBean.giftname);
				if(propertyBean != null && !TextUtils.isEmpty(propertyBean.packname)){
					holder.descriptionTv.setText(propertyBean.packname);
				}else{
					holder.descriptionTv.setText("");
				}
			}else{
				if(propertyBean != null && !TextUtils.isEmpty(propertyBean.desctop)){
					holder.titleTv.setText(propertyBean.desctop);
				}else{
					holder.titleTv.setText(String.valueOf(giftBean.amount));
				}
				if(propertyBean != null && !TextUtils.isEmpty(propertyBean.desc)){
					holder.descriptionTv.setText(propertyBean.desc);
				}else{
					holder.descriptionTv.setText(giftBean.giftname);
				}
			}
		}

		return convertView;
	}

	public static class Holder {
		ImageView giftImg;
		TextView descriptionTv;
		TextView titleTv;
		ImageView burstImg;
		RelativeLayout photoContainer;
		ImageView activityImg;
		
		public Holder(View convertView) {
			giftImg = (ImageView) convertView.findViewById(R.id.img_gift);
			descriptionTv = (TextView) convertView
					.findViewById(R.id.tv_description);
			titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			burstImg = (ImageView) convertView.findViewById(R.id.img_bursts);
			photoContainer = (RelativeLayout) convertView
					.findViewById(R.id.layout_photo_container);
			activityImg = (ImageView) convertView.findViewById(R.id.img_activity);
		}

		/**
		 * Sets the selected state on the photo box and both text views so that state-based
		 * resources can react; setUnSelected reverses it.
		 */
		public void setSelected() {
			photoContainer.setSelected(true);
			descriptionTv.setSelected(true);
			titleTv.setSelected(true);
		}

		public void setUnSelected() {
			photoContainer.setSelected(false);
			descriptionTv.setSelected(false);
			titleTv.setSelected(false);
		}

	}

}
