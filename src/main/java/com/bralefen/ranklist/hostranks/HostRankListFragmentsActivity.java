/*
 * Hosts the rank pages for one user in tabs, with the uid taken from the launching intent's "uid"
 * extra. The activity registers with EventBusManager in onCreate and unregisters in onDestroy. In
 * between, UserBean follow and unfollow results arrive in onEventMainThread. Successful results
 * show a toast and are passed through the pager adapter to the fragment of the tab currently
 * shown.
 */
package com.bralefen.ranklist.hostranks;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.plugin.R;
import com.bralefen.user.UserState;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;

public class HostRankListFragmentsActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    private static final String TAG = HostRankListFragmentsActivity.class.getSimpleName();
    public HostRankListPagerAdapter mViewPagerAdapter;
    private int selectTabIndex = 0;
	private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking first avoids registering the same instance twice; the same check in onDestroy
        // avoids unregistering one that was never registered.
        if (!EventBusManager.isRegistered(this)) {
            EventBusManager.register(this);
        }
		// A missing extra leaves uid null, and then each page fragment inflates no view.
		try {
			uid = getIntent().getStringExtra("uid");
		} catch (Exception e) {
		}
        // The uid has to be read before initViews, because the pager adapter creates its fragments
        // with it.
        setContentView(R.layout.host_rank_list_layout_);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.isRegistered(this)) {
            EventBusManager.unregister(this);
        }
    }
	
	private PagerSlidingTabStrip mPagerTab;
	public ViewPager mViewPager;
    public TopBarView mTopBarView;

    private void initViews() {
    	
    	mTopBarView = (TopBarView) findViewById(R.id.topbar_view);
    	mTopBarView.mCenter.setText(PreferenceManager.getHostRankTitle());
    	mTopBarView.mLeft.setOnClickListener(this);
    	
		mPagerTab = (PagerSlidingTabStrip) findViewById(R.id.home_tab);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		
		mPagerTab.setTextColorStateList(R.color.tab_text_color);
        mViewPagerAdapter = new HostRankListPagerAdapter(getSupportFragmentManager(), uid);
        mViewPager.setAdapter(mViewPagerAdapter);
        mPagerTab.setViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
        mPagerTab.setOnPagerTabClickListener(new PagerSlidingTabStrip.OnPagerTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                // Tapping the tab that is already selected does nothing.
                if (position != mViewPager.getCurrentItem()) {
                    mViewPager.setCurrentItem(position);
                }
            }
        });

        mViewPager.setCurrentItem(selectTabIndex);
    }

    @Override
    public void onClick(View view) {
    	switch (view.getId()) {
    	//左上角
		case R.id.top_bar_left_btn:
			finish();
			break;
		default:
			break;
		}
    }

    /**
     * A FOLLOW event with errno 1136 shows the server's errmsg instead. When isStop is true, the
     * event falls through to focusResult, and there its non-zero errno produces neither a toast
     * nor a refresh.
     */
    public void onEventMainThread(UserBean bean) {
        if (!isFinishing()) {
            switch (bean.type) {
                case UserState.FOLLOW:
                    if (bean.errno == 1136 && !isStop) {
                    	ToastUtils.showToast(BaseApplication.getContext(), bean.errmsg);
                    } else {
                        focusResult(bean.errno, bean.mUserId, true, true);
                    }
                    break;
                case UserState.FOLLOWCANCEL:
                    focusResult(bean.errno, bean.mUserId, false, true);
                    break;
            }
        }
    }

    /**
     * Only errno 0 refreshes the list, and only the current tab's fragment is updated. Toasts
     * appear only while isStop is false.
     */
    private void focusResult(int errno, String uid, boolean isFollow, boolean showToast) {
        if (errno == 0) {
            if (showToast && !isStop) {
                if (isFollow) {
                	ToastUtils.showToast(getApplicationContext(), R.string.toast_focus_success);
                } else {
                	ToastUtils.showToast(getApplicationContext(), R.string.toast_focus_cancel_success);
                }
            }
            mViewPagerAdapter.refreshFragment(mViewPager.getCurrentItem(), uid, isFollow);
        } else if (showToast && !isStop) {
            ToastUtils.showToast(getApplicationContext(), R.string.toast_operation_failed);
        }
    }
   
}
