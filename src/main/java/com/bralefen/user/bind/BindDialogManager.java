/*
 * Shows a full-width prompt from one shared layout, restyles its two buttons for a BindType, and
 * reports which button was pressed through ButtonClickListener. showDialog stores the listener,
 * inflates the layout and lets initDialogView fill the texts and buttons, then widens the window
 * and shows it. A click on the root area or either button first closes the dialog; only the
 * buttons then call the listener. Each showDialog call replaces mBindDialog and
 * mButtonClickListener, so hideDialog acts only on the latest dialog.
 */
package com.bralefen.user.bind;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bralefen.plugin.R;
import com.bralefen.utils.DisplayUtils;

public class BindDialogManager {
    private Context mContext;
    /**
     * Null until showDialog first runs; afterwards it holds only the most recently built dialog.
     */
    public Dialog mBindDialog;
    /**
     * May be null, in which case button clicks just close the dialog.
     */
    public ButtonClickListener mButtonClickListener;

    /**
     * Each value selects a button scheme in initDialogView; UnBindSuc and BindFail share a
     * one-button scheme.
     */
    public enum BindType {
        GoBind, UnBind, UnBindSuc, BindFail, Logout, UnBindFail, RegisterFail
    }

    public interface ButtonClickListener {
        public void onClickLeftButton();
        public void onClickRightButton();
    }

    public BindDialogManager(Context context) {
        mContext = context;
    }

    /**
     * One listener serves the root view and both buttons and dispatches on view id. hideDialog
     * runs before the callback, so the dialog is already closed when the listener is called.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the root layout closes the dialog without calling the listener, acting
                // as a cancel.
                case R.id.root_layout:
                    hideDialog();
                    break;
                case R.id.left_btn:
                    hideDialog();
                    if (mButtonClickListener != null) {
                        mButtonClickListener.onClickLeftButton();
                    }
                    break;
                case R.id.right_btn:
                    hideDialog();
                    if (mButtonClickListener != null) {
                        mButtonClickListener.onClickRightButton();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void showDialog(BindType type, String title, String content, BindDialogManager.ButtonClickListener buttonClickListener) {
        mButtonClickListener = buttonClickListener;
        // A new Dialog is built on every call and overwrites the field, so hideDialog can only
        // reach this one.
        mBindDialog = new Dialog(mContext, R.style.MMTheme_DataSheet);
        View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_bind_view, null);
        initDialogView(type, title, content, layout);
        // A touch outside the window cancels it without passing through onClickListener, so no
        // callback fires.
        mBindDialog.setCanceledOnTouchOutside(true);
        mBindDialog.setContentView(layout);
        Window dialogWindow = mBindDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width from DisplayUtils.getWidth() replaces the window's own width before show.
        lp.width = DisplayUtils.getWidth();
        dialogWindow.setAttributes(lp);
        mBindDialog.show();
    }

    private void initDialogView(BindType type, String title, String content, View layout) {
        layout.findViewById(R.id.root_layout).setOnClickListener(onClickListener);
        Button mLeftBtn = (Button) layout.findViewById(R.id.left_btn);
        Button mRightBtn = (Button) layout.findViewById(R.id.right_btn);
        mLeftBtn.setOnClickListener(onClickListener);
        mRightBtn.setOnClickListener(onClickListener);
        TextView mTitleTv = (TextView) layout.findViewById(R.id.dialog_title_tv);
        // A null or empty title hides the whole title layout instead of showing an empty title
        // bar.
        if(TextUtils.isEmpty(title)) {
            layout.findViewById(R.id.dialog_title_layout).setVisibility(View.GONE);
        } else {
            mTitleTv.setText(title);
        }
        TextView mContentTv = (TextView) layout.findViewById(R.id.dialog_content_tv);
        mContentTv.setText(content);
        // Every BindType value has a branch below, and each branch sets both buttons fully; a new
        // type needs its own branch, or the buttons keep the layout's defaults.
        if(type == BindType.GoBind) {
            mLeftBtn.setBackgroundResource(R.drawable.round4_gray_btn_bg_selector);
            mLeftBtn.setText("直接退出");
            mLeftBtn.setTextColor(Color.parseColor("#808080"));
            mLeftBtn.setVisibility(View.VISIBLE);
            mRightBtn.setBackgroundResource(R.drawable.round4_blue_btn_bg_selector);
            mRightBtn.setText("确定");
            mRightBtn.setTextColor(Color.parseColor("#ffffff"));
            mRightBtn.setVisibility(View.VISIBLE);
        } else if(type == BindType.UnBind) {
            mLeftBtn.setBackgroundResource(R.drawable.round4_gray_btn_bg_selector);
            mLeftBtn.setText("取消");
            mLeftBtn.setTextColor(Color.parseColor("#808080"));
            mLeftBtn.setVisibility(View.VISIBLE);
            mRightBtn.setBackgroundResource(R.drawable.round4_red_btn_bg_selector);
            mRightBtn.setText("解绑");
            mRightBtn.setTextColor(Color.parseColor("#ffffff"));
            mRightBtn.setVisibility(View.VISIBLE);
        } else if(type == BindType.UnBindSuc || type == BindType.BindFail) {
            mLeftBtn.setBackgroundResource(R.drawable.round4_blue_btn_bg_selector);
            mLeftBtn.setText("我知道了");
            mLeftBtn.setTextColor(Color.parseColor("#ffffff"));
            mLeftBtn.setVisibility(View.VISIBLE);
            mRightBtn.setVisibility(View.GONE);
        } else if(type == BindType.Logout) {
            mLeftBtn.setBackgroundResource(R.drawable.round4_gray_btn_bg_selector);
            mLeftBtn.setText("取消");
            mLeftBtn.setTextColor(Color.parseColor("#808080"));
            mLeftBtn.setVisibility(View.VISIBLE);
            mRightBtn.setBackgroundResource(R.drawable.round4_blue_btn_bg_selector);
            mRightBtn.setText("退出");
            mRightBtn.setTextColor(Color.parseColor("#ffffff"));
            mRightBtn.setVisibility(View.VISIBLE);
        } else if(type == BindType.UnBindFail) {
            mLeftBtn.setBackgroundResource(R.drawable.round4_gray_btn_bg_selector);
            mLeftBtn.setText("取消");
            mLeftBtn.setTextColor(Color.parseColor("#808080"));
            mLeftBtn.setVisibility(View.VISIBLE);
            mRightBtn.setBackgroundResource(R.drawable.round4_blue_btn_bg_selector);
            mRightBtn.setText("确定");
            mRightBtn.setTextColor(Color.parseColor("#ffffff"));
            mRightBtn.setVisibility(View.VISIBLE);
        } else if (type == BindType.RegisterFail) {
            mLeftBtn.setBackgroundResource(R.drawable.round4_gray_btn_bg_selector);
            mLeftBtn.setText("取消");
            mLeftBtn.setTextColor(Color.parseColor("#808080"));
            mLeftBtn.setVisibility(View.VISIBLE);
            mRightBtn.setBackgroundResource(R.drawable.round4_blue_btn_bg_selector);
            mRightBtn.setText("立即登录");
            mRightBtn.setTextColor(Color.parseColor("#ffffff"));
            mRightBtn.setVisibility(View.VISIBLE);
        }
    }

    public void hideDialog() {
        // The null check covers a call before any showDialog, and the isShowing check makes repeat
        // calls do nothing once the dialog is gone.
        if(mBindDialog != null && mBindDialog.isShowing()) {
            mBindDialog.dismiss();
        }
    }
}
