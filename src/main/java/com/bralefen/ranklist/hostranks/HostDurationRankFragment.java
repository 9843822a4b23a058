/*
 * Shows a paged rank list for the one user id passed in the fragment arguments, loaded by posting
 * offset and author to the rank endpoint. Creating the view inflates the layout and wires
 * pull-to-refresh, then onViewCreated starts the first load behind a loading view. Each response
 * updates the shared offset and hasMore fields and appends to listData, which is cleared first for
 * a first-page request. It then shows exactly one of four views: loading, error, empty or list.
 * mIsLoading lets only one request run at a time, and tapping the error view restarts from the
 * first page.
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
import com.bralefen.ranklist.bean.RankDurationDataBean;
import com.bralefen.ranklist.bean.RankDurationItemBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class HostDurationRankFragment extends BaseListFragment implements View.OnClickListener {

    private static final String TAG = HostShareRankFragment.class.getSimpleName();

    private View mRootView;
    private Context mContext;
    private View mLoadingView, mErrorView, mEmptyView;
    public HostDurationRankListAdapter mHostRankListAdapter;
    private RefreshListView mRefreshListView;

    private Http mHttp;

    private String uid;
    /**
     * Offset to send with the next request; it is reset to 0 for a first page and otherwise taken
     * from the last successful response.
     */
    private int offset = 0;
    private int PAGE_SIZE = 40;
    /**
     * Whether the server reported more rows; it drives the footer's no-more state and whether a
     * footer pull loads anything.
     */
    private boolean hasMore = true;
    /**
     * Set when a request is posted and cleared in either callback, so overlapping header, footer
     * and retry loads are dropped.
     */
    private boolean mIsLoading;

    /**
     * The same list instance is handed to the adapter, so rows added here are what the list shows.
     */
    private ArrayList<RankDurationItemBean> listData = new ArrayList<>();

    /**
     * The uid goes into the arguments Bundle rather than a field, so it is still there when the
     * framework recreates the fragment.
     */
    public static HostDurationRankFragment newInstance(String uid) {
        HostDurationRankFragment mHostRankListFragment = new HostDurationRankFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        mHostRankListFragment.setArguments(bundle);
        return mHostRankListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        Bundle bundle = getArguments();
        // With no uid the method returns a null view. onViewCreated then never runs, so no load
        // starts and the view fields stay null.
        uid = bundle != null ? bundle.getString("uid") : null;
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

    private void initViews(View rootView) {
        mRefreshListView = (RefreshListView) rootView.findViewById(R.id.list_view);
        mLoadingView = rootView.findViewById(R.id.focus_loading_view);
        mErrorView = rootView.findViewById(R.id.focus_network_error_view);
        mEmptyView = rootView.findViewById(R.id.focus_empty_view);
        TextView jumpToFollowedText = (TextView) rootView.findViewById(R.id.jump_follow_text);
        // Replaces the empty-state hint text; the follow button beside it is hidden further down.
        jumpToFollowedText.setText("快来成为ta的守护");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) jumpToFollowedText.getLayoutParams();
        // The top margin is given in dp and converted to pixels.
        params.setMargins(0, DisplayUtils.dip2px(17), 0, 0);
        jumpToFollowedText.setLayoutParams(params);
        ImageView img= (ImageView) rootView.findViewById(R.id.empty_iv);
        img.setImageResource(R.drawable.host_rank_list_empty_icon);
        mErrorView.setOnClickListener(this);
        rootView.findViewById(R.id.jump_follow_btn).setVisibility(View.GONE);

        // The adapter is built over listData, so clearing or appending that list changes the
        // adapter's source rows.
        mHostRankListAdapter = new HostDurationRankListAdapter(mContext, listData, "");
        mRefreshListView.setAdapter(mHostRankListAdapter);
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
                    return;
                }
                mRefreshListView.setFooterRefreshFinish();
            }
        });
    }

    public void doFirstLoading() {
        showLoadingView();
        loadFeedData(true);
    }

    private void loadFeedData(final boolean requestFirstPage) {
        // The footer is re-enabled on every load because a failure on an empty list disables it.
        mRefreshListView.setFooterRefreshEnable(true);
        if (mHttp == null) {
            mHttp = new Http();
        }
        if (!mIsLoading) {
            mIsLoading = true;
            List<HttpPair> list = new ArrayList<HttpPair>();
            try {
                // A first-page request always starts from offset 0, whatever the previous pages
                // advanced it to.
                if (requestFirstPage) {
                    offset = 0;
                }
                // The offset goes out as a string. After a first page that returned offset 40, the
                // next footer pull sends "40".
                list.add(new HttpPair("offset", offset + ""));
                list.add(new HttpPair("author", uid));
            } catch (Exception e) {
                e.printStackTrace();
            }

            mHttp.post(HttpConstant.RANK.GetAuthorRank, list, new HttpCallBack<RankDurationDataBean>(RankDurationDataBean.class) {
                @Override
                public void onSuccess(ResponseInfo<RankDurationDataBean> responseInfo) {
                    // A response that arrives after the activity is gone is dropped before any
                    // view is touched; mIsLoading is left set in that case.
                    if (mContext == null || ((Activity) mContext).isFinishing()) {
                        return;
                    }
                    mIsLoading = false;
                    RankDurationDataBean mRankData = responseInfo.result;
                    ArrayList<RankDurationItemBean> resultList = new ArrayList<RankDurationItemBean>();
                    // A null body leaves offset and hasMore as they were and resultList empty, so
                    // only the first-page clear below has any effect.
                    if (mRankData != null) {
                        offset = mRankData.offset;
                        resultList = mRankData.rank;
                        hasMore = mRankData.more;
                    }

                    // The list is cleared only once the response arrives, so old rows stay visible
                    // during a pull-to-refresh.
                    if (requestFirstPage) {
                        listData.clear();
                    }

                    if (resultList != null && !resultList.isEmpty()) {
                        listData.addAll(resultList);//添加数据
                        // The whole accumulated listData is handed to the adapter, not just the
                        // new page.
                        mHostRankListAdapter.addList(listData);
                    }
                    mRefreshListView.setHeaderRefreshFinish(true);
                    mRefreshListView.setFooterRefreshFinish();
                    if (hasMore) {
                        mRefreshListView.setFooterRefreshNoMore(false);
                    } else {
                        mRefreshListView.setFooterRefreshNoMore(true);
                    }
                    // The choice between empty and list uses the adapter's count, not the size of
                    // this page.
                    if (mHostRankListAdapter.getCount() == 0) {
                        showEmptyView();
                    } else {
                        showListView();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    if (mContext == null || ((Activity) mContext).isFinishing()) {
                        return;
                    }
                    mIsLoading = false;
                    mRefreshListView.setHeaderRefreshFinish(true);
                    // A failure with nothing loaded shows the error view and disables the footer.
                    // A failure with rows keeps them shown and restores the footer from hasMore.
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
     * Footer paging stays enabled only while hasMore is true; otherwise the footer shows its
     * no-more state.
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
     * Each show helper makes its own view visible and hides the other three, so exactly one state
     * is on screen.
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
        // Only the error view registers this listener; a tap reloads from the first page behind
        // the loading view.
        if (v.getId() == R.id.focus_network_error_view) {
            doFirstLoading();
        }
    }

    @Override
    public void refreshList(String mUid, boolean isfollowed) {
        if (mHostRankListAdapter != null && mHostRankListAdapter.getList() != null && !mHostRankListAdapter.getList().isEmpty()) {
            ArrayList<RankDurationItemBean> data = mHostRankListAdapter.getList();
            for (int i = 0; i < data.size(); i++) {
                RankDurationItemBean bean = data.get(i);
                if (bean != null) {
                    AuchorBean user = bean.userinfo;
                    if (user != null) {
                        String uid = user.uid;
                        if (TextUtils.equals(uid, mUid) && user.followed != isfollowed) {
                            user.followed = isfollowed;
                            mHostRankListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

}
