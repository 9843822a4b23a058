/*
 * Overlay view that inflates the login layout and starts invisible with a background drawable.
 * show restarts the loading animation and makes the view visible; hide stops the animation and
 * makes it invisible again. INVISIBLE keeps the view's space in the parent. Both constructors run
 * initUi, so the fields are bound before setAccount, show or hide.
 */
package com.bralefen.entry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.plugin.R;

public class LoginView extends RelativeLayout {

    private TextView mAccountView;

    private View mLoadingView;

    public LoginView(Context context) {
        super(context);
        initUi();
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUi();
    }

    public void setAccount(String account) {
        mAccountView.setText(account);
    }

    private void initUi() {
        inflate(getContext(), R.layout.login_view, this);
        setVisibility(INVISIBLE);
        setBackgroundResource(R.drawable.login_background);
        mAccountView = (TextView) findViewById(R.id.login_account);
        mLoadingView = findViewById(R.id.login_loading);
    }

    public void show() {
        // Clearing first makes a repeated show restart the animation instead of stacking it on a
        // running one.
        mLoadingView.clearAnimation();
        mLoadingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.login_loading));
        setVisibility(VISIBLE);
    }

    public void hide() {
        mLoadingView.clearAnimation();
        setVisibility(INVISIBLE);
    }

}
