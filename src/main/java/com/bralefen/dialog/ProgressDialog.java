/*
 * Shows a loading CustomDialog with a fixed loading string over an activity, dismissing any
 * visible one first. SetModeDispear chooses whether outside touches close it and registers a
 * callback that runs on every dismissal, whether from hideProgressBar, a back press or an outside
 * touch.
 */
package com.bralefen.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.bralefen.plugin.R;

public class ProgressDialog {
	private CustomDialog progressDialog = null;
	private Activity activity = null;
	public ProgressDialog(Activity activity) {
		this.activity = activity;
	}
	public void showProgressBar() {
		hideProgressBar();
		CreateDialog();
	}
	public boolean isShowing(){
		return progressDialog!=null && progressDialog.isShowing();
	}
	public void hideProgressBar() {
		if( progressDialog != null && progressDialog.isShowing() ){
			progressDialog.dismiss();
		}
	}
	
	public interface Progressdialoglistener{
		public void onDialogDispear();
	}
	
	private Progressdialoglistener mListener;
	boolean bTouchDispear = true;
	/**
	 * Only dialogs created after this call pick up the outside-touch flag, since CreateDialog
	 * reads it when building the dialog.
	 */
	public void SetModeDispear(boolean bclickdispear,Progressdialoglistener listener ){
		bTouchDispear = bclickdispear;
		mListener = listener;
	}
	
	private void CreateDialog(){
		progressDialog = new CustomDialog(activity, R.style.CustomDialog,
				R.layout.progress_view);
		progressDialog.show();

		// The lookup has to come after show, because show triggers onCreate, which inflates the
		// layout that holds this view.
		TextView tv = (TextView)progressDialog.findViewById(R.id.dlg_text_info);
 		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(bTouchDispear);
		tv.setText(R.string.text_loading_later);
		
		
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {				
			@Override
			public void onDismiss(DialogInterface dialog) {				
				if( mListener != null )
					mListener.onDialogDispear();
			}
		});
	}
}
