/*
 * Shows a paged ranking of share counts for the one user id passed in the fragment arguments.
 * onCreateView builds the views only when that id is non-empty, and onViewCreated then starts the
 * first load. loadFeedData posts the offset and author id to the share-rank endpoint; its callback
 * merges the returned rows into listData, gives them to the adapter, and switches which one of the
 * loading, error, empty or list views is visible. mIsLoading keeps requests from overlapping,
 * while offset and hasMore are taken from each server response. refreshList updates follow flags
 * on rows that match a user id.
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
import com.engine.http.adapter.HttpPair;
import com.bralefen.bean.AuchorBean;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.plugin.R;
import com.bralefen.ranklist.bean.RankShareDataBean;
import com.bralefen.ranklist.bean.RankShareItemBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播分享排行榜
 *
 */

public class HostShareRankFragment extends BaseListFragment implements View.OnClickListener {

    private static final String TAG = HostShareRankFragment.class.getSimpleName();
    private Context mContext;
    private RefreshListView mRefreshListView;
    public HostShareRankListAdapter mHostRankListAdapter;
    private Http mHttp;
    /**
     * Set to true when a request is posted and back to false in either callback; header refresh
     * and loadFeedData both check it, so only one request runs at a time.
     */
    private boolean mIsLoading;

    private View mLoadingView;
    private View mErrorView;
    private View mEmptyView;
    private View mRootView;

    /**
     * Sent as the "offset" parameter: reset to 0 for a first-page load, otherwise replaced by the
     * offset returned in each successful response.
     */
    private int offset = 0;
    private int PAGE_SIZE = 40;
    /**
     * Starts true so the first footer pull may load; each successful response overwrites it with
     * the response's more flag.
     */
    private boolean hasMore = true;

    private String uid;
    /**
     * Accumulated rows; handed to the adapter's constructor and passed to addList after every page
     * that has rows.
     */
    private ArrayList<RankShareItemBean> listData = new ArrayList<>();

