/*
 * A dialog whose layout resource is chosen by the caller, with its optional views (ok, cancel,
 * close area, title, loading text) wired only when that layout contains them. A title or content
 * set before the dialog is first shown is kept in a field and applied in onCreate, while later
 * calls update the views directly. Clicks on ok, cancel or close notify the DismissListener and
 * then dismiss, and each call to dismiss also calls Trigger(null).
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralefen.plugin.R;

public class CustomDialog extends Dialog implements android.view.View.OnClickListener {

	public interface DismissListener
	{
		public void onCLickOk();
		public void onClickCancel();
		/**
		 * Called with null from dismiss, so when a button closes the dialog it arrives after
		 * onCLickOk or onClickCancel.
		 */
		public void Trigger(Object object);
	}
	private DismissListener m_ls = null;
	public void SetDismissListener( DismissListener ls ){
		m_ls = ls;
	}
	public CustomDialog(Context context) {
		super(context);
		this.context = context;
	}
	public CustomDialog(Context context,int nResLayout) {
		super(context);
		this.context = context;
		layoutRes = nResLayout;
	}
	public CustomDialog(Context context, int theme,int nResLayout) {
		super(context, theme);
		this.context = context;
		layoutRes = nResLayout;
	}
	Context context = null;
	public TextView  mBtn_Ok = null;
	public TextView  mBtn_Cancel= null;
	TextView mTitle = null;
	TextView mContent = null;
	View 	 mLayoutViewClose = null;
	Button m_btnView = null;
	int layoutRes;
	String m_strBtnText;
	public void InitViews()
	{
		mBtn_Ok = (TextView) findViewById(R.id.dlg_ok);
		mBtn_Cancel = (TextView)findViewById(R.id.dlg_cancle);
		mTitle = (TextView)findViewById(R.id.dlg_title0);
		mContent = (TextView)findViewById(R.id.black_loading_text);
		// A lookup returns null when the layout lacks that id, so every use of these views is
		// guarded, and empty or null text leaves the layout's own text in place.
		if(!TextUtils.isEmpty(title)&&mTitle!=null){
			mTitle.setText(title);
		}
		if(!TextUtils.isEmpty(content)&&mContent!=null){
			mContent.setText(content);
		}
		if( mBtn_Ok != null )
		mBtn_Ok.setOnClickListener(this);
		if( mBtn_Cancel != null )
		mBtn_Cancel.setOnClickListener(this);
		mLayoutViewClose = findViewById(R.id.layout_close);
		if( mLayoutViewClose != null )
		mLayoutViewClose.setOnClickListener(this);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// InitViews must run after setContentView, because findViewById only finds views in the
		// inflated layout.
		setContentView(layoutRes);
		InitViews();
	}
	private String title;
	public void setTitle(String title) {
		this.title = title;
		if(mTitle!=null){
			mTitle.setText(title);
		}
	}
	private String content;
	public void setNoBack(){
	}
	public void setContent(String content) {
		this.content = content;
		if(mContent!=null){
			mContent.setText(content);
		}
	}
    @Override
    public void dismiss() {
    	// This covers the button paths in onClick too, so the listener hears a button callback
    	// first and then Trigger.
    	if(m_ls != null)
    		m_ls.Trigger(null);
    	super.dismiss();
    }
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dlg_ok:
		{
			if(m_ls != null)
				m_ls.onCLickOk();
			dismiss();
		}break;
		case R.id.dlg_cancle:
		// The close area is handled exactly like cancel.
		case R.id.layout_close:
		{
			if(m_ls != null)
				m_ls.onClickCancel();
			dismiss();
		}break;
		default:
			break;
		}
	}

}
