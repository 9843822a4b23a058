/*
 * Manages a loading overlay inflated into a caller's ViewGroup, with three states. These are a
 * progress bar, a retry panel with an optional image and text that calls back when tapped, and an
 * empty view supplied by the caller. showLoading and showRetry each hide the empty view first,
 * showEmptyView hides the overlay, and hideAll hides both. All overlay views are found once at
 * construction, and the overlay starts hidden.
 */
package com.bralefen.base;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.plugin.R;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.TextViewWithFont;

public class LoadingManager implements OnClickListener {
    private final String TAG = LoadingManager.class.getSimpleName();
    private View loading_container;
    private View loading_progressbar;
    private TextView txt_loading;
    private View loading_nocontent;
    private ImageView img_nocontent;
    private TextViewWithFont txt_nocontent;
    public static final int ERROR_NO_IMG = -1;// 无需显示图片
    private LoadingRetryCallback mRefreshListener;
    private View mEmptyView;

    public LoadingManager(ViewGroup root) {
        initView(root);
    }

    /**
     * The loading container's layout params must be MarginLayoutParams for this cast to succeed;
     * marginTop moves the overlay down from the top of root by that many pixels.
     */
    public LoadingManager(ViewGroup root, LoadingRetryCallback listener, int marginTop) {
        mRefreshListener = listener;
        initView(root);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) loading_container
                .getLayoutParams();
        layoutParams.setMargins(0, marginTop, 0, 0);
        loading_container.setLayoutParams(layoutParams);
    }

    public LoadingManager(ViewGroup root, LoadingRetryCallback listener) {
        this(root, listener, 0);
    }

    private void initView(ViewGroup root) {
        // With attachToRoot true, inflate returns root, so the container is looked up in root
        // after the layout has been added to it.
        loading_container = LayoutInflater.from(root.getContext())
                .inflate(R.layout.loading, root, true).findViewById(R.id.loading_container);
        loading_container.setVisibility(View.GONE);
        loading_progressbar = loading_container.findViewById(R.id.loading_progressbar);
        txt_loading = (TextView) loading_container.findViewById(R.id.common_loading_text);
        // setLoadingText changes only this text's content, not its visibility.
        txt_loading.setVisibility(View.GONE);
        loading_nocontent = loading_container.findViewById(R.id.search_result_alert_layout);
        // This panel is the only view the manager registers itself on, which is how a tap on the
        // retry panel reaches onClick.
        loading_nocontent.setOnClickListener(this);
        img_nocontent = (ImageView) loading_container.findViewById(R.id.search_result_alert_img);
        txt_nocontent = (TextViewWithFont) loading_container
                .findViewById(R.id.search_result_alert_tv);
    }

    public void stopLoading() {
        loading_container.setVisibility(View.GONE);
    }

    /**
     * The argument goes straight to View.setBackgroundColor, so it is used as a color value, not a
     * resource id.
     */
    public void setBackgroundColor(int resId) {
        loading_container.setBackgroundColor(resId);
    }

    public void setLoadingText(String txt) {
        txt_loading.setText(txt);
    }

    public void showRetry(int retryImg, String retryString) {
        hideEmptyView();
        loading_container.setVisibility(View.VISIBLE);
        loading_nocontent.setVisibility(View.VISIBLE);
        loading_progressbar.setVisibility(View.GONE);
        // Passing ERROR_NO_IMG (-1) hides the image; any other value is loaded as a drawable
        // resource.
        if (ERROR_NO_IMG == retryImg) {
            img_nocontent.setVisibility(View.GONE);
        } else {
            img_nocontent.setVisibility(View.VISIBLE);
            img_nocontent.setImageResource(retryImg);
        }
        // A null or empty string hides the text.
        if (TextUtils.isEmpty(retryString)) {
            txt_nocontent.setVisibility(View.GONE);
        } else {
            txt_nocontent.setVisibility(View.VISIBLE);
            txt_nocontent.setText(retryString);
        }
    }

    public void showLoading() {
        hideEmptyView();
        if (loading_container != null) {
            loading_container.setVisibility(View.VISIBLE);
        }
        if (loading_progressbar != null) {
            loading_progressbar.setVisibility(View.VISIBLE);
        }
        if (loading_nocontent != null) {
            loading_nocontent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_result_alert_layout:
                LivingLog.d(TAG, "retry");
                // Without a callback the tap is only logged.
                if (mRefreshListener != null) {
                    mRefreshListener.retryLoading();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置空数据时候的视图
     * 
     * @param view
     */
    public void setEmptyView(View view) {
        // Only stores the view; the caller must place it in the layout.
        mEmptyView = view;
    }

    /**
     * 设置空数据时候的视图
     * 
     * @param root
     * @param view
     */
    public void setEmptyView(ViewGroup root, View view) {
        // -1 is LayoutParams.MATCH_PARENT, so the empty view fills root in both directions.
        setEmptyView(root, view, -1, -1);
    }

    /**
     * 设置空数据时候的视图
     * 
     * @param root
     * @param view
     * @param width
     * @param height
     */
    public void setEmptyView(ViewGroup root, View view, int width, int height) {
        mEmptyView = view;
        if (view != null && root != null) {
            // When view or root is null, the view is only stored and not added.
            LayoutParams params = new LayoutParams(width, height);
            root.addView(view, params);
        }
    }

    public void showEmptyView() {
        // Hiding the overlay first keeps the progress bar or the retry panel from showing over the
        // empty view.
        stopLoading();
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    public void hideAll() {
        stopLoading();
        hideEmptyView();
    }

    public interface LoadingRetryCallback {
        void retryLoading();
    }
}
