/*
 * Screen where the user types an SMS code sent to a phone number and submits it to register, bind
 * that number, or send edited verified-identity details, chosen by the type extra. onCreate reads
 * the number and other extras, closes at once if there is no number, builds the views and starts a
 * 60-second resend countdown driven by a Handler. Button clicks call UserUtils, and results come
 * back as UserBean events on the main thread through EventBus. onEventMainThread switches on the
 * bean's type to hide the loading overlay, show toasts or dialogs, and close with RESULT_OK on
 * success.
 */
package com.bralefen.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.cloudcontrol.ControlManager;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.me.bean.VerifiedInfoBean;
import com.bralefen.network.HttpUtils;
import com.bralefen.plugin.R;
import com.bralefen.push.PushHelper;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.bind.BindDialogManager;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;

/**
 * 注册、绑定手机或修改实名认证信息时输入短信验证码的页面
 */
public class ValidateCodeActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Assigned in onCreate only after the mobile check passes; every network request on this
	 * screen goes through it.
	 */
	private UserUtils mUserUtils;
	/**
	 * type = 0,注册; type = 1,绑定; type = 2 修改实名认证信息
	 */
	private int type = 0;
	
	private View mLoadingView;
	private TopBarView mTopBarView;
	private Button mResendCodeBtn;
	private EditText mCodeEt;
	private Button mGotoBraleFenBtn;
	
	private TextView mMobileTv;
	/**
	 * Comes from the mobile extra, but is replaced by the verified-info bean's mobile when that
	 * bean is present; an empty value closes the screen.
	 */
	private String mMobile;
	/**
	 *  注册和绑定时使用，以MD5形式提交
	 */
	private String mPwd;
	
	/**
	 * Latest text of the code field, copied by the text watcher on every change and sent with each
	 * submit request.
	 */
	private String mCode;
	
	/**
	 * Seconds left before resend is allowed; decremented once per handler message and reset to 60
	 * by both startCountDownTimer and recoverSendSmsCodeBtn.
	 */
	private int mTimeNum = 60;
	/**
	 * Read by changeCodeBtnEnabled after each tick; set false when the countdown is cancelled and
	 * back to true on the next tick that still has time left.
	 */
	private boolean mTimerCounting = true;
	
	private TextView mAgreement1Tv;
	private TextView mAgreement2Tv;
	
	/**
	 * Only forwarded to the register request.
	 */
	private String avatar;
	private String nickname;
	
	/**
	 * type = 2时，存储认证信息的Bean
	 */
	private VerifiedInfoBean mVerifiedInfoBean;
	
	/**
	 * Created lazily when the first captcha arrives and kept, so later captchas refresh the same
	 * dialog and a successful code send can hide it.
	 */
	private ValidateDialogManager mValidateDialogManager;
	
	/**
	 * Matched in onActivityResult: an OK login result closes this screen with RESULT_OK, an OK
	 * invite-code result runs loginSucResult.
	 */
	private	static final	int		REQUEST_CODE_FOR_LOGIN = 101;
	private	static final	int		REQUEST_CODE_FOR_INVITE_CODE = 102;
	
	/**
	 * Keeps mCode in step with the field so the submit button is enabled only while the code is
	 * non-empty.
	 */
	private TextWatcher mCodeTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			mCode = s.toString();
			changeGotoBraleFenBtnEnable();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Each message is one second of countdown and schedules the next, so one chain of what-0
	 * messages runs until mTimeNum reaches 0. Example: start sets 60, the first tick after one
	 * second shows 59s, and the sixtieth tick reaches 0 and restores the plain resend button.
	 */
	private Handler mTimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			mTimeNum--;
			if (mTimeNum <= 0) {
				recoverSendSmsCodeBtn();
			} else{
				mResendCodeBtn.setText("重新发送(" + mTimeNum + "s)");
				mTimeHandler.sendEmptyMessageDelayed(0, 1000);
				mTimerCounting = true;
			}
			// Runs after both branches so the button's enabled state follows mTimerCounting after
			// every tick.
			changeCodeBtnEnabled();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onResume also registers, so the isRegistered check keeps the activity from being
		// registered twice.
		if (!EventBusManager.isRegistered(this)) {
			EventBusManager.register(this);
		}

		// Any exception while reading extras is swallowed; the empty-mobile check below then
		// decides whether the screen can continue.
		try {
			if (getIntent() != null) {
				mMobile = getIntent().getStringExtra("mobile");
				mPwd = getIntent().getStringExtra("password");
				type = getIntent().getIntExtra("type", 0);
				mVerifiedInfoBean = getIntent().getParcelableExtra("verifiedInfoBean");
				if (mVerifiedInfoBean != null) {
					mMobile = mVerifiedInfoBean.mobile;
				}
				this.avatar = getIntent().getStringExtra("avatar");
				this.nickname = getIntent().getStringExtra("nickname");
			}
		} catch (Exception e) {
		}
		// Runs before setContentView, so without a number the screen finishes with no views built
		// and no countdown started.
		if (TextUtils.isEmpty(mMobile)) {
			finish();
			return;
		}
		mUserUtils = UserUtils.getInstance();
		setContentView(R.layout.activity_validate_code_view);
		initView();

		// Countdown starts on entry, so the resend button stays disabled for the first 60 seconds.
		startCountDownTimer();
		// The answer arrives as a ControlDBInfo event handled by the first onEventMainThread
		// overload.
		ControlManager.getInstance().getConfig("invite_receive_switch");
	}

	private void initView() {
		mLoadingView = findViewById(R.id.loading_view);
		// Overlay stays hidden until a submit request shows it; each result branch that hides it
		// again is in onEventMainThread.
		hideLoadingView();
		mTopBarView = (TopBarView) findViewById(R.id.topbar_view);
		mTopBarView.mCenter.setText(getString(R.string.title_fill_sms_code_text));
		mTopBarView.mCenter.setVisibility(View.VISIBLE);
		mTopBarView.mLeft.setOnClickListener(this);
		
		mMobileTv = (TextView) findViewById(R.id.mobile_tv);
		mCodeEt = (EditText) findViewById(R.id.code_et);
		mCodeEt.addTextChangedListener(mCodeTextWatcher);
		
		mResendCodeBtn = (Button) findViewById(R.id.resend_code_btn);
		mResendCodeBtn.setOnClickListener(this);
		
		mGotoBraleFenBtn = (Button) findViewById(R.id.goto_bralefen_btn);
		mGotoBraleFenBtn.setOnClickListener(this);
		
		mAgreement1Tv = (TextView) findViewById(R.id.agreement1);
		mAgreement2Tv = (TextView) findViewById(R.id.agreement2);
		
		// Only types 0, 1 and 2 change the button text; type 2 also hides the second agreement
		// line and reuses the first for a customer-service message.
		if (type == 1) {
			mGotoBraleFenBtn.setText(getString(R.string.complete_bind_text));
		} else if (type == 0) {
			mGotoBraleFenBtn.setText(getString(R.string.goto_bralefen_text));
		} else if (type == 2){
			mGotoBraleFenBtn.setText(getString(R.string.complete_modify_vertify_text));
			mAgreement2Tv.setVisibility(View.GONE);
			mAgreement1Tv.setText(getString(R.string.kefu_modify_vertify_text));
		}
		
		mMobileTv.setText(mMobile);
	}
	
	private void changeCodeBtnEnabled() {
		if(mTimerCounting) {
			mResendCodeBtn.setEnabled(false);
		} else {
			mResendCodeBtn.setEnabled(true);
		}
	}
	
	/**
	 * TextUtils.isEmpty treats both null and "" as empty, so the button starts in whatever state
	 * the layout gives it until the first text change.
	 */
	private void changeGotoBraleFenBtnEnable() {
		if(!TextUtils.isEmpty(mCode)){
			mGotoBraleFenBtn.setEnabled(true);
		}else{
			mGotoBraleFenBtn.setEnabled(false);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();

		EventAgentWrapper.onEvent(this, "enter_validate_code_activity");
		if (!EventBusManager.isRegistered(this)) {
			EventBusManager.register(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so the handler does not keep updating the button after the activity
		// is destroyed.
		removeCountDownTimer();
		
		if (EventBusManager.isRegistered(this)) {
			EventBusManager.unregister(this);
		}
	}
	
	/**
	 * Stores the invite_receive_switch value in preferences; data.value is parsed with
	 * Integer.valueOf, so it is expected to hold a decimal integer.
	 */
	public void onEventMainThread(ControlDBInfo data) {
		if (isFinishing()) {
			return;
		}
		if (data != null) {
			String control = "";
			if (TextUtils.equals("invite_receive_switch", 
					data.key)) {
				control = "invite_receive_switch";
				PreferenceManager.setInt(control, Integer.valueOf(data.value));
			}
		}
	}
	
	/**
	 * Results are ignored while the activity is finishing; each branch below handles one request
	 * kind, and failures without a server message fall back to a local string.
	 */
	public void onEventMainThread(UserBean userBean) {
		if (isFinishing()) {
			return;
		}
		switch (userBean.type) {
		case UserState.LOGINGETCODE://获取验证码
			if (userBean.errno == 0) {
				ToastUtils.showToast(this, getString(R.string.sms_code_send_ok_text));
			} else {
				// A failed send ends the countdown early so the user can retry immediately.
				recoverSendSmsCodeBtn();
				ToastUtils.showToast(this,TextUtils.isEmpty(userBean.errmsg) ? 
						getString(R.string.sms_code_send_fail_text) : userBean.errmsg);
			}
			break;
		case UserState.BIND://绑定
			hideLoadingView();
			if (userBean.errno == 0) {
				ToastUtils.showToast(this, getString(R.string.mobile_bind_ok_text));
				Intent intent = new Intent();
				intent.putExtra("mobile", mMobile);
				// The caller receives the bound number in the result intent.
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// An empty error message is reported as a network problem.
				if (TextUtils.isEmpty(userBean.errmsg)) {
					ToastUtils.showToast(this, getString(R.string.network_disabled));
				} else {
					switch (userBean.errno) {
					// Errors 1115, 1116 and 1117 show the server message in a dialog instead of a
					// toast; the right button calls gotoLoginActivity.
					case 1115:
					case 1116:
					case 1117:
						final BindDialogManager bindDialogManager = new BindDialogManager(this);
						bindDialogManager.showDialog(BindDialogManager.BindType.BindFail, getString(R.string.mobile_bind_fail_text), userBean.errmsg, new BindDialogManager.ButtonClickListener() {
							@Override
							public void onClickLeftButton() {
								bindDialogManager.hideDialog();
							}
							
							@Override
							public void onClickRightButton() {
								gotoLoginActivity();
							}
						});
						break;
					default:
						ToastUtils.showToast(this, userBean.errmsg);
						break;
					}
				}
			}
			break;
		case UserState.GETCODENEW://获取手机验证码
			if (userBean.errno == 0) {
				ToastUtils.showToast(this, getString(R.string.sms_code_send_ok_text));
				if (mValidateDialogManager != null) {
					mValidateDialogManager.hideDialog();
				}
			} else if(userBean.errno == 1120) {
				if (!TextUtils.isEmpty(userBean.captcha)) {
					ToastUtils.showToast(this, userBean.errmsg);
				}
				// The captcha comes back as a CAPTCHA event, which opens or refreshes the captcha
				// dialog.
				getCaptcha();
			} else {
				recoverSendSmsCodeBtn();
				ToastUtils.showToast(this,TextUtils.isEmpty(userBean.errmsg) ? 
						getString(R.string.sms_code_send_fail_text) : userBean.errmsg);
			}
			break;
		case UserState.REGISTER://注册
			hideLoadingView();
			if (userBean.errno == 0) {
				// Registration success goes through checkInviteRule, which currently just calls
				// loginSucResult.
				checkInviteRule();
			} else if (userBean.errno == 1112) {
				// Error 1112 shows the server message in a dialog whose buttons both only close
				// it.
				final BindDialogManager bindDialogManager = new BindDialogManager(this);
				bindDialogManager.showDialog(BindDialogManager.BindType.RegisterFail, "",
						userBean.errmsg, new BindDialogManager.ButtonClickListener() {
					
					@Override
					public void onClickRightButton() {
						bindDialogManager.hideDialog();
					}
					
					@Override
					public void onClickLeftButton() {
						bindDialogManager.hideDialog();
					}
				});
			} else {
				ToastUtils.showToast(this, 
						TextUtils.isEmpty(userBean.errmsg) ? getString(R.string.register_fail_text) : userBean.errmsg);
			}
			
			break;
		case UserState.CAPTCHA://图形验证码
			if (userBean.errno == 0) {
				// A successful response with an empty captcha shows nothing.
				if (!TextUtils.isEmpty(userBean.captcha)) {
					showValidateDialog(userBean.captcha);
				}
			} else {
				ToastUtils.showToast(this, userBean.errmsg);
			}
			break;
		case UserState.MODIFYVERIFIEDINFO://修改实名认证信息
			hideLoadingView();
			if (userBean.errno == 0) {
				final BindDialogManager bindDialogManager = new BindDialogManager(this);
				bindDialogManager.showDialog(BindDialogManager.BindType.BindFail, "", "资料已收到，拼命审核中", new BindDialogManager.ButtonClickListener() {
					
					@Override
					public void onClickRightButton() {
					}
					
					@Override
					public void onClickLeftButton() {
						bindDialogManager.hideDialog();
					}
				});
				// The screen closes with RESULT_OK whenever the dialog is dismissed, by whatever
				// means; the right button itself does nothing.
				bindDialogManager.mBindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						setResult(RESULT_OK);
						finish();
					}
				});
				
			} else {
				ToastUtils.showToast(this, TextUtils.isEmpty(userBean.errmsg) ? 
						getString(R.string.modify_vertify_fail_text) : userBean.errmsg);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resend_code_btn:
			reSendCode();
			break;
		case R.id.goto_bralefen_btn:
			doNextAction();
			break;
		case R.id.top_bar_left_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * A type other than 0, 1 or 2 makes the submit button do nothing.
	 */
	private void doNextAction() {
		if (type == 1) {//绑定
			bind();
		} else if (type == 0) { //注册
			register();
		} else if (type == 2){
			modifyVerifiedInfo();
		}
	}
	
	//注册
	private void register() {
		if (!HttpUtils.isNetworkConnected(this)) {
			ToastUtils.showToast(this, getString(R.string.network_disabled));
		} else {
			showLoadingView();
			// The password is sent as its MD5 hash together with the typed SMS code; the response
			// is the REGISTER event.
			mUserUtils.register(mMobile,MD5Util.getMD5code(mPwd),mCode,nickname,avatar);
		}
	}
	
	private void getCaptcha() {
		mUserUtils.getCaptchaNew(mMobile);
	}
	
	/**
	 * Reuses one dialog: if it is already showing only the image is refreshed, otherwise it is
	 * shown with a listener. OK requests a registration SMS with the typed captcha, and tapping
	 * the image fetches a new captcha.
	 */
	private void showValidateDialog(String captcha) {
		if (mValidateDialogManager == null) {
			mValidateDialogManager = new ValidateDialogManager(this);
		}
		if (mValidateDialogManager.mValidateDialog != null && mValidateDialogManager.mValidateDialog.isShowing()) {
			mValidateDialogManager.refreshCaptcha(captcha); 
		} else {
			mValidateDialogManager.showDialog(captcha,new ValidateDialogManager.ButtonClickListener() {
				
				@Override
				public void onClickOKButton(String code) {
					// The response is a GETCODENEW event, which hides this dialog on success.
					mUserUtils.getMobileCodeNew(mMobile, "reg", code);
				}

				@Override
				public void onClickImgButton() {
					getCaptcha();
				}
			});
		}
	}

	private void gotoLoginActivity() {
	}
	
	//绑定
	private void bind() {
		if (!HttpUtils.isNetworkConnected(this)) {
			ToastUtils.showToast(this, getString(R.string.network_disabled));
		} else {
			showLoadingView();
			// Password is hashed the same way as in register; the response is the BIND event.
			mUserUtils.bind(mMobile,"mobile",mCode, MD5Util.getMD5code(mPwd));
		}
	}
	
	//修改实名认证信息
	private void modifyVerifiedInfo() {
		if (!HttpUtils.isNetworkConnected(this)) {
			ToastUtils.showToast(this, getString(R.string.network_disabled));
		} else if(mVerifiedInfoBean == null) {
			ToastUtils.showToast(this,"认证信息为空");
		}else{
			showLoadingView();
			mUserUtils.modifyVerifiedInfo(mVerifiedInfoBean.nickname,mVerifiedInfoBean.signature,
					mVerifiedInfoBean.realname,mVerifiedInfoBean.hide_realname,mVerifiedInfoBean.credentials,
					mVerifiedInfoBean.hide_credentials,mVerifiedInfoBean.mobile,mCode);
						
		}
	}
	
	/**
	 * Registration asks with an empty captcha through getMobileCodeNew, so the server may answer
	 * 1120 and trigger the captcha flow; binding and verification use getMobileCode with their own
	 * purpose string.
	 */
	private void reSendCode() {
		if (!HttpUtils.isNetworkConnected(this)) {
			ToastUtils.showToast(this, getString(R.string.network_disabled));
		} else {
			if (type == 0) {
				mUserUtils.getMobileCodeNew(mMobile, "reg", "");
			} else if (type == 1) {
				mUserUtils.getMobileCode(mMobile, "bind");
			} else if(type == 2){
				mUserUtils.getMobileCode(mMobile, "verify");
			}
			// The countdown restarts as soon as the request is sent; the failure branches in
			// onEventMainThread cancel it again.
			startCountDownTimer();
		}
	}

	/**
	 * Existing ticks are removed first so only one countdown chain runs; the button is disabled
	 * directly because mTimerCounting may still be false from an earlier cancel until the first
	 * tick.
	 */
	private void startCountDownTimer() {
		mTimeNum = 60;
		mTimeHandler.removeMessages(0);
		mResendCodeBtn.setEnabled(false);
		mResendCodeBtn.setText("重新发送(" + mTimeNum + "s)");
		mTimeHandler.sendEmptyMessageDelayed(0, 1000);
	}
	/**
	 * Ends the countdown early and re-enables resend; called when a code request fails and when
	 * the countdown reaches zero.
	 */
	private void recoverSendSmsCodeBtn() {
		mTimeHandler.removeMessages(0);
		mTimerCounting = false;
		mTimeNum = 60;
		mResendCodeBtn.setText("重新发送");
		mResendCodeBtn.setEnabled(true);
	}
	
	private void removeCountDownTimer() {
		mTimeHandler.removeMessages(0);
	}
	
	private void showLoadingView() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideLoadingView() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
	}
	
	//花椒用户协议页面跳转
	public void onClickAgreenListener(View view){
		// Opens the user agreement screen.
		Intent intent = new Intent(this, ActivityUserAgreement.class);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_FOR_LOGIN) {
				setResult(RESULT_OK);
				finish();
			} else if (requestCode == REQUEST_CODE_FOR_INVITE_CODE) {
				loginSucResult();
			}
		}
	}
	
	/**
	 * finish only schedules the close, so the black-list refresh and push setup still run after
	 * it.
	 */
	private void loginSucResult() {
		setResult(RESULT_OK);
		finish();

		BlackManager.getInstance().updateDatabaseBlackList();
		PushHelper.getInstance().init();
	}
	
	private void checkInviteRule() {
		loginSucResult();
	}
}
