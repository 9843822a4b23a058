/*
 * Shows a cancelable loading dialog on a dark background over an activity, with optional text, by
 * wrapping a CustomDialog built with the loading layout. Each show first dismisses any dialog this
 * object already holds and then builds a new one, so at most one is on screen from each instance.
 */
package com.bralefen.dialog;

import android.app.Activity;

import com.bralefen.plugin.R;

public class BlackProgressDialog {
	private CustomDialog progressDialog = null;
	private Activity activity = null;

	public BlackProgressDialog(Activity activity) {
		this.activity = activity;
	}

	public void showProgressBar() {
		hideProgressBar();
		progressDialog = new CustomDialog(activity, R.style.CustomDialog,
				R.layout.black_bg_loading_view);
		progressDialog.show();
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
	}

	public void hideProgressBar() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void showProgressBar(String text) {
		hideProgressBar();
		progressDialog = new CustomDialog(activity, R.style.CustomDialog,
				R.layout.black_bg_loading_view);
		// The text is set before show because the text view does not exist until onCreate;
		// CustomDialog keeps the string and InitViews applies it to the loading text view.
		progressDialog.setContent(text);
		progressDialog.show();
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
	}

}
