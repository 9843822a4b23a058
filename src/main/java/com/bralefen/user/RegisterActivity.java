/*
 * Collects a mobile number and password either to register (type 0) or to bind a phone (type 1),
 * then asks UserUtils for an SMS code. The type, avatar and nickname come from the launching
 * intent. Replies arrive later as UserBean events on the main thread, told apart by UserState
 * codes. A successful SMS request opens ValidateCodeActivity with every collected field. A
 * registration request that is refused for want of a picture captcha loops through getCaptcha, the
 * captcha dialog and a retried SMS request. When the validate screen returns RESULT_OK, this
 * activity hands the mobile number, if any, back to its own caller and finishes.
 */
package com.bralefen.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.plugin.R;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ValidateUtils;
import com.bralefen.views.TopBarView;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	/**
	 * Ties ValidateCodeActivity's result back to onActivityResult.
	 */
	private static final int REQUEST_CODE_FOR_FORGET_VALIDATE = 101;
	
	private View mLoadingView;
	private TopBarView mTopBarView;
	private EditText mMobileEt;
	private EditText mPwdEt;
	private TextView mPwdSafeyTv;
	private ImageView mPwdVisibleIv;
	private Button mNextBtn;
	private ValidateDialogManager mValidateDialogManager;
	/**
	 * Cached copies of the two fields' text, kept current by the watchers. They are null until the
	 * user types, and doNextAction and the outgoing intent read them.
	 */
	private String mMobile;
	private String mPwd;
	
	private UserUtils mUserUtils;
	/**
	 * Any value other than 1 follows the registration path.
	 */
	private int type = 0; // 0:注册  1:绑定手机
	private String avatar;
	private String nickname;
	private TextView mTitleTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!EventBusManager.isRegistered(this)){
			EventBusManager.register(this);
		}
		
		// Any exception while reading the extras is swallowed, which leaves type at 0 and avatar
		// and nickname null.
		try {
			if(getIntent()!=null){
				type = getIntent().getIntExtra("type", 0);
				avatar = getIntent().getStringExtra("avatar");
				nickname =getIntent().getStringExtra("nickname");
			}
		} catch (Exception e) {
		}
		
		mUserUtils = UserUtils.getInstance();
		// The layout must be set before initView, because initView looks up every view from it.
		setContentView(R.layout.activity_register_view);
		initView();
	}

	private void initView(){
		mLoadingView = findViewById(R.id.loading_view);
		// The loading overlay starts hidden and is shown only while a request from doNextAction is
		// pending.
		hideLoadingView();
		
		mTopBarView = (TopBarView)findViewById(R.id.topbar_view);
		mTopBarView.mCenter.setVisibility(View.VISIBLE);
		mTopBarView.mLeft.setOnClickListener(this);
		// Title, and below it the agreement row, depend on type, so type must be read before
		// initView runs.
		if(type == 1){
			mTopBarView.mCenter.setText(getString(R.string.title_bind_mobile_text));
		} else {
			mTopBarView.mCenter.setText(getString(R.string.title_register_text));
		}

		mMobileEt = (EditText)findViewById(R.id.mobile_et);
		mPwdEt = (EditText)findViewById(R.id.pwd_et);
		mMobileEt.addTextChangedListener(mMobileTextWatcher);
		mPwdEt.addTextChangedListener(mPwdTextWatcher);
		
		mPwdSafeyTv = (TextView)findViewById(R.id.pwd_safey_tv);
		mPwdVisibleIv = (ImageView)findViewById(R.id.pwd_visible_iv);
		mNextBtn = (Button)findViewById(R.id.next_btn);
		
		mPwdVisibleIv.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		if(type == 1){//绑定手机,不需要填写协议
			findViewById(R.id.agreement).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each edit overwrites the cached string and re-checks the Next button.
	 */
	private TextWatcher mMobileTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mMobile = s.toString();
			changeNextBtnEnabled();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}

	};
	
	private TextWatcher mPwdTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mPwd = s.toString();
			changeNextBtnEnabled();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}

	};
	
	/**
	 * Next is enabled only when both cached strings are non-empty. The layout's own enabled state
	 * holds until the first edit triggers this check.
	 */
	private void changeNextBtnEnabled(){
		if (TextUtils.isEmpty(mMobile) || TextUtils.isEmpty(mPwd)) {
			mNextBtn.setEnabled(false);
		} else {
			mNextBtn.setEnabled(true);
		}
	}
	
	public void onClickAgreenListener(View v){//用户协议界面
		Intent intent = new Intent(RegisterActivity.this, ActivityUserAgreement.class);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The subscription is added again here because onStop removes it, so events reach the
		// activity only while it is between onResume and onStop.
		if (!EventBusManager.isRegistered(this)){
			EventBusManager.register(this);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (EventBusManager.isRegistered(this)){
			EventBusManager.unregister(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Events that arrive while the activity is finishing are dropped. Types not listed fall to
	 * default and are ignored.
	 */
	public void onEventMainThread(UserBean userBean) {
		if (isFinishing()) {
			return;
		}
		switch (userBean.type) {
		case UserState.LOGINGETCODE: //获取绑定短信验证码返回
			hideLoadingView();
			// On this branch a successful reply goes straight to the validate screen. Any error
			// shows the server's message.
			if (userBean.errno==0) {
				ToastUtils.showToast(this, getString(R.string.sms_code_send_ok_text));
				gotoValidateCodeActivity();
			} else {
				ToastUtils.showToast(this, userBean.errmsg);
			}
			break;
		case UserState.CAPTCHA: //获取图形验证码返回
		    hideLoadingView();
			if (userBean.errno==0) {
				// A successful reply with an empty captcha shows nothing.
				if (!TextUtils.isEmpty(userBean.captcha)) {
					showValidateDialog(userBean.captcha);
				}
			} else {
				ToastUtils.showToast(this, userBean.errmsg);
			}
			break;
		case UserState.GETCODENEW: //获取短信验证码返回
			hideLoadingView();
			if (userBean.errno==0) {
				ToastUtils.showToast(this, getString(R.string.sms_code_send_ok_text));
				// The dialog exists only if a captcha was requested earlier, hence the null check
				// before closing it.
				if (mValidateDialogManager != null) {
					mValidateDialogManager.hideDialog();
				}
				gotoValidateCodeActivity();
			} else if (userBean.errno == 1120) { //需要图形验证码
				if (!TextUtils.isEmpty(userBean.captcha)) {
					ToastUtils.showToast(this, userBean.errmsg);
				}
				getCaptcha();
			} else {
				ToastUtils.showToast(this, userBean.errmsg);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_visible_iv:
			changePwdVisible();
			break;
		case R.id.next_btn:
			doNextAction();
			break;
		case R.id.top_bar_left_btn:
		    onBackPressed();
		    break;
		default:
			break;
		}
	}

	private void changePwdVisible(){
		// Toggles by comparing the exact input type: anything other than visible-password switches
		// to visible. Example: a field set to TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_PASSWORD
		// differs, so the first tap reveals the text and shows eye_off.
		if (mPwdEt.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
			mPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			mPwdVisibleIv.setImageResource(R.drawable.eye_off);
		} else {
			mPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mPwdVisibleIv.setImageResource(R.drawable.eye_on);
		}
	}
	
	/**
	 * The checks run in order: network, mobile format, password length, then password strength.
	 * The first failure reports itself and stops. Only a fully valid form shows the loading view
	 * and sends a request. A weak password shows the inline hint rather than a toast.
	 */
	private void doNextAction(){
		if (HttpUtils.isNetworkConnected(this)) {
			if (ValidateUtils.isMobile(mMobile)) {
				if (ValidateUtils.checkPasswordLength(mPwd)) {
					if (ValidateUtils.checkPasswordSafety(mPwd)) {
						mPwdSafeyTv.setVisibility(View.GONE);
						showLoadingView();
						if(type == 1){
							mUserUtils.getMobileCode(mMobile, "bind");
						} else {
							// An empty captcha is sent first. If the server demands one, the
							// GETCODENEW handler starts the captcha loop.
							mUserUtils.getMobileCodeNew(mMobile, "reg", ""); //此处不带图形验证码
						}
					} else {
						mPwdSafeyTv.setVisibility(View.VISIBLE);
					}
				} else {
					ToastUtils.showToast(this, getString(R.string.pwd_pattern_error_text));
				}
			} else {
				ToastUtils.showToast(this, getString(R.string.mobile_num_pattern_error_text));
			}
		} else {
			ToastUtils.showToast(this, getString(R.string.network_disabled));
		}
	}
	
	private void getCaptcha() { //获取验证码
		mUserUtils.getCaptchaNew(mMobile);
	}
	
	private void showValidateDialog(String captcha){ //显示验证码
		// One dialog manager is created lazily and reused for every captcha round.
		if(mValidateDialogManager == null){
			mValidateDialogManager = new ValidateDialogManager(this);
		}
		// If the dialog is already on screen, only its image is swapped, which keeps the callbacks
		// and the typed input. Otherwise the dialog is shown with new callbacks.
		if ((mValidateDialogManager.mValidateDialog != null) && (mValidateDialogManager.mValidateDialog.isShowing())) {
			mValidateDialogManager.refreshCaptcha(captcha);
		} else {
			mValidateDialogManager.showDialog(captcha, new ValidateDialogManager.ButtonClickListener() {
				
				@Override
				public void onClickOKButton(String code) {
					// Retries the registration SMS request with the code the user typed. The reply
					// comes back as GETCODENEW.
					mUserUtils.getMobileCodeNew(mMobile, "reg", code); //已经获取图形验证码
				}
				
				@Override
				public void onClickImgButton() {
					getCaptcha(); //刷新验证码
				}
			});
		}
	}

	/**
	 * Forwards the cached mobile number, password, type, nickname and avatar. The outcome returns
	 * through REQUEST_CODE_FOR_FORGET_VALIDATE.
	 */
	private void gotoValidateCodeActivity(){
		Intent intent = new Intent(this, ValidateCodeActivity.class);
		intent.putExtra("mobile", mMobile);
		intent.putExtra("password", mPwd);
		intent.putExtra("type", type);
		intent.putExtra("nickname", nickname);
		intent.putExtra("avatar", avatar);
		startActivityForResult(intent, REQUEST_CODE_FOR_FORGET_VALIDATE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the validate screen closes this one. Any other result
		// leaves the form open for editing.
		if (requestCode == REQUEST_CODE_FOR_FORGET_VALIDATE && resultCode == RESULT_OK){
			// The mobile extra is passed upward when present. Otherwise RESULT_OK is set with no
			// data.
			if(data != null && data.hasExtra("mobile")){
				String mMobileNum = data.getStringExtra("mobile");
				Intent intent = new Intent();
				intent.putExtra("mobile", mMobileNum);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	private void showLoadingView() {
		// Null-checked because findViewById may return null if the layout lacks the view.
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideLoadingView() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
	}
	
}
