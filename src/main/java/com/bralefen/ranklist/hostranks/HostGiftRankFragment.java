/*
 * Shows one user's gift ranking as a paged list that can be pulled down to refresh and pulled up
 * to load more. newInstance stores the uid in the arguments, onCreateView reads it back and
 * inflates the layout, and onViewCreated starts the first load. loadFeedData posts an encrypted
 * request, and its callback merges the parsed page into listData, sets the footer state and
 * switches between four views: list, loading, error and empty. The flags mIsLoading and hasMore,
 * together with the server-supplied offset, are shared between the refresh listeners and the
 * callbacks. refreshList lets the hosting pager push follow-state changes into rows already
 * loaded.
 */
package com.bralefen.ranklist.hostranks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.http.adapter.HttpCallBack;
import com.engine.utils.EncryptBean;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.plugin.R;
import com.bralefen.ranklist.bean.RankGiftDataBean;
import com.bralefen.ranklist.bean.RankGiftItemBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class HostGiftRankFragment extends BaseListFragment implements View.OnClickListener {

	private static final String TAG = HostGiftRankFragment.class.getSimpleName();
	public HostGiftRankListAdapter mHostGiftRankListAdapter;
	private Context mContext;
	private View mRootView;
	private RefreshListView mRefreshListView;

	private View  mLoadingView;
	private View  mErrorView;
	private View  mEmptyView;
	
	/**
	 * The ranked user's id, read from the arguments; it must parse as an integer to be sent as
	 * feed_uid.
	 */
	private String uid;
	
	private Http http;

	/**
	 * Paging cursor sent with every request. It is reset to 0 on a first reload and then replaced
	 * by the offset the server returns after each parsed page.
	 */
	private int offset = 0;
	private int PAGE_SIZE = 40;
	
	/**
	 * The server's "more" flag. It starts true so the first footer pull is allowed, and it keeps
	 * its last value when a response cannot be parsed.
	 */
	private boolean hasMore = true;
	
	/**
	 * Set when a request is sent and cleared in either callback, so only one request is in flight
	 * at a time.
	 */
	private boolean mIsLoading;
	
	private ArrayList<RankGiftItemBean> listData = new ArrayList<RankGiftItemBean>();

	/**
	 * Keeping the uid in the arguments bundle, not a field, lets the fragment read it again after
	 * the system recreates it.
	 */
	public static HostGiftRankFragment newInstance(String uid) {
		HostGiftRankFragment fragment = new HostGiftRankFragment();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		Bundle bundle = getArguments();
		uid = bundle != null ? bundle.getString("uid") : null;
		// With no uid, no layout is inflated and null is returned, so none of the view fields get
		// set.
		if (TextUtils.isEmpty(uid)) {
			return null;
		}
		
		mRootView = inflater.inflate(R.layout.fragment_host_rank_list_view, container, false);
		initViews(mRootView);
		return mRootView;
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		doFirstLoading();
	}

	private void initViews(View mRootView) {
		mRefreshListView = (RefreshListView) mRootView.findViewById(R.id.list_view);
		mLoadingView = mRootView.findViewById(R.id.focus_loading_view);
		mErrorView = mRootView.findViewById(R.id.focus_network_error_view);
		mEmptyView = mRootView.findViewById(R.id.focus_empty_view);
		TextView tv=(TextView)mRootView.findViewById(R.id.jump_follow_text);
		tv.setText("快来成为ta的守护");
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tv.getLayoutParams();
		layoutParams.setMargins(0, DisplayUtils.dip2px(17), 0, 0);
		tv.setLayoutParams(layoutParams);
		((ImageView)mRootView.findViewById(R.id.empty_iv)).setImageResource(R.drawable.host_rank_list_empty_icon);
		mErrorView.setOnClickListener(this);
		
		mRootView.findViewById(R.id.jump_follow_btn).setVisibility(View.GONE);
		
		mHostGiftRankListAdapter = new HostGiftRankListAdapter(mContext, listData, "花椒币");
		mRefreshListView.setAdapter(mHostGiftRankListAdapter);

		// A header pull restarts from offset 0, and only when idle. A footer pull fetches the next
		// page only while the server reported more; otherwise it just closes the footer spinner.
		mRefreshListView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
			@Override
			public void headerRefresh() {
				if (!mIsLoading) {
					loadFeedData(true);
				}
			}

			@Override
			public void footerRefresh() {
				//这里就是加载更多
				if (hasMore) {
					loadFeedData(false);
				} else {
					mRefreshListView.setFooterRefreshFinish();
				}
			}
		});

	}

	public void doFirstLoading() {
		showLoadingView();
		loadFeedData(true);
	}

	/**
	 * isFirstReload true resets the cursor and replaces the list contents; false appends the next
	 * page at the stored offset.
	 */
	private  void loadFeedData(final boolean isFirstReload){
		// The footer is re-enabled on every call because a failed load on an empty list disables
		// it.
		mRefreshListView.setFooterRefreshEnable(true);
		if (http == null) {
			http = new Http();
		}
		// Calls made while a request is running are dropped, so a footer pull during a header
		// reload does nothing.
		if(!mIsLoading){
			this.mIsLoading = true;
			HashMap<String, Object> map = new HashMap<>();
			try {
				if (isFirstReload) {
					this.offset = 0;
				}
				map.put("offset", this.offset);
				// A non-numeric id throws here and is only logged: the map stops filling at that
				// key, and the request is still sent with the keys added before it.
				map.put("feed_uid", Integer.parseInt(uid));
				map.put("uid",Integer.parseInt(UserUtils.getUserId()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			http.postEncrypt(HttpConstant.RANK.DisGiftSend, map, new HttpCallBack() {
				@Override
				public void onSuccess(ResponseInfo responseInfo) {
					// Results are applied only while the activity captured in onCreateView is
					// alive.
					if(mContext!=null&&!((Activity)mContext).isFinishing()){
						mIsLoading = false;
						
						EncryptBean<RankGiftDataBean> encryptBean = new EncryptBean<RankGiftDataBean>();
						RankGiftDataBean mRankData = encryptBean.parseString(responseInfo.data, RankGiftDataBean.class);
						ArrayList<RankGiftItemBean> feeds = new ArrayList<RankGiftItemBean>();
						if (mRankData != null) {
							// Example: a first load that returns offset 40 makes the next footer
							// pull send offset 40.
							HostGiftRankFragment.this.offset = mRankData.offset;
							feeds = mRankData.rank;
							hasMore = mRankData.more;
						}

						// Clearing only on a first reload makes pull-to-refresh replace the rows,
						// while footer loads append to them.
						if (isFirstReload) {
							listData.clear();
						}
						if (feeds != null && !feeds.isEmpty()) {
							listData.addAll(feeds);
							mHostGiftRankListAdapter.addList(listData);
						}
						
						mRefreshListView.setHeaderRefreshFinish(true);
						mRefreshListView.setFooterRefreshFinish();
						if (hasMore) {
							mRefreshListView.setFooterRefreshNoMore(false);
					 	} else {
					 		mRefreshListView.setFooterRefreshNoMore(true);
					 	}
						
						// The adapter's count, not the size of this page, picks the view, so an
						// empty later page keeps the list showing.
						if (mHostGiftRankListAdapter.getCount() == 0) {
							showEmptyView();
						} else {
							showListView();
						}
					}
				}

				@Override
				public void onFailure(HttpException error,
						String msg, int errno) {
					if(mContext!=null&&!((Activity)mContext).isFinishing()){
						mIsLoading = false;
						mRefreshListView.setHeaderRefreshFinish(true);
						// If nothing is loaded yet, the footer is disabled and the error view is
						// shown, and tapping it retries. Otherwise the rows stay, and the footer
						// follows the last hasMore value.
						if(mHostGiftRankListAdapter.getCount() == 0){
							mRefreshListView.setFooterRefreshEnable(false);
							mRefreshListView.setFooterRefreshNoMore(true);
							showErrorView();
							}else{
								showListView();
								updateListMoreView();
							}
							mRefreshListView.setFooterRefreshFinish();
					}
				}
			});

		}
	}

	/**
	 * Brings the footer's enabled and no-more state in line with hasMore.
	 */
	private void updateListMoreView() {
	 	if (hasMore) {
	 		mRefreshListView.setFooterRefreshEnable(true);
	 		mRefreshListView.setFooterRefreshNoMore(false);
	 	} else {
	 		mRefreshListView.setFooterRefreshEnable(false);
	 		mRefreshListView.setFooterRefreshNoMore(true);
	 	}
		
	}

	/**
	 * Each of the four show methods hides the other three views, so exactly one of list, error,
	 * loading or empty is visible.
	 */
	private void showListView() {
		mLoadingView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mRefreshListView.setVisibility(View.VISIBLE);
	}

	private void showErrorView() {
		mLoadingView.setVisibility(View.GONE);
		mRefreshListView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.VISIBLE);
	}

	private void showLoadingView() {
		mRefreshListView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
	}
	
	private void showEmptyView() {
		mRefreshListView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.focus_network_error_view:
				doFirstLoading();
				break;

		}
		
	}
	
	/**
	 * Called through the pager when a follow or unfollow succeeds. It matches rows on item.uid and
	 * redraws only when a row's flag actually changes.
	 */
	@Override
	public void refreshList(String uid,boolean isFollow) {
		if(mHostGiftRankListAdapter != null && mHostGiftRankListAdapter.getList() != null && !mHostGiftRankListAdapter.getList().isEmpty()){
			ArrayList<RankGiftItemBean> listData = mHostGiftRankListAdapter.getList();
			for (int i = 0; i < listData.size(); i++) {
				RankGiftItemBean item = listData.get(i);
				if (TextUtils.equals(item.uid, uid)) {
					if (item.isFollowed != isFollow) {
						item.isFollowed=isFollow;
						mHostGiftRankListAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		
	}
	
	
	
	
	
}
