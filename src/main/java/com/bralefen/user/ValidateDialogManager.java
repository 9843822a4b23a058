/*
 * Builds and shows a full-width dialog that displays an image captcha, collects the user's answer
 * and forwards button taps to a ButtonClickListener owned by the caller. showDialog builds a fresh
 * Dialog each time and must run before refreshCaptcha, because the image view is only found there.
 * The OK button is enabled only while the input holds a non-blank value, and the soft keyboard is
 * requested once the dialog is visible.
 */
package com.bralefen.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bralefen.plugin.R;
import com.bralefen.utils.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ValidateDialogManager {
	/**
	 * Public so callers can test isShowing() to decide between refreshing and opening a new
	 * dialog.
	 */
	public Dialog mValidateDialog;
	private ImageView mCodeIv;
	private EditText mCodeEdit;
	private Button mRightBtn;
	/**
	 * Latest text of the captcha field, passed unchanged to onClickOKButton.
	 */
	private String mCode;
	private Context mContext;
	
	public ButtonClickListener mButtonClickListener;
	
	private TextWatcher codeWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			mCode = s.toString();
			changeOkBtnEnabled();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	public ValidateDialogManager(Context context) {
		mContext = context;
	}
	
	/**
	 * Stores the listener before building views so taps are routed to it; earlier dialogs are not
	 * dismissed here.
	 */
	public void showDialog(String imgUrl,ButtonClickListener buttonClickListener) {
		mButtonClickListener = buttonClickListener;
		mValidateDialog = new Dialog(mContext, R.style.MMTheme_DataSheet);
		View diaoView = LayoutInflater.from(mContext).inflate(R.layout.dialog_validate_code_view, null);
		initDialogView(imgUrl,diaoView);
		mValidateDialog.setCanceledOnTouchOutside(true);
		mValidateDialog.setContentView(diaoView);
		Window dialogWindow = mValidateDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Widens the window to the value from DisplayUtils.getWidth().
        lp.width = DisplayUtils.getWidth();
        dialogWindow.setAttributes(lp);
        
        mValidateDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				// Showing the keyboard waits for onShow because the input field must be attached
				// to a visible window.
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.showSoftInput(mCodeEdit,InputMethodManager.SHOW_IMPLICIT);
			}
		});
       
        mValidateDialog.show();
	}
	
	/**
	 * Swaps only the image; blank values leave the current picture in place.
	 */
	public void refreshCaptcha(String captcha) {
		if (!TextUtils.isEmpty(captcha)) {
			ImageLoader.getInstance().displayImage(captcha, mCodeIv);
		}
	}
	
	private void initDialogView(String imgUrl,View diaoView) {
		// The root layout shares the click listener, which takes no action for its id.
		diaoView.findViewById(R.id.root_layout).setOnClickListener(onClickListener);
		
		mRightBtn = (Button) diaoView.findViewById(R.id.right_btn);
		mRightBtn.setOnClickListener(onClickListener);
		
		mCodeIv = (ImageView) diaoView.findViewById(R.id.code_iv);
		if (!TextUtils.isEmpty(imgUrl)) {
			ImageLoader.getInstance().displayImage(imgUrl, mCodeIv);
		}
		mCodeIv.setOnClickListener(onClickListener);
		mCodeEdit = (EditText) diaoView.findViewById(R.id.code_et);
		// The watcher is added after mRightBtn is looked up, so changeOkBtnEnabled always has the
		// button to update.
		mCodeEdit.addTextChangedListener(codeWatcher);
		
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.right_btn:
				if (mButtonClickListener != null) {
					mButtonClickListener.onClickOKButton(mCode);
				}
				break;
			case R.id.code_iv:
				if (mButtonClickListener != null) {
					mButtonClickListener.onClickImgButton();
				}
				break;

			default:
				break;
			}
		}
	};
	
	private void changeOkBtnEnabled() {
		// The trim check keeps whitespace-only input such as "   " from enabling the button.
		if (TextUtils.isEmpty(mCode) || TextUtils.isEmpty(mCode.trim())) {
			mRightBtn.setEnabled(false);
		} else {
			mRightBtn.setEnabled(true);
		}
	}
	
	/**
	 * Does nothing if the dialog was never shown or is already closed.
	 */
	public void hideDialog() {
		if (mValidateDialog != null && mValidateDialog.isShowing()) {
			mValidateDialog.dismiss();
		}
	}
	
	public interface ButtonClickListener {
		public void onClickImgButton();
		public void onClickOKButton(String code);
	}
}
