/*
 * Shows a dialog about one packet sent in a chat. It has three pages: a first page with the
 * sender's avatar, name and comment plus an open button; a page with a notice and a view-others
 * link; and a detail page listing each receiver and amount. onCreateView binds the views, reads
 * the ChatBean, an optional detail bean and the page type from the arguments, fills the sender
 * fields and picks the page. Tapping open or view-others posts an encrypted request, which
 * DialogUtils parses. AddListData then merges new receivers into the shared row list between a
 * fixed head row and end row, refreshes both DialogHeadView instances and switches to the detail
 * page.
 */
package com.bralefen.detail.Comment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.engine.http.adapter.HttpCallBack;
import com.bralefen.animation.Rotate3dAnimation;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.plugin.R;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DialogComment  extends DialogFragment implements View.OnClickListener{


	Button mBtnClose;
	View mLayoutClose;
	Button mBtnOpen;
	View mLayoutPre;
	TextView mTvDesc;
	TextView mTvUserName;
	RoundedImageView mUserHead;
	TextView mTvPackageNone;
	RoundedImageView mUserHeadDetail;
	View mLayoutViewOthers;
	View mLayoutDetail;
	ListView mListView;
	DialogListAdapter mListAdapter;
	ChatBean mChatBean;
	DialogPackageInfoBean mDetail;
	ArrayList<DialogItemData> mListData;
	/**
	 * The t_uid of each receiver row already in mListData. AddListData checks it so a receiver
	 * returned by two fetches appears only once.
	 */
	ArrayList<String> mListUserID;
	Http mHttp;
	/**
	 * The single end row instance. It is kept so RemoveEnd can find and remove it before new rows
	 * are appended.
	 */
	DialogItemData mItemEnd;
	/**
	 * mHeadViewShow is added as the ListView header with its texts hidden by SetMode(false).
	 * mHeadViewHide is the one inflated from the layout. AddListData gives both the same data.
	 */
	DialogHeadView mHeadViewShow;
	DialogHeadView mHeadViewHide;
	DialogItemData mItemHead;
	/**
	 * A title pinned above the list. It is shown only once the list header has scrolled off screen
	 * (see onMyListScrollListener).
	 */
	TextView mTvHeadFirst;
	/**
	 * True while a detail request is in flight. StartGetDetail ignores calls until one of the
	 * callbacks clears it.
	 */
	boolean mbGetting=false;
	/**
	 * This default holds only when there are no arguments. With arguments, getInt returns 0
	 * (PAGE_OPEN_PACKAGE) if "type" is missing.
	 */
	int mType = PAGE_NO_PACKAGE;
	final static int PAGE_OPEN_PACKAGE = 0;
	final static int PAGE_NO_PACKAGE = 2902;
	final static int PAGE_DETAIL_PACKAGE = 2903;
	private Rotate3dAnimation rotation;
	/**
	 * Set once the open button starts spinning and not cleared in this class, so the spin is
	 * started at most once.
	 */
	boolean mbRotating=false;

	@SuppressWarnings("deprecation")
	public DialogComment() {
		setStyle(STYLE_NO_FRAME, R.style.GrabPackageDialog);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.layout_dialog_comment,
				container, false);
		// Order matters here. InitViews creates mListData, mListUserID and the adapter, which
		// InitData's AddListData call needs, and SetData needs the mChatBean that InitData reads.
		InitViews(contentView);
		Bundle bundle = this.getArguments();
		InitData(bundle);
		SetData();
		// For PAGE_DETAIL_PACKAGE this shows the detail page even when the stored receiver list
		// was empty and AddListData changed nothing.
		SwitchPage(mType);
		return contentView;
	}
	private void InitData(Bundle bundle){
		if(bundle!=null){
		mChatBean = bundle.getParcelable("packageinfo");
		mDetail = bundle.getParcelable("packagedetail");
		mType = bundle.getInt("type");
		// Stored receivers are listed only for the detail page type. For other types mDetail is
		// kept but nothing is added to the list.
		if(mDetail!=null && mType==DialogComment.PAGE_DETAIL_PACKAGE){
			AddListData(mDetail.receivers);
		}
		}
	}
	@Override   
    public void onDismiss(DialogInterface dialog) {   
        super.onDismiss(dialog);   
    }  
	private void InitViews(View RootView) {
		if (RootView != null) {
			mBtnClose = (Button) RootView.findViewById(R.id.btn_close);
			mLayoutClose = RootView.findViewById(R.id.layout_close);
			mBtnOpen = (Button) RootView.findViewById(R.id.pre_btn_open);
			mLayoutPre = RootView.findViewById(R.id.layout_Page_Pre);
			mTvDesc = (TextView) RootView.findViewById(R.id.pre_tv_desc);
			mTvUserName = (TextView) RootView.findViewById(R.id.pre_tv_username);
			mLayoutViewOthers = RootView.findViewById(R.id.layout_Viewothers);
			mTvPackageNone = (TextView) RootView.findViewById(R.id.pre_tv_finish);
			mListView = (ListView) RootView.findViewById(R.id.detail_listview);
			mUserHead = (RoundedImageView) RootView.findViewById(R.id.pre_user_head);
			mUserHeadDetail = (RoundedImageView) RootView.findViewById(R.id.head_user_head);
			mLayoutDetail = RootView.findViewById(R.id.layout_Page_detail);
			mHeadViewHide = (DialogHeadView) RootView.findViewById(R.id.layout_head);
			mTvHeadFirst = (TextView) RootView.findViewById(R.id.head_title);
			mTvHeadFirst.setVisibility(View.INVISIBLE);
			mListData = new ArrayList<DialogItemData>();
			mListUserID = new ArrayList<String>();
			
			// Rows start as [head, end]. Receiver rows are always inserted between these two.
			mItemHead = new DialogItemData();
			mItemHead.mType = DialogListAdapter.DIALOG_LIST_TYPE_FIRSTS;
			mListData.add(mItemHead);
			
			AddEnd();
			
			mHeadViewShow = new DialogHeadView(getActivity());
			mHeadViewShow.SetMode(false);
			mListView.addHeaderView(mHeadViewShow);
			mListAdapter = new DialogListAdapter(mListData, getActivity());
			mListView.setAdapter(mListAdapter);
			mBtnClose.setOnClickListener(this);
			mBtnOpen.setOnClickListener(this);
			mLayoutClose.setOnClickListener(this);
			mLayoutViewOthers.setOnClickListener(this);
			mListView.setOnScrollListener(new onMyListScrollListener());
		}
	}
	
	public class onMyListScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Position 0 is mHeadViewShow, the list header. Once it is off screen
			// (firstVisibleItem 1 or more), the pinned title takes its place.
			if(firstVisibleItem>=1){
				mTvHeadFirst.setVisibility(View.VISIBLE);
			}else{
				mTvHeadFirst.setVisibility(View.INVISIBLE);
			}
		}
		
		
	}
	private void SetData() {
		// This reads mChatBean.sender and mChatBean.redBean, so the arguments must carry
		// "packageinfo".
		ImageLoader.getInstance().displayImage(mChatBean.sender.avatar,  mUserHead,BitmapUtils.getHeaderImageOptions());
		ImageLoader.getInstance().displayImage(mChatBean.sender.avatar,  mUserHeadDetail,BitmapUtils.getHeaderImageOptions());
		mTvUserName.setText(mChatBean.sender.nickname);
		mTvDesc.setText(mChatBean.redBean.comment);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.layout_close:
		case R.id.btn_close:
				dismiss();
				break;
		case R.id.pre_btn_open:
			// Spins the open button and starts the fetch at once. The page switches only when the
			// reply holds at least one receiver.
			apply3DAnimation();

			StartGetDetail();
			break;
		case R.id.layout_Viewothers:
			StartGetDetail();
			break;
		default:
			break;
		}
	}
	private void StartGetDetail() {
		if (mChatBean != null&&!mbGetting) {

			if (mHttp == null) {
				mHttp = new Http();
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("sender", mChatBean.sender.uid);
			params.put("ts_id", mChatBean.redBean.tsId);
			// list holds the head item and the end item besides the users
			final int start =(mListData.size()-2)>0?(mListData.size()-2):0;
			params.put("start", String.valueOf(start));
			params.put("length", "100");
			// Set before posting so that a second tap while waiting is ignored.
			mbGetting = true;
			mHttp.postEncrypt(HttpConstant.WALLET.GetRedPacket, params,
					new HttpCallBack() {

						@Override
						public void onSuccess(ResponseInfo responseInfo) {
							mbGetting = false;
							if (responseInfo != null && !TextUtils.isEmpty(responseInfo.data)) {
								// A reply that fails to decrypt or parse yields null and is
								// dropped without any message to the user.
								DialogPackageInfoBean result = DialogUtils.parseString(responseInfo.data);
								if (result != null ) {
									// mDetail is replaced before AddListData because the head
									// views and the summary text read it.
									mDetail = result;
									AddListData(result.receivers);
							}
						}
						}
						@Override
						public void onFailure(HttpException exception, String err_msg,
								int errCode) {
							mbGetting = false;
							ToastUtils.showToast(getActivity(), "网络不太好~");
						}
					});
		}
	}
	
	/**
	 * Sets the visibility of each view for one of three pages. An unknown type leaves every view
	 * as it was.
	 */
	private void SwitchPage(int PageType){
		switch(PageType){
		case PAGE_OPEN_PACKAGE:
			mLayoutDetail.setVisibility(View.INVISIBLE);
			mLayoutPre.setVisibility(View.VISIBLE);
			mBtnClose.setVisibility(View.VISIBLE);
			mTvPackageNone.setVisibility(View.INVISIBLE);
			mLayoutViewOthers.setVisibility(View.INVISIBLE);
			mTvDesc.setVisibility(View.VISIBLE);
			mBtnOpen.setVisibility(View.VISIBLE);
			mTvUserName.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
			mUserHead.setVisibility(View.VISIBLE);
			break;
		case PAGE_NO_PACKAGE:
			mLayoutDetail.setVisibility(View.INVISIBLE);
			mLayoutPre.setVisibility(View.VISIBLE);
			mBtnClose.setVisibility(View.VISIBLE);
			mTvPackageNone.setVisibility(View.VISIBLE);
			mLayoutViewOthers.setVisibility(View.VISIBLE);
			mTvDesc.setVisibility(View.INVISIBLE);
			mBtnOpen.setVisibility(View.INVISIBLE);
			mTvUserName.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
			mUserHead.setVisibility(View.VISIBLE);
			break;
		case PAGE_DETAIL_PACKAGE:
			mLayoutDetail.setVisibility(View.VISIBLE);
			mLayoutPre.setVisibility(View.INVISIBLE);
			mBtnClose.setVisibility(View.VISIBLE);
			mTvPackageNone.setVisibility(View.INVISIBLE);
			mLayoutViewOthers.setVisibility(View.INVISIBLE);
			mTvDesc.setVisibility(View.INVISIBLE);
			mBtnOpen.setVisibility(View.INVISIBLE);
			mTvUserName.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);
			mUserHead.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * True only when a detail bean is loaded and its status is 1.
	 */
	private boolean CheckIsFinished(){
		boolean result=false;
		if(mDetail!=null){
			if(mDetail.status==1){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Appends receivers not yet listed (matched by t_uid) before the end row, then refreshes the
	 * adapter, both head views and the summary text, and shows the detail page. A null or empty
	 * list changes nothing. mDetail must be non-null, because the summary reads its shares and
	 * amount.
	 */
	public void AddListData( List<DialogPackageUser> listdata){
		if(listdata!=null&&listdata.size()>0){
			// Removing the end row first keeps it last once the new rows are appended.
			RemoveEnd();
			for(int i=0;i<listdata.size();i++){
				DialogPackageUser item = listdata.get(i);
				if(!mListUserID.contains(item.t_uid)){
				DialogItemData listItem = new DialogItemData();
				listItem.mType = DialogListAdapter.DIALOG_LIST_TYPE_NORMAL;
				listItem.mUser = item;
				mListData.add(listItem);
				mListUserID.add(item.t_uid);
				}
			}
			AddEnd();
			mListAdapter.notifyDataSetChanged();
			mHeadViewHide.SetData(mChatBean, mDetail);
			mHeadViewShow.SetData(mChatBean, mDetail);
			// For example, shares 5 and amount 100 give "5个红包,共100花椒豆". The same text goes to the
			// first list row and to the pinned title.
			String text = String.valueOf(mDetail.shares)+"个红包,共"+String.valueOf(mDetail.amount)+"花椒豆";
			mListAdapter.SetHeadText(text);
			mTvHeadFirst.setText(text);
			SwitchPage(PAGE_DETAIL_PACKAGE); 
		}
		
	}
	public void RemoveEnd(){
		if(mListData.contains(mItemEnd)){
			mListData.remove(mItemEnd);
		}
	}
	/**
	 * The end row is created once and then reused. RemoveEnd matches rows with the default
	 * identity equals, so it finds this same instance.
	 */
	public void AddEnd(){
		if(mItemEnd==null){
			mItemEnd = new DialogItemData();
			mItemEnd.mType = DialogListAdapter.DIALOG_LIST_TYPE_END;
			
		}
		mListData.add(mItemEnd);
	}
	
	private void apply3DAnimation(){
		if(!mbRotating){
		    mbRotating = true;
			// The pivot is the button's centre. Width and height read as 0 if the button has not
			// been laid out yet.
			final float centerX =mBtnOpen.getWidth()/2.0f;
	        final float centerY = mBtnOpen.getHeight()/2.0f;
	        if(rotation==null){
	        // Built once with the first call's pivot and reused after that.
	        rotation = new Rotate3dAnimation(0, 360, centerX, centerY, 0, false);
	        }
	        rotation.setDuration(800);//设置动画的过渡时间
	        // -1 is Animation.INFINITE, so the button keeps spinning until its animation is
	        // cleared.
	        rotation.setRepeatCount(-1);//设置重复次数
	        mBtnOpen.startAnimation(rotation);
		}
	}
	
}
