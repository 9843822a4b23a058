/*
 * Shows an income number beside a money-name label in a horizontal row; tapping the row opens a
 * popup with stored text near the view. The popup and its TextView are built on the first tap, so
 * popup text is kept in mContentStr and applied when the popup is shown. clear dismisses the popup
 * and resets both the text and the number.
 */
package com.bralefen.detail.Comment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManager;
import com.bralefen.plugin.R;
import com.bralefen.utils.DisplayUtils;

public class IncomeView extends LinearLayout  implements View.OnClickListener{

	private TextView m_IncomNum;
	private TextView  m_PopText;
	private TextView mBralefenTips;
	private ImageView mHujiaoImg;
	private Context mContext;
	private String mContentStr;
	private PopupWindow  mPopupWindow;

	public IncomeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public IncomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IncomeView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * All three constructors call this, so every instance inflates the same layout into itself and
	 * listens for its own clicks.
	 */
	private void init(Context context) {
		mContext=context;
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setOrientation(LinearLayout.HORIZONTAL);
		inflate(context, R.layout.fragmentcomment_income, this);
		m_IncomNum = (TextView) findViewById(R.id.incom_num);
		mBralefenTips=(TextView) findViewById(R.id.text_bralefen_tips);
		mHujiaoImg =(ImageView) findViewById(R.id.img_huajiaodou);
		this.setOnClickListener(this);
		// The image stays hidden and the tips label shows the name read from PreferenceManager
		// when the view is built.
		mHujiaoImg.setVisibility(GONE);
		mBralefenTips.setVisibility(VISIBLE);
		mBralefenTips.setText(PreferenceManager.getNewMoneyName());
	}
	public void HidePop(){
		if(mPopupWindow!=null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}
	public void SetModeMe() {

	}

	/**
	 * Before the first tap the popup TextView does not exist yet, so the text is only stored and
	 * showPopUp applies it later.
	 */
	public void SetPopString(String content) {
		mContentStr = content;
		if (m_PopText != null) {
			m_PopText.setText(mContentStr);
		}
	}

	public void SetIncomeNum(long num) {
		if(m_IncomNum != null){
			// The number is shown as a plain decimal string, for example 1234 becomes "1234".
			m_IncomNum.setText(num+"");
		}
	}


	@Override
	public void onClick(View v) {
		showPopUp();
	}

	private void showPopUp() {
		if(mPopupWindow == null){
			initPopupWindow();
		}
		// With null or empty text nothing is shown, so after clear() sets "" taps do nothing until
		// new text is set.
		if (!TextUtils.isEmpty(mContentStr)) {
			m_PopText.setText(mContentStr);
			int[] location = new int[2];
			this.getLocationOnScreen(location);
			// Places the popup's top-left 10 dp right of and 30 dp below this view's top-left
			// corner on screen.
			mPopupWindow.showAtLocation(this, Gravity.LEFT | Gravity.TOP, location[0]+DisplayUtils.dip2px(10), location[1]+DisplayUtils.dip2px(30));
		}
	}
	
	public void clear() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		SetPopString("");
		SetIncomeNum(0);
	}
	
	 /**
	  * Runs once, on the first tap; it builds a wrap-content popup that is focusable and closes on
	  * outside touches.
	  */
	 void initPopupWindow() {

		 View mPopupView=LayoutInflater.from(mContext).inflate(R.layout.popwindow_income,null);
		 mPopupWindow = new PopupWindow(mPopupView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		 
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		// Gives the popup a fully transparent background.
		ColorDrawable dw = new ColorDrawable(0);
	    mPopupWindow.setBackgroundDrawable(dw);
		m_PopText = (TextView) mPopupView
				.findViewById(R.id.tv_income_pop);
	}
	

}
