/*
 * Shows a full-width profile card for the signed-in user and fills it from a server lookup.
 * showDialog inflates the layout and creates the Dialog on first use, then toggles it open or
 * shut. While no profile has been loaded, it puts placeholders in the views and starts
 * getMyselfInfo. That request's success callback writes the avatar, name, gender icon, signature,
 * location, level and follow and fan counts into the bound views. auchorBean is the state they
 * share: once it holds a result, later showDialog calls keep the filled views and skip the reload.
 */
package com.bralefen.dialog.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.http.adapter.HttpCallBack;
import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.Http;
import com.bralefen.personal.PersonalActivity;
import com.bralefen.plugin.R;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.views.GoldBorderRoundedImageView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.UserLevelView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class DialogUserProfileMySelfManager implements View.OnClickListener {
	
	/**
	 * Created once by showDialog and reused for every later toggle.
	 */
	private Dialog mDialog = null;
	private Context mContext = null;
    /**
     * Inflated once by initView, and null until then; every setter dereferences views bound from
     * it, so initView must run first.
     */
    private View layout;
	private GoldBorderRoundedImageView mHeaderImageView;
	private TextView mHeaderUserNameTextView;
	private TextView mSigntureTv;
	private TextView mLocationTv;
	private View mLocationLayout;
	private TextView mFocusNumTv;
	private TextView mFansTv;
	private View mGuardView;
	private RoundedImageView mGuardImg;
	private AuchorBean mGuardBean;
	private TextView mUidTv;
	private ImageView mSexImg;
	private UserLevelView mUserLevelView;
	
	private Http mHttp;

	/**
	 * Stays null until a fetch returns a non-null result; while null, each showDialog resets the
	 * views and fetches again.
	 */
	private AuchorBean auchorBean = null;
	
	private boolean isAuchor = false;


	public DialogUserProfileMySelfManager(Context context, boolean isAnchor) {
		mContext = context;
		isAuchor = isAnchor;
	}

	/**
	 * Binds each view field from the inflated layout and registers this as their click listener.
	 */
	private void initView (){
		layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_header_myself_profile, null);
		mHeaderImageView = (GoldBorderRoundedImageView) layout.findViewById(R.id.user_head_iv);
		mHeaderUserNameTextView = (TextView) layout.findViewById(R.id.username_tv);
		mSigntureTv =(TextView) layout.findViewById(R.id.signature_tv);
		mLocationTv =(TextView) layout.findViewById(R.id.host_location_tv);
		mFocusNumTv = (TextView) layout.findViewById(R.id.tv_focus_num);
		mFansTv =(TextView) layout.findViewById(R.id.fans_num_tv);
		mUserLevelView = (UserLevelView)layout.findViewById(R.id.user_level_view);
		mLocationLayout = layout.findViewById(R.id.layout_location);
		mGuardView = layout.findViewById(R.id.layout_guard);
		mGuardImg = (RoundedImageView) layout.findViewById(R.id.img_header_guard);	
		mUidTv = (TextView) layout.findViewById(R.id.tv_user_id);
		mSexImg = (ImageView) layout.findViewById(R.id.img_sex);
		// Only the root layout has a case in onClick, so a tap there closes the card; taps on the
		// avatar, guard row, id or name reach the default branch and do nothing.
		layout.findViewById(R.id.root_layout).setOnClickListener(this);
		mHeaderImageView.setOnClickListener(this);
		mGuardView.setOnClickListener(this);
		mUidTv.setOnClickListener(this);
		mHeaderUserNameTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.root_layout:
				hiddenDialog();
				break;
			default:
				break;
		}
	}
	
	public void showDialog(){
		if (layout == null) {
			initView();
		}
		if (mDialog == null) {
			mDialog = new Dialog(mContext,R.style.UserMiniDialog);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setContentView(layout);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setContentView(layout);
	
	        // Stretches the dialog window to the full screen width, read from the application
	        // context's display metrics.
	        Window dialogWindow = mDialog.getWindow();
	        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	        DisplayMetrics d = mContext.getApplicationContext().getResources().getDisplayMetrics(); 
	        lp.width = d.widthPixels;
	        dialogWindow.setAttributes(lp);
		}
		// The same call both opens and closes the card, so calling it twice in a row hides it
		// again.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		} else {
			mDialog.show();
		}
		
		if (auchorBean == null) {
			// -1 tells setLevelText to leave the level view as it is until real data arrives.
			setLevelText(-1, false);
			setSigntureText("");
			// The loading text differs from the unknown marker, so setLocation keeps the location
			// row visible while the fetch runs.
			setLocation("位置获取中");
			setFocusText(0);
			setFanText(0);
			getMyselfInfo();
			setGuardView(null);
			mSexImg.setVisibility(View.GONE);
		}
		// Runs on every call, even one that just closed the card, and shows the id from UserUtils
		// until the fetched uid replaces it.
		mUidTv.setText("花椒号：" + UserUtils.getUserId());
		
	}
	
	public void hiddenDialog(){
		if(mDialog!=null){
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}
	
	/**
	 * 进入个人主页界面
	 */
    private void openPersonalActivity(String uid) {
		if(isContextFinished()) {
			return;
		}

        // The outer Intent copies the inner one, so the target is PersonalActivity with only the
        // user_bean extra added.
        final Intent intent = new Intent(new Intent(mContext,PersonalActivity.class));
        AuchorBean userBean = new AuchorBean();
        // Only uid is filled in the bean passed to the profile screen.
        userBean.uid = uid;
        intent.putExtra("user_bean", userBean);
		mContext.startActivity(intent);
	}
	
    /**
     * Requests the current user's profile asynchronously, then calls getGuardList right away
     * without waiting for that response.
     */
    private void getMyselfInfo() {
		UserUtils.getInstance().getUser(UserUtils.getUserId(),
				new HttpCallBack<AuchorBean>(AuchorBean.class) {
				@Override
				public void onSuccess(ResponseInfo<AuchorBean> responseInfo) {
						// The response can arrive after the Activity started finishing; in that
						// case it returns before touching any view.
						if(isContextFinished()) {
							return;
						}
						
						auchorBean = responseInfo.result;
						if (auchorBean != null) {
							// Gender is compared case-insensitively, so "f" and "F" both show the
							// female icon; any other value, including null, hides the icon.
							if ("F".equalsIgnoreCase(auchorBean.gender)) {
								mSexImg.setVisibility(View.VISIBLE);
								mSexImg.setImageResource(R.drawable.ic_sex_female);
							} else if ("M".equalsIgnoreCase(auchorBean.gender)) {
								mSexImg.setVisibility(View.VISIBLE);
								mSexImg.setImageResource(R.drawable.ic_sex_male);
							} else {
								mSexImg.setVisibility(View.GONE);
							}
							//设置头像
							ImageLoader.getInstance().displayImage(auchorBean.avatar_l,
									mHeaderImageView,BitmapUtils.getHeaderImageOptions());
							//设置昵称
							mHeaderUserNameTextView.setText(auchorBean.getVerifiedName());
							//设置认证信息
							setSigntureText(auchorBean.getVerifiedDes());
							mHeaderImageView.setVerified(auchorBean.getVerifiedType(),auchorBean.level);

							//设置ID
							mUidTv.setText(TextUtils.isEmpty(auchorBean.uid) ? "" : ("花椒号：" + auchorBean.uid));
							//设置位置
							if (!TextUtils.isEmpty(auchorBean.location)) {
								setLocation(auchorBean.location);
							} else {
								setLocation("未知");
							}
							setLevelText(auchorBean.level,auchorBean.isOfficial());
							//关注和粉丝数
							setFocusText(auchorBean.followings);
							setFanText(auchorBean.followers);
						}
						
				}
				
				// Failure leaves the placeholders and a null auchorBean, so the next showDialog
				// retries.
				@Override
				public void onFailure(HttpException error, String msg, int errno) {
					
				}
			});
		
		
		getGuardList();
	}
    
    /**
     * Fills request parameters from the current user id. A non-numeric id makes parseInt throw,
     * and the catch leaves only offset in the map.
     */
    private void getGuardList() {
    	HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			params.put("offset", 0);
			params.put("feed_uid", Integer.parseInt(UserUtils.getUserId()));
			params.put("uid", Integer.parseInt(UserUtils.getUserId()));
		} catch (Exception e) {

			e.printStackTrace();

		}
		
		if (mHttp == null) {
			mHttp = new Http();
		}
    }
    
	/**
	 * null hides the guard row; otherwise the row is shown with the guard's avatar loaded into it.
	 */
	private void setGuardView(AuchorBean guardBean) {
		mGuardBean = guardBean;
		if (mGuardBean == null) {
			mGuardView.setVisibility(View.GONE);
		} else {
			mGuardView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mGuardBean.avatar,
					mGuardImg, BitmapUtils.getHeaderImageOptions());
		}
	}

	
    /**
     * 设置签名
     */
    private void setSigntureText(String signtrue) {
		// An empty signature falls back to the one stored in preferences.
		if (TextUtils.isEmpty(signtrue)) {
			mSigntureTv.setText(PreferenceManager.getMiniCardSignature());
		} else {
			mSigntureTv.setText(signtrue);
		}
    }
    /**
     * 设置等级和官方认证信息
     * @param level
     * @param isOfficial
     */
    private void setLevelText(int level,boolean isOfficial){
		// -1 never changes visibility, so the level view keeps whatever state the layout or an
		// earlier call gave it.
		if(level!=-1){
			mUserLevelView.setVisibility(View.VISIBLE);
			mUserLevelView.setLevel(level,isOfficial);
		}
	}
    /**
     * 设置位置信息
     */
	private void setLocation(String location){
		mLocationTv.setText(location);
		// Only an exact match with the unknown marker hides the row; any other text, including the
		// loading text, shows it.
		if (TextUtils.equals(location, "未知")) {
			mLocationLayout.setVisibility(View.GONE);
		} else {
			mLocationLayout.setVisibility(View.VISIBLE);

		}
	}
	/**
	 * 设置关注的文案
	 * @param  followNum
	 */
	private void setFocusText(int followNum){
		// The count is formatted into a string resource and parsed as HTML, so markup in that
		// resource is applied to the TextView.
		mFocusNumTv.setText(Html.fromHtml(mContext.getResources().getString(R.string.user_profile_focus_num,String.valueOf(followNum))));
	}
	
	/**
	 * 设置粉丝文案
	 * @param fansNum
	 */
	private void setFanText(int fansNum){
		mFansTv.setText(Html.fromHtml(mContext.getResources().getString(R.string.user_profile_fans_num,String.valueOf(fansNum))));
	}
	
    private boolean isContextFinished () {
    	// The cast requires mContext to be an Activity; a null context counts as finished.
    	if(mContext == null || ((Activity) mContext).isFinishing()) {
    		return true;
    	}
		return false;
    }
}
