/*
 * Shows a small text tip next to an anchor view, fades it in, bobs it up and down, then dismisses
 * it. Each show method builds the popup lazily on first use, sets the text, measures the popup to
 * place it, shows it and starts the animation chain. The chain is a 500 ms fade-in followed by a
 * repeating, reversing translate whose end dismisses the popup. The popup and its views are built
 * once and reused, so each show replaces the previous text and restarts the animations.
 */
package com.bralefen.live;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.plugin.R;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.LivingLog;

import java.lang.ref.WeakReference;

public class PopupTips {
    private WeakReference<Activity> weak = null;
    private PopupWindow popupWindow = null;
    private View popupView = null;
    private TextView textView = null;
    private TranslateAnimation mLivingGuideAnimation;
    private AlphaAnimation mLivingGuideAlphaAnimation;

    public PopupTips(Activity activity) {
        weak = new WeakReference<Activity>(activity);
    }

    /**
     * Inflates and wraps the view only once. If the activity is gone, both stay null and the
     * callers return early.
     */
    private void initPopupWindow() {
        if (weak != null) {
            Activity activity = weak.get();
            if (activity != null) {
                if (popupView == null) {
                    popupView = activity.getLayoutInflater().inflate(R.layout.popup_tips, null, false);
                }
                if (popupWindow == null) {
                    textView = (TextView) popupView.findViewById(R.id.textview);
                    popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
                    // Setting a background drawable together with outside-touchable lets a tap
                    // outside the popup dismiss it.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.update();
                }
            }
        }
    }

    /**
     * Does nothing if the popup was never built or is already hidden. It is also called when the
     * bob animation ends.
     */
    public void dissmissPop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void showUpRightPop(View view, String text, int bg) {
        // An empty text or a missing anchor shows nothing.
        if (view == null || TextUtils.isEmpty(text)) {
            return;
        }

        initPopupWindow();
        if (popupWindow == null || popupView == null) {
            return;
        }
        textView.setText(text);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundResource(bg);
        // measure(0, 0) passes unspecified specs, which yields the content's natural size used for
        // placement.
        popupView.measure(0, 0);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        LivingLog.d("fzh_hj", "PopupTip showUpRightPop location x:" + location[0] + ", y:" + location[1]);
        LivingLog.d("fzh_hj", "PopupTip showUpRightPop view width:" + view.getWidth() + ", height:" + view.getHeight());
        LivingLog.d("fzh_hj", "PopupTip showUpRightPop popupView width:" + popupView.getMeasuredWidth() + ", height:" + popupView.getMeasuredHeight());
        // The right inset is dip2px(25) minus 36; if dip2px returns 75, the inset is 39 px.
        int marginRigth = DensityUtil.dip2px(25.0F) - 36;
        LivingLog.d("fzh_hj", "PopupTip showUpRightPop marginRigth:" + marginRigth);
        // x is the anchor width less the popup width and the inset, and the top sits just below
        // the anchor. For example, an anchor 1080 wide with a 300-wide popup and a 39 px inset
        // gives x = 741.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, view.getWidth() - popupView.getMeasuredWidth() - marginRigth, location[1] + view.getHeight());
        initLivingGuidAnimation();
    }

    public void showPop(View view, String text) {
        if (view == null || TextUtils.isEmpty(text)) {
            return;
        }

        initPopupWindow();
        if (popupWindow == null || popupView == null) {
            return;
        }
        textView.setText(text);
        popupView.measure(0, 0);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Centered above the anchor: x is the anchor's center less half the popup width, and y is
        // the anchor top less the popup height. For example, an anchor at (100, 800) that is 200
        // wide, with a 120x60 popup, gives (140, 740).
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - popupView.getMeasuredWidth() / 2, location[1] - popupView.getMeasuredHeight());
        initLivingGuidAnimation();
    }
    
    public void showPop(View view, String text, int bg) {
        if (view == null || TextUtils.isEmpty(text)) {
            return;
        }

        initPopupWindow();
        if (popupWindow == null || popupView == null) {
            return;
        }
        // The TextView is shared, so the color and background set here carry over to later
        // showPop(view, text) calls, which do not reset them.
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(bg);
        popupView.measure(0, 0);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - popupView.getMeasuredWidth() / 2, location[1] - popupView.getMeasuredHeight());
        initLivingGuidAnimation();
    }
    
    /**
     * Creates new animation objects on each show. The fade's end listener hands off to the
     * translate, and the translate's end listener dismisses the popup.
     */
    private void initLivingGuidAnimation() {
        mLivingGuideAlphaAnimation = new AlphaAnimation(0.1f, 0.95f);
        mLivingGuideAlphaAnimation.setDuration(500);
        mLivingGuideAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the finished fade before starting the bob on the same view.
                popupView.clearAnimation();
                popupView.startAnimation(mLivingGuideAnimation);
            }
        });
        // Moves the popup up by 8% of its own height. With 5 repeats in REVERSE mode, it runs 6
        // passes of 800 ms each, alternating up and back, about 4.8 s in total.
        mLivingGuideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                                                                TranslateAnimation.RELATIVE_TO_SELF, 0,
                                                                TranslateAnimation.RELATIVE_TO_SELF, 0,
                                                                TranslateAnimation.RELATIVE_TO_SELF, -0.08f);
        // A factor of 8 makes each pass start slowly and then snap at the end.
        mLivingGuideAnimation.setInterpolator(new AccelerateInterpolator(8.0f));
        mLivingGuideAnimation.setDuration(800);
        mLivingGuideAnimation.setRepeatCount(5);
        mLivingGuideAnimation.setRepeatMode(Animation.REVERSE);
        mLivingGuideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dissmissPop();
            }
        });
        // Clears any animation still running from an earlier show before the new fade starts.
        popupView.clearAnimation();
        popupView.startAnimation(mLivingGuideAlphaAnimation);
    }
}
