/*
 * A LinearLayout compound view that inflates a header with online and total user counts above a
 * horizontal avatar list. The host creates the list adapter with initListAdapter, then refreshes
 * it through addUser, removeUser or notifyDataSetChanged after changing the shared list. Tapping
 * the count area folds or unfolds the avatar list with 400 ms sliding animations and logs a
 * statistics event. Item clicks read the bean from the row's tag and forward it to the listener
 * set through SetOnItemClickHead. When a ViewPager is supplied, touch interception asks it not to
 * take gestures that start here, so horizontal scrolling stays in the list.
 */
package com.bralefen.views.userview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.plugin.R;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.listview.HorizontalListView;

import java.text.DecimalFormat;
import java.util.List;

public class UserHorizonlListLayout extends LinearLayout {
	
	private Context mContext;
	/**
	 * Optional; while it is null, onInterceptTouchEvent only passes events to the superclass.
	 */
	private ViewPager mPager;
	private LinearLayout mUserNumLayout;
	private TextView mUserNumTv,mTotalUserNumTv;
	private ListAdapterUserHorizontalListView mListAdapterUserListRecycleView;
	private HorizontalListView musersHorizontalListView;

    DecimalFormat dcmFmt = null;
	
	public UserHorizonlListLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;

		initView();
	}

	public void setViewPager(ViewPager viewPager){
		mPager = viewPager;	
	}
	
    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
    	if(mPager != null){
    		// DOWN and MOVE ask the pager not to intercept for the rest of the gesture; UP and
    		// CANCEL hand control back.
    		switch (ev.getAction()) {
	    	case MotionEvent.ACTION_DOWN:
	    		mPager.requestDisallowInterceptTouchEvent(true);
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		mPager.requestDisallowInterceptTouchEvent(true);
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		mPager.requestDisallowInterceptTouchEvent(false);
	    		break;
	    	case MotionEvent.ACTION_CANCEL:
	    		mPager.requestDisallowInterceptTouchEvent(false);
	    		break;
	    	default:
	    		break;
	    	}
    	}
    	return super.onInterceptTouchEvent(ev);   
    }
    
	private void initView() {
		// Inflating with this as root attaches the layout's children directly into this view and
		// returns this view, which is why the cast to LinearLayout holds.
		LinearLayout root = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.user_horizonl_list_layout, this);
		mUserNumLayout = (LinearLayout) root.findViewById(R.id.user_num_layout);
		mUserNumTv = (TextView) root.findViewById(R.id.user_num_tv);
		mTotalUserNumTv = (TextView) root.findViewById(R.id.user_total_num_tv);
		// Sets placeholder counts of "0" online and "1" total into the format strings until the
		// host calls a setter.
		mUserNumTv.setText(String.format(getResources().getString(R.string.online_user_num), "0"));
		mTotalUserNumTv.setText(String.format(getResources().getString(R.string.total_user_num), "1"));
		musersHorizontalListView = (HorizontalListView) root.findViewById(R.id.recyclerview_horizontal);
		musersHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The tag is the holder set in the adapter's getView. A non-empty uid under 20
				// characters is forwarded; any other uid shows a toast.
				ListAdapterUserHorizontalListView.ViewHolder viewHolder = (ListAdapterUserHorizontalListView.ViewHolder)view.getTag();
				AuchorBean bean = viewHolder.item;
				if (null != bean && null != mItemHeadClickListener) {
					if(!TextUtils.isEmpty(bean.uid) && bean.uid.length() < 20){
						//过滤游客
						mItemHeadClickListener.onHeadClick(bean);
					}else {
						ToastUtils.showToast(mContext, "这是游客");
					}

				}
			}
		});

		mUserNumLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeUsersRecyclerViewVisible();
			}
		});

	}
	
	/**
	 * Both animations are built on first use and reused on later toggles.
	 */
	TranslateAnimation leftInTranslateAnimation,leftOutTranslateAnimation;
    private void changeUsersRecyclerViewVisible() {
    	// Does nothing while the list is empty. initListAdapter must have run first, because the
    	// adapter is read here without a null check.
    	if(mListAdapterUserListRecycleView.getCount() == 0)
    		return;
    	// isShown is false if this view or any ancestor is not visible, so a hidden header falls
    	// through to the unfold branch.
    	if(musersHorizontalListView.isShown() && mListAdapterUserListRecycleView.getCount() > 0)
    	{
    		EventAgentWrapper.onEvent(BaseApplication.getContext(),"play_viewer_avatar_fold");

    		if(leftInTranslateAnimation == null)
    		{
    			// Slides the list from its position to one full width to the left over 400 ms,
    			// speeding up as it goes.
    			leftInTranslateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, 
  					  TranslateAnimation.RELATIVE_TO_SELF, -1f,
  					  TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);

    			leftInTranslateAnimation.setInterpolator(new AccelerateInterpolator());
            	leftInTranslateAnimation.setDuration(400);
            	// With fill-after off, the view returns to place when the slide ends.
            	// onAnimationEnd therefore sets INVISIBLE so the list stays hidden while keeping
            	// its layout space.
            	leftInTranslateAnimation.setFillAfter(false);
                leftInTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    	musersHorizontalListView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
    		}
    		
    		musersHorizontalListView.clearAnimation();
    		musersHorizontalListView.startAnimation(leftInTranslateAnimation);
    	}
    	else if( !musersHorizontalListView.isShown())
    	{
    		EventAgentWrapper.onEvent(BaseApplication.getContext(),"play_viewer_avatar_unfold");

    		if(leftOutTranslateAnimation == null)
       		{

    			// Starts one full width to the left and slides back to the list's resting
    			// position.
    			leftOutTranslateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 
    					  -1f, 
    					  TranslateAnimation.RELATIVE_TO_SELF, 0f, 
    					  TranslateAnimation.RELATIVE_TO_SELF, 0f, 
    					  TranslateAnimation.RELATIVE_TO_SELF, 0f);

    			leftOutTranslateAnimation.setInterpolator(new AccelerateInterpolator());
    			leftOutTranslateAnimation.setDuration(400);
    			leftOutTranslateAnimation.setFillAfter(false);
    		}
    		musersHorizontalListView.clearAnimation();
    		// The view is made visible before the slide starts; otherwise the unfold animation
    		// would not be drawn.
    		musersHorizontalListView.setVisibility(View.VISIBLE);
    		musersHorizontalListView.startAnimation(leftOutTranslateAnimation);
    	}
    }
    public void hideUsersRecyclerView()
    {
    	if(musersHorizontalListView != null)
    	{
    		// INVISIBLE keeps the list's space in the layout, so the surrounding views do not
    		// shift.
    		musersHorizontalListView.setVisibility(View.INVISIBLE);
    	}
    }

	public void initListAdapter(Context mActivity,List<AuchorBean> mListUserAll) {
		mListAdapterUserListRecycleView = new ListAdapterUserHorizontalListView(mActivity, mListUserAll);
		musersHorizontalListView.setAdapter(mListAdapterUserListRecycleView);
	}
	
	private ListAdapterUserHorizontalListView.onItemHeadClickListener mItemHeadClickListener;
    /**
     * The layout's own item-click handler reads the stored field. The listener therefore takes
     * effect even when it is set before initListAdapter; an existing adapter gets it as well.
     */
    public void SetOnItemClickHead(ListAdapterUserHorizontalListView.onItemHeadClickListener listener){
    	mItemHeadClickListener = listener;
    	if(null != mListAdapterUserListRecycleView){
			mListAdapterUserListRecycleView.SetItemClickListener(listener);
    	}
    }
    
	/**
	 * 直播间观看  显示
	 */
	public void setUserNumStr(String str) {
		mUserNumTv.setText(str);
	}
	public void setTotalUserNumStr(String str) {
		mTotalUserNumTv.setText(str);
	}
	
	public void setUserNum(int num) {
		// The count is formatted by Utils.getFormatUserNum before being placed into the
		// online-count string resource.
		mUserNumTv.setText(String.format(getResources().getString(R.string.online_user_num), Utils.getFormatUserNum(num)));
	}
	public void setTotalUserNum(int num) {
		mTotalUserNumTv.setText(String.format(getResources().getString(R.string.total_user_num), Utils.getFormatUserNum(num)));
	}
	
	public void addUser(List<AuchorBean> mUserList){
		if (mListAdapterUserListRecycleView != null){
			// setData replaces the list and refreshes; the notifyDataSetChanged call below
			// refreshes a second time.
			mListAdapterUserListRecycleView.setData(mUserList);
		}
		notifyDataSetChanged();
		// Selects position 0 only when the first visible child's left edge is at or right of 0.
		View view = musersHorizontalListView.getChildAt(0);
		if(view != null && view.getLeft() >= 0){
		      //移动位置为 0,就是第一个
			musersHorizontalListView.setSelection(0);
		}
	}
	
	/**
	 * For callers that changed the shared list in place: refreshes, then applies the same
	 * first-item check.
	 */
	public void addUser() {
		notifyDataSetChanged();

		View view = musersHorizontalListView.getChildAt(0);
		if(view != null && view.getLeft() >= 0){
		      //移动位置为 0,就是第一个
			musersHorizontalListView.setSelection(0);
		}
	}
	
	public void removeUser(int size){
		// Only refreshes from the list's current contents.
		notifyDataSetChanged();
	}
	
	public void notifyDataSetChanged(){
		// Null-safe, so it may be called before initListAdapter.
		if (mListAdapterUserListRecycleView != null){
			mListAdapterUserListRecycleView.notifyDataSetChanged();
		}				
	}

}
