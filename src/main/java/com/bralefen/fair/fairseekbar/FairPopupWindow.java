/*
 * Shows a bottom popup holding a title, a seek bar from 0 to 1000 and a done button, for adjusting
 * a level given as a fraction from 0 to 1. User drags report each raw progress value to the
 * listener, and releasing the thumb reports the final one. The done button reports a save with the
 * value and dismisses the popup. Any other dismissal, such as a tap outside, reports a cancel with
 * the current value. The saved flag, reset on each show, is what tells the two apart.
 */
package com.bralefen.fair.fairseekbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

/**
 * 主播端的美颜调节弹窗：底部弹出一个0~1000的拖动条。
 * 拖动时回调fingListener实时调节，松手回调flingStop；点“完成”回调onClick(1, 值)保存，点弹窗外关闭回调onClick(0, 值)。
 */
public class FairPopupWindow {

    private static final int WHICH_CANCEL = 0;
    private static final int WHICH_SAVE = 1;

    /**
     * Seek bar scale: a level of 0.35 is shown as 350. All callbacks receive this raw value from 0
     * to 1000, not the fraction.
     */
    private static final int MAX_PROGRESS = 1000;

    public interface FairPopupListerner {
        void onClick(int which, int value);

        void fingListener(float progress);

        void flingStop(float progress);
    }

    private PopupWindow popupWindow;
    private SeekBar seekBar;
    private FairPopupListerner listener;
    private boolean saved = false;

    public FairPopupWindow() {
    }

    /**
     * @param progress 当前美颜程度，0~1
     */
    public void showMoreMenu(Activity activity, float progress, FairPopupListerner fairPopupListerner) {
        // A second call while the popup is showing is ignored, so the first listener stays in
        // effect.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        listener = fairPopupListerner;
        saved = false;
        // createContentView must run before the seek bar is used below, because it is what creates
        // seekBar. The transparent background and the outside-touch flag let a tap outside the
        // popup dismiss it.
        popupWindow = new PopupWindow(createContentView(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The done button sets saved before dismissing, so this reports a cancel only for
                // dismissals it did not start.
                if (!saved && listener != null) {
                    listener.onClick(WHICH_CANCEL, seekBar.getProgress());
                }
            }
        });
        // For example, 0.35f becomes 350. The cast truncates, so 0.3456f becomes 345. Because this
        // change is not from the user, fingListener is not called for it.
        seekBar.setProgress((int) (progress * MAX_PROGRESS));
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private View createContentView(Activity activity) {
        int padding = DisplayUtils.dip2px(16);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setBackgroundColor(0xcc000000);
        content.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(activity);
        titleView.setText("美颜");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(activity);
        seekBar.setMax(MAX_PROGRESS);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves are forwarded, on every step, so the listener can apply the
                // level live.
                if (fromUser && listener != null) {
                    listener.fingListener(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.flingStop(seekBar.getProgress());
                }
            }
        });
        // Zero width with weight 1 lets the seek bar take all the width left between the two
        // labels.
        LinearLayout.LayoutParams seekLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        seekLp.leftMargin = padding / 2;
        seekLp.rightMargin = padding / 2;
        content.addView(seekBar, seekLp);

        TextView doneView = new TextView(activity);
        doneView.setText("完成");
        doneView.setTextColor(Color.WHITE);
        doneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the listener call and dismiss(), so the dismiss listener skips its
                // cancel callback.
                saved = true;
                if (listener != null) {
                    listener.onClick(WHICH_SAVE, seekBar.getProgress());
                }
                dismiss();
            }
        });
        content.addView(doneView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return content;
    }

    /**
     * Guarded so that a call with no popup, or with one already hidden, does nothing.
     */
    private void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
