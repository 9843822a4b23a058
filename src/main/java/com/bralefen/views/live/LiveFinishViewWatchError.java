/*
 * Builds the panel shown when watching a live stream ends. It shows the broadcaster's name, avatar
 * and watch count, a follow button, and a two-column grid of recommended feeds. The caller sets
 * the user id with setUserId() before header or follow taps can act. show() requests four feeds; a
 * full answer fills mList and sets the heading, while any shorter or missing answer clears the
 * heading. Tapping a live item opens the player and then either finishes the current Activity or
 * hides the parent container. Several buttons finish the hosting Activity.
 */
package com.bralefen.views.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alimon.lib.tabindiactorlib.util.DensityUtil;
import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.FeedInfo;
import com.bralefen.bean.FocusInfo;
import com.bralefen.detail.CycleLivePlayerActivity;
import com.bralefen.main.home.bean.FocusData;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.bralefen.personal.PersonalActivity;
import com.bralefen.plugin.R;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.MyNoScrollListView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.listview.grid.BaseGridAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LiveFinishViewWatchError extends LinearLayout implements View.OnClickListener {
	private TextView mNameTv;
	private TextView mWatchTv;
	private TextView mFocusTv;
	private TextView mGoHotTv;
	private MyNoScrollListView mListView;
	private Context mContext = null;
	/**
	 * Shared with the adapter. Only a successful fetch of at least four feeds replaces its
	 * contents.
	 */
	private List<FocusInfo> mList = null;
	private MyAdapter mAdapter = null;
	/**
	 * Side padding that centres the grid. For example, a 1080px screen and a 720px grid dimension
	 * give (1080 - 720) / 2 = 180px on each side.
	 */
	private int mPaddingLeftRight = 0;
	private static final int COLUMN_COUNT = 2;
	/**
	 * An empty id makes header taps and follow taps do nothing.
	 */
	private String mUid = "";
	private RoundedImageView mHeaderImg;
	private TextView mWonderfulRecommendTv;
	private TextView mSureTv;
	/**
	 * Hidden in place of finishing when a feed is opened from inside the player Activity.
	 */
	private View mParent;

	public void setParentContainer(View v){
		mParent = v;
	}
	
	public LiveFinishViewWatchError(Context context) {
		super(context);
		initView(context);
	}

	public LiveFinishViewWatchError(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LiveFinishViewWatchError(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;

		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(VERTICAL);
		setBackgroundResource(android.R.color.transparent);

		LayoutInflater.from(context).inflate(
				R.layout.live_finish_view_watch_error, this);
		mNameTv = (TextView) this.findViewById(R.id.tv_name);
		mWatchTv = (TextView) this.findViewById(R.id.tv_watch_num);
		mFocusTv = (TextView) this.findViewById(R.id.tv_focus);
		mGoHotTv = (TextView) this.findViewById(R.id.tv_go_hot);
		mListView = (MyNoScrollListView) this.findViewById(R.id.gridview);
		mHeaderImg = (RoundedImageView) this.findViewById(R.id.img_header);
		mWonderfulRecommendTv = (TextView) this.findViewById(R.id.tv_wonderful_recommend);
		mSureTv = (TextView) this.findViewById(R.id.tv_sure);
		
		mHeaderImg.setOnClickListener(this);
		mFocusTv.setOnClickListener(this);
		mGoHotTv.setOnClickListener(this);
		mSureTv.setOnClickListener(this);
		
		mPaddingLeftRight = (getResources().getDisplayMetrics().widthPixels - getResources()
				.getDimensionPixelSize(R.dimen.finish_wonderful_grid_width_height)) / 2;
		mList = new ArrayList<FocusInfo>();
		mAdapter = new MyAdapter(mContext);
		mListView.setAdapter(mAdapter);
		
		setListViewNeedMarginTop();
	}
	
	public void setUserId(String uid){
		mUid = uid;
	}
	
	public void show(){
		getHotFeedList();
	}

	public void setWatchNumberText(String num) {
		// Only the exact string "0" hides the count; any other value is shown after the label.
		if(TextUtils.equals(num, "0")){
			mWatchTv.setVisibility(View.GONE);
		}else{
			mWatchTv.setVisibility(View.VISIBLE);
			mWatchTv.setText("观看人数 " + num);
		}
	}

	public void setUserName(String name) {
		// Null becomes an empty string before it is shown.
		name = TextUtils.isEmpty(name)?"":name;
		mNameTv.setText(name);
	}
	
	public void setHeaderIcon(String url, int vtype,int vlevel) {
		ImageLoader.getInstance().displayImage(
				url, mHeaderImg,
				BitmapUtils.getHeaderImageOptions());
		mHeaderImg.setVerified(vtype, vlevel);
	}
	
	public void setFollowed(boolean followed, String id) {
		// Hides the follow button only when id equals mUid. Otherwise its visibility is left as it
		// was.
		if (TextUtils.equals(mUid, id)) {
			mFocusTv.setVisibility(GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_header:
			openPersonalActivity(mUid);
			break;
		case R.id.tv_focus:
			// When offline, a toast is shown and the method returns before any follow request.
			if (!HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
				ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.network_disabled));
				return;
			}
			// Follows only when an id is set, passing an empty string as the second argument.
			if (!TextUtils.isEmpty(mUid)) {
				UserUtils.getInstance().followUser(mUid,"");
			}
			break;
		case R.id.tv_go_hot:
			// goToHotActivity() finishes the hosting Activity, but only if it is not already
			// destroyed or finishing.
			goToHotActivity();
			break;
		case R.id.tv_sure:
			finish();
			break;

		default:
			break;
		}
	}

	private void openPersonalActivity(String uid) {
		if(!TextUtils.isEmpty(uid)){
			if(!isContextFinished())  {
				Intent intent = new Intent(new Intent(mContext, PersonalActivity.class));
				// Only the uid is filled in on the bean handed to the profile screen.
				AuchorBean bean = new AuchorBean();
				bean.uid = uid;
				intent.putExtra(PersonalActivity.EXTRA_USER_BEAN, bean);
				mContext.startActivity(intent);
			}
		}
	}
	
	private void goToHotActivity() {
		if(!isContextFinished())  {
			finish();
		}
	}
	
	/**
	 * A null context counts as finished. From API 17 on, an Activity is checked with
	 * isDestroyed(), and before that with isFinishing(). A context that is not an Activity always
	 * counts as alive.
	 */
	private boolean isContextFinished() {
		if(mContext == null) {
			return true;
		} else {
			if(mContext instanceof Activity) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					return ((Activity) mContext).isDestroyed();
				} else {
					return ((Activity) mContext).isFinishing();
				}
			}
		}
		return false;
	}

	private void finish(){
		if(mContext != null && mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
	}

	private void getHotFeedList() {
		List<HttpPair> list = new ArrayList<HttpPair>();
		// Asks for 4 items of the "live" list, starting at offset 0.
		list.add(new HttpPair("num", "4"));
		list.add(new HttpPair("name", "live"));
		list.add(new HttpPair("offset", "0"));
		Http http = new Http();
		http.get(HttpConstant.FEED.GetFeeds, list, new HttpCallBack<FocusData>(FocusData.class) {
			@Override
			public void onSuccess(ResponseInfo<FocusData> responseInfo) {
				// A null response, a null result, a null feed list or fewer than 4 feeds all go to
				// onFailure with nulls and 0. That clears the heading and leaves the grid's
				// earlier contents untouched. For example, 3 returned feeds take this path.
				if (responseInfo == null) {
					onFailure(null, null, 0);
				} else {
					FocusData result = responseInfo.result;
					if (result == null) {
						onFailure(null, null, 0);
					} else {
						List<FocusInfo> focuses = result.feeds;
						if (focuses == null || focuses.size() < 4) {
							onFailure(null, null, 0);
						} else {
							LivingLog.d("ywl", "feed:" + focuses.toString());
							// The contents are replaced in place, then the adapter is notified so
							// the grid redraws.
							mList.clear();
							mList.addAll(focuses);
							mAdapter.notifyDataSetChanged();
							setListViewNeedMarginTop();
							mWonderfulRecommendTv.setText("精彩推荐");
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg, int code) {
				setListViewNeedMarginTop();
				mWonderfulRecommendTv.setText("");
			}
		});
		
	}
	
	private void setListViewNeedMarginTop() {
	}
	
	/**
	 * Does nothing once the context is finished. Type 1 opens the live player, with the feed id,
	 * sn, cover image and author passed as extras. Types other than 1 and 2 show an upgrade toast.
	 */
	private void startMyActivity(FocusInfo focus) {
		if(!isContextFinished()) {
			if(focus.type == 1) {
				Intent intent = new Intent(mContext, CycleLivePlayerActivity.class);
				intent.putExtra("playtid", focus.feed.relateid);
				intent.putExtra("sn", focus.feed.sn);
				intent.putExtra("background", focus.feed.image);
				intent.putExtra("author", focus.author);
				intent.putExtra("from", Events.VideoFrom.FOCUSES.name());
				// Outside the player the current Activity is finished. Inside the player only the
				// parent container, if one was set, is hidden, so the same player Activity stays.
				if (!(mContext instanceof CycleLivePlayerActivity)){
					finish();
				}else{
					if(mParent != null){
						mParent.setVisibility(View.GONE);
					}
				}
				mContext.startActivity(intent);
			} else if(focus.type != 2) {
				// replay feeds (type 2) are ignored silently
				ToastUtils.showToast(BaseApplication.getContext(), "不支持的类型，请升级到最新版本!");
			}
		}
	}
	
	
	/**
	 * Two-column adapter over the recommended feeds in mList. Each cell is square, sized by
	 * getColumnWidth().
	 */
	private class MyAdapter extends BaseGridAdapter {
		LayoutInflater mInflater;

		public MyAdapter(Context context) {
			super(context);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getGridCount() {
			return mList.size();
		}

		@Override
		public FocusInfo getGridItem(int position) {
			return mList.get(position);
		}

		@Override
		public View getGridView(final int gridPosition, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.grid_item_finish_wonderful, null);				
				// Handles both cases: a view inflated without a parent may have no layout params,
				// so they are created; existing params are resized to the column width instead.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.getLayoutParams();
				if(params == null){
					params = new LinearLayout.LayoutParams(
							getColumnWidth(), getColumnWidth());
				}else{
					params.width = getColumnWidth();
					params.height= getColumnWidth();
				}
				convertView.setLayoutParams(params);
				// The holder is cached in the tag so recycled cells skip the findViewById lookups.
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final FocusInfo info = getGridItem(gridPosition);
			final FeedInfo feed = info.feed;
			// Chooses the corner label from the type: 1 shows the live tag, 4 the video tag and 2
			// the replay tag; any other type hides the label.
			if(info.type == 1) {
				holder.mLabelImg.setVisibility(View.VISIBLE);
				holder.mLabelImg.setImageResource(R.drawable.explore_tag_live);
			} else if (info.type == 4) {
				holder.mLabelImg.setVisibility(View.VISIBLE);
				holder.mLabelImg.setImageResource(R.drawable.explore_tag_video);
			} else if (info.type == 2) {
				holder.mLabelImg.setVisibility(View.VISIBLE);
				holder.mLabelImg.setImageResource(R.drawable.explore_tag_replay);
			} else {
				holder.mLabelImg.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(feed.image, holder.mPhotoImg, BitmapUtils.getPhotoReviewOptions());
			// The listener is set again on every bind, so the captured item matches what the cell
			// now shows.
			holder.mPhotoImg.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					startMyActivity(info);
				}
			});
			return convertView;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public int getPaddingLeft() {
			return mPaddingLeftRight;
		}

		@Override
		public int getPaddingRight() {
			return mPaddingLeftRight;
		}

		@Override
		public int getHorizontalSpacing() {
			// Converts 4dp to pixels on every call. The same value is used for vertical spacing.
			return DensityUtil.dip2px(mContext, 4);
		}

		@Override
		public int getVerticalSpacing() {
			return DensityUtil.dip2px(mContext, 4);
		}
	}
	
	private class Holder {
		RoundedImageView mPhotoImg;
		ImageView mLabelImg;
		
		public Holder(View view) {
			mPhotoImg = (RoundedImageView) view.findViewById(R.id.img_photo);
			mLabelImg = (ImageView) view.findViewById(R.id.img_label);
		}
	}
	
}
