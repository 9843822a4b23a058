/*
 * Builds the end-of-broadcast summary panel for the broadcaster. It shows the watcher count,
 * praise count and duration taken from a FeedInfo, and a grid of shared photos. The inner adapter
 * reads the outer mList and columnCount directly, so update() must set both before it calls
 * notifyDataSetChanged(). Tapping a photo opens the gallery with the whole list and the tapped
 * index. The close button finishes the hosting Activity.
 */
package com.bralefen.views.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alimon.lib.tabindiactorlib.util.DensityUtil;
import com.bralefen.bean.FeedInfo;
import com.bralefen.live.FinishGalleryActivity;
import com.bralefen.plugin.R;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.views.MyNoScrollListView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.listview.grid.BaseGridAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LiveFinishViewAuchor extends LinearLayout implements View.OnClickListener {
	private MyNoScrollListView mListView;
	/**
	 * Holds the photo paths the adapter reads. update() refills this same instance, so the adapter
	 * never needs a new reference. The whole list is also sent to the gallery screen.
	 */
	private ArrayList<String> mList = null;
	private Context mContext = null;
	private MyAdapter mAdapter = null;
	/**
	 * Gap between cells in pixels, converted from 5dp, and used for both horizontal and vertical
	 * spacing.
	 */
	private int verticalHorizontalPadding;
	private int paddingLeftRgiht;
	private TextView mWatcherNumTv;
	private TextView mDurationTv;
	private TextView mCloseTv;
	
	private TextView mPraiseNumTv;
	private TextView mPhotoShareTipTv;
	private View mEmptyView;

	/**
	 * Read by the adapter's getColumnCount(). It stays 1 until the first update() picks a value
	 * from the photo count.
	 */
	private int columnCount = 1;

	public LiveFinishViewAuchor(Context context) {
		super(context);
		init(context);
	}

	public LiveFinishViewAuchor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(VERTICAL);
		setBackgroundResource(android.R.color.transparent);
		paddingLeftRgiht = context.getResources().getDimensionPixelOffset(
				R.dimen.gridview_padding_left_right);
		verticalHorizontalPadding = DensityUtil.dip2px(context, 5);
		mContext = context;
		// Inflating with this as the root attaches the layout's children directly to this
		// LinearLayout, so the findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.live_finish_view_auchor,
				this);
		mListView = (MyNoScrollListView)this.findViewById(R.id.gridview);
		mWatcherNumTv = (TextView)this.findViewById(R.id.tv_watch_num);
		mDurationTv = (TextView)this.findViewById(R.id.tv_finish_auchor_duration);
		mPraiseNumTv = (TextView)this.findViewById(R.id.tv_praise_num);
		mCloseTv = (TextView)this.findViewById(R.id.tv_close);
		mPhotoShareTipTv =(TextView) this.findViewById(R.id.tv_photo_share_tips);
		mEmptyView =this.findViewById(R.id.view_empty);
		mCloseTv.setOnClickListener(this);
		// The tip and the empty view both stay hidden until update() decides which one applies.
		mPhotoShareTipTv.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);

		mList = new ArrayList<String>();
		mAdapter = new MyAdapter(mContext);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_close:
			// Finishes only when the context is an Activity; for any other context the tap does
			// nothing.
			if (getContext() instanceof Activity) {
				((Activity) getContext()).finish();
			}
			break;
		default:
			break;
		}
	}

	//user's photos
	//一开始传过来的是静态的用户分享照片的ｕｒｌ，但是并不是静态的链接了，既有本地的路径，也有现在的照片。
	public void update(List<String> list) {
		// The entries are copied into mList rather than keeping the caller's list. A null argument
		// makes addAll throw a NullPointerException.
		mList.clear();
		mList.addAll(list);
		// For example, 1 photo gives 1 column, 2 to 4 photos give 2 columns (4 photos form a 2x2
		// grid), and 5 or more give 3 columns. An empty list also falls to 3, but the grid then
		// has no cells.
		if(mList.size() == 1){
			columnCount = 1;
		}else if(mList.size()==2 || mList.size()==3 || mList.size()==4){
			columnCount = 2;
		}else{
			columnCount = 3;
		}
		// The notify comes after columnCount changes so the adapter lays out with the new count.
		mAdapter.notifyDataSetChanged();
		// With no photos the empty view replaces the share tip.
		if(mList.size()>0){
			mPhotoShareTipTv.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}else{
			mPhotoShareTipTv.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setFeedInfo(FeedInfo feed) {
		mWatcherNumTv.setText(String.valueOf(feed.watches));
		mPraiseNumTv.setText(String.valueOf(feed.praises));
		// A zero duration leaves the duration text as it was.
		if (feed.duration != 0) {
			//拿到时分秒
			String time = TimeUtils.getTimeBySplite(feed.duration,":");
			this.setDuration(time);
		}
	}

	public void setDuration(String content) {
		mDurationTv.setText(content);
	}

	/**
	 * Grid adapter over mList. It shares the padding, spacing and column count fields of the
	 * enclosing view.
	 */
	private class MyAdapter extends BaseGridAdapter {
		LayoutInflater inflater = null;

		public MyAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGridCount() {
			return mList.size();
		}

		@Override
		public String getGridItem(int position) {
			return mList.get(position);
		}

		@Override
		public View getGridView(final int gridPosition, View convertView,
				ViewGroup parent) {
			RoundedImageView image;
			if (convertView == null) {
				// A new cell is made square, with getColumnWidth() for both width and height.
				// Recycled cells keep the size they were given at this point.
				image = (RoundedImageView) inflater.inflate(
						R.layout.grid_item_finish_auchor, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						getColumnWidth(), getColumnWidth());
				image.setLayoutParams(params);
				convertView = image;
			} else {
				image = (RoundedImageView) convertView;
			}
			String url = getGridItem(gridPosition);
			// An empty entry clears the bitmap, so a recycled cell does not keep showing an
			// earlier photo.
			if(TextUtils.isEmpty(url)){
				image.setImageBitmap(null);
			}else{
				if (url.startsWith("http://") || url.startsWith("https://")
						|| url.startsWith("ftp://")) {
					ImageLoader.getInstance().displayImage(url, image,
							BitmapUtils.getPhotoReviewOptions());
				} else {
					ImageLoader.getInstance().displayImage("file://" + url, image,
							BitmapUtils.getPhotoReviewOptions());
				}
			}
			// The listener is set again on every bind, so the captured gridPosition always matches
			// the item now shown in this cell.
			image.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,FinishGalleryActivity.class);
					intent.putExtra("list", mList);
					intent.putExtra("index", gridPosition);
					mContext.startActivity(intent);
				}});
			
			return convertView;
		}

		@Override
		public int getColumnCount() {
			return columnCount;
		}

		@Override
		public int getPaddingLeft() {
			return paddingLeftRgiht;
		}

		@Override
		public int getPaddingRight() {
			return paddingLeftRgiht;
		}

		@Override
		public int getHorizontalSpacing() {
			return verticalHorizontalPadding;
		}

		@Override
		public int getVerticalSpacing() {
			return verticalHorizontalPadding;
		}
	}
}