    /**
     * Stores the id under the key "uid", which onCreateView reads back; a fragment built without a
     * non-empty id gets no view.
     */
    public static HostShareRankFragment newInstance(String uid) {
        HostShareRankFragment hostShareRankFragment = new HostShareRankFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        hostShareRankFragment.setArguments(bundle);
        return hostShareRankFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle bundle = getArguments();
        uid = bundle != null ? bundle.getString("uid") : null;

        // On an empty id this returns a null view, so Android never calls onViewCreated: no load
        // starts and initViews never assigns the view fields.
        if (!TextUtils.isEmpty(uid)) {
            mRootView = inflater.inflate(R.layout.fragment_host_rank_list_view, container, false);
            initViews(mRootView);
            return mRootView;
        } else {
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doFirstLoading();
    }

    private void initViews(View rootView) {
        mRefreshListView = (RefreshListView) rootView.findViewById(R.id.list_view);
        mLoadingView = rootView.findViewById(R.id.focus_loading_view);
        mErrorView = rootView.findViewById(R.id.focus_network_error_view);
        mEmptyView = rootView.findViewById(R.id.focus_empty_view);

        // Customizes the shared empty-state layout: new text, a 17dp top margin, a new icon and a
        // hidden jump button. The cast requires the text's parent to be a LinearLayout.
        TextView textView = (TextView) rootView.findViewById(R.id.jump_follow_text);
        textView.setText("快来成为ta的守护");
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
        lp.setMargins(0, DisplayUtils.dip2px(17), 0, 0);
        textView.setLayoutParams(lp);
        ImageView mEmptyIv = (ImageView) rootView.findViewById(R.id.empty_iv);
        mEmptyIv.setImageResource(R.drawable.host_rank_list_empty_icon);

        // The error view works as a retry button; onClick routes it to doFirstLoading.
        mErrorView.setOnClickListener(this);
        rootView.findViewById(R.id.jump_follow_btn).setVisibility(View.GONE);

        mHostRankListAdapter = new HostShareRankListAdapter(mContext, listData, "次");
        mRefreshListView.setAdapter(mHostRankListAdapter);
        // A header pull reloads from the first page unless a request is running; a footer pull
        // loads the next page only while hasMore, otherwise it just ends the footer animation.
        mRefreshListView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void headerRefresh() {
                if (!mIsLoading) {
                    loadFeedData(true);
                }
            }

            @Override
            public void footerRefresh() {
                if (hasMore) {
                    loadFeedData(false);

                } else {
                    mRefreshListView.setFooterRefreshFinish();
                }
            }
        });

    }

    /**
     * Used on first display and on retry: shows only the loading view, then requests the page at
     * offset 0.
     */
    public void doFirstLoading() {
        showLoadingView();
        loadFeedData(true);
    }

    private void loadFeedData(final boolean requestFirstPage) {
        // Re-enabled on every call because a failure with an empty list disables the footer.
        mRefreshListView.setFooterRefreshEnable(true);

        // Created lazily and reused for every later request.
        if (mHttp == null) {
            mHttp = new Http();
        }
        // While a request is in flight the whole call is skipped, including the offset reset, so a
        // header refresh made during a footer load is dropped.
        if (!mIsLoading) {
            mIsLoading = true;
            List<HttpPair> params = new ArrayList<HttpPair>();
            try {
                // Example: a first load sends "0"; if the response carries offset 40, the next
                // footer load sends "40".
                if (requestFirstPage) {
                    offset = 0;
                }
                params.add(new HttpPair("offset", offset + ""));
                params.add(new HttpPair("author", this.uid));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHttp.post(HttpConstant.RANK.GetShareRank, params,
                    new HttpCallBack<RankShareDataBean>(RankShareDataBean.class) {
                        @Override
                        public void onSuccess(ResponseInfo<RankShareDataBean> responseInfo) {
                            // The response can arrive after the screen is closing; it is then
                            // ignored.
                            if (mContext == null || ((Activity) mContext).isFinishing()) {
                                return;
                            }

                            mIsLoading = false;
                            RankShareDataBean mRankData = responseInfo.result;
                            ArrayList<RankShareItemBean> resultList = new ArrayList<>();
                            // A null body leaves resultList empty and keeps the previous offset
                            // and hasMore.
                            if (mRankData != null) {

                                offset = mRankData.offset;
                                resultList = mRankData.rank;
                                hasMore = mRankData.more;
                            }

                            // A first-page load replaces the old rows; later pages are appended
                            // after them.
                            if (requestFirstPage) {
                                listData.clear();
                            }
                            if (resultList != null && !resultList.isEmpty()) {
                                listData.addAll(resultList);
                                // addList receives the whole accumulated list, not just the new
                                // page.
                                mHostRankListAdapter.addList(listData);
                            }

                            mRefreshListView.setHeaderRefreshFinish(true);
                            mRefreshListView.setFooterRefreshFinish();

                            if (hasMore) {
                                mRefreshListView.setFooterRefreshNoMore(false);
                            } else {
                                mRefreshListView.setFooterRefreshNoMore(true);
                            }
                            // The choice is based on the adapter's count, not on listData.
                            if (mHostRankListAdapter.getCount() == 0) {
                                showEmptyView();
                            } else {
                                showListView();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg, int errno) {
                            // With nothing on screen the footer is disabled and the retry error
                            // view is shown; if rows are already shown they stay, and the footer
                            // follows hasMore.
                            if (mContext == null || ((Activity) mContext).isFinishing()) {
                                return;
                            }
                            mIsLoading = false;
                            mRefreshListView.setHeaderRefreshFinish(true);
                            if (mHostRankListAdapter.getCount() == 0) {
                                mRefreshListView.setFooterRefreshEnable(false);
                                mRefreshListView.setFooterRefreshNoMore(true);
                                showErrorView();
                            } else {
                                showListView();
                                updateListMoreView();
                            }
                            mRefreshListView.setFooterRefreshFinish();
                        }
                    });
        }
    }

    /**
     * Enables the footer and clears its no-more marker while hasMore; otherwise disables it and
     * shows the marker.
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
     * Each show method makes exactly one of the list, error, loading and empty views visible.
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
        // The error view is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.focus_network_error_view:
                doFirstLoading();
                break;
        }
    }

    /**
     * Returns early if the adapter is missing or empty. Every row whose user uid equals the given
     * uid gets followed set to isYes, and the adapter is notified only when a flag actually
     * changes, so the notify can run once per matching row.
     */
    @Override
    public void refreshList(String uid, boolean isYes) {
        if (mHostRankListAdapter == null || mHostRankListAdapter.getList() == null || mHostRankListAdapter.getList().isEmpty()) {
            return;
        }
        ArrayList<RankShareItemBean> list = mHostRankListAdapter.getList();
        for (int i = 0; i < list.size(); ++i) {
            RankShareItemBean task = list.get(i);
            if (task == null) {
                continue;
            }
            AuchorBean userInfo = task.userInfo;
            if (userInfo == null) {
                continue;
            } else {
                if (TextUtils.equals(userInfo.uid, uid)) {
                    if (userInfo.followed != isYes) {
                        userInfo.followed = isYes;
                        mHostRankListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
