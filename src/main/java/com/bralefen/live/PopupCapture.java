/*
 * Shows a full-screen dimmed popup that previews a screen capture and lets the user cancel, save
 * it to the picture folder, or hand off to a share listener. The owner calls showCapture first,
 * which clears the old preview, shows a spinner and marks the capture as pending. setCaptureImage
 * later delivers the bitmap, clears the pending flag and starts a background scale-and-store,
 * followed by a two-step upload. The upload passes back through a WeakHandler message: the image
 * is posted to an upload endpoint, and the returned URL is then posted with the live id. Save and
 * share are refused with a toast while the capture is pending.
 */
package com.bralefen.live;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.bralefen.GlobalFunctions;
import com.bralefen.base.WeakHandler;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.plugin.R;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PopupCapture implements View.OnClickListener, WeakHandler.IHandler{
    /**
     * Held weakly so the popup does not keep the activity alive; weak.get() can return null once
     * the activity is gone.
     */
    private WeakReference<Activity> weak = null;
    public static final int CAPTURE_MANUAL_MSG = 2001;
    /**
     * Message code the background store task sends, so the upload continues through the handler
     * rather than on the pool thread.
     */
    private static final int COPY_SUCCESS = 100;
    private PopupCaptureListener captureListener;
    private PopupWindow mPopupWindow;
    private View mPopupView;
    private ProgressBar mProgress;
    private RoundedImageView mImageView;
    private int imageWidth;
    private int imageHeight;
    private int imageMarginTop;
    /**
     * True when no capture is pending. It starts true, showCapture sets it false, and only a
     * non-null bitmap in setCaptureImage sets it back; onClick reads it to gate save and share.
     */
    private AtomicBoolean isCapture = new AtomicBoolean(true);
    private String defaultShareImagePath;
    private String tempPath;
    private String liveId;
    private WeakHandler handler = new WeakHandler(this);
    private Http mHttp = new Http();

    public PopupCapture(Activity activity, int width, int height, PopupCaptureListener listener, String id) {
        this.weak = new WeakReference<>(activity);
        liveId = id;
        // The preview is 75% of the given size, with a top margin of 8% of the height; for example
        // 1080x1920 gives an 810x1440 image placed 153 px from the top (1920 * 0.08 = 153.6,
        // truncated).
        imageWidth = (int) (width * 0.75f);
        imageHeight = (int) (height * 0.75f);
        imageMarginTop = (int) (height * 0.08f);
        captureListener = listener;
        // Save copies from this share path, while the scaled upload copy goes to tempPath, one
        // fixed file name in the app directory that every capture reuses.
        defaultShareImagePath = FileUtils.getShareFilePath(activity);
        tempPath = GlobalFunctions.GetAppDir(activity) + "capture_temp.jpg";
    }

    public void showCapture() {
        // Marked pending before the window appears, so save or share taps made before
        // setCaptureImage arrives are refused.
        isCapture.set(false);
        initWindow();
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
        if (mImageView != null) {
            // The previous preview is detached from the view before its RoundedDrawable is
            // destroyed, so the view never holds a destroyed drawable; drawables of any other type
            // are simply dropped.
            Drawable oldDrawable = mImageView.getImageDrawable();
            mImageView.setImageBitmap(null);

            if (oldDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) oldDrawable).destroy();
            }
        }
        mPopupWindow.showAtLocation(mPopupView, Gravity.CENTER, 0, 0);
    }

    private void initWindow() {
        // Built only once; later calls reuse the same views, so the sizes computed in the
        // constructor apply for the popup's whole life.
        if (mPopupWindow == null && weak != null) {
            Activity activity = weak.get();
            if (activity != null) {
                mPopupView = LayoutInflater.from(activity).inflate(R.layout.popup_capture, null);
                mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                mPopupWindow.setOutsideTouchable(false);
                mPopupWindow.setAnimationStyle(R.style.AnimationPopupWindowActionChoose);
                mPopupWindow.update();
                mPopupWindow.setTouchable(true);
                mPopupWindow.setFocusable(true);
                // Translucent black backdrop (alpha 0xcc) filling the full-screen window behind
                // the preview.
                ColorDrawable dw = new ColorDrawable(0xcc000000);
                mPopupWindow.setBackgroundDrawable(dw);

                mProgress = (ProgressBar) mPopupView.findViewById(R.id.capture_progress);
                mImageView = (RoundedImageView) mPopupView.findViewById(R.id.capture_image);
                // The cast assumes the image view sits in a FrameLayout; if the layout supplied no
                // params, new ones are made with the computed size.
                FrameLayout.LayoutParams imageLP = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
                if (imageLP != null) {
                    imageLP.width = imageWidth;
                    imageLP.height = imageHeight;
                } else {
                    imageLP = new FrameLayout.LayoutParams(imageWidth, imageHeight);
                }
                imageLP.setMargins(0, imageMarginTop, 0, 0);
                mImageView.setLayoutParams(imageLP);

                // The button row is matched to the image width so it lines up under the preview,
                // and its height follows its content.
                LinearLayout functionLayout = (LinearLayout) mPopupView.findViewById(R.id.capture_function_layout);
                LinearLayout.LayoutParams functionLP = (LinearLayout.LayoutParams) functionLayout.getLayoutParams();
                if (functionLP != null) {
                    functionLP.width = imageWidth;
                    functionLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    functionLP = new LinearLayout.LayoutParams(imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                functionLayout.setLayoutParams(functionLP);

                // All three buttons route to onClick on this object, which tells them apart by
                // view id.
                mPopupView.findViewById(R.id.capture_cancel).setOnClickListener(this);
                mPopupView.findViewById(R.id.capture_share).setOnClickListener(this);
                mPopupView.findViewById(R.id.capture_save).setOnClickListener(this);
            }
        }
    }

    /**
     * A null bitmap clears the preview but leaves the capture pending and the spinner visible, so
     * save and share keep being refused.
     */
    public void setCaptureImage(Bitmap bmp) {
        if (bmp != null) {
            isCapture.set(true);
            if (mProgress != null) {
                mProgress.setVisibility(View.INVISIBLE);
            }
            // The upload starts as soon as a bitmap arrives, whether or not the user later saves
            // or shares.
            quietUploadImage(bmp);
        }
        if (mImageView != null) {
            mImageView.setImageBitmap(bmp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.capture_cancel:
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            break;
        case R.id.capture_save:
            // While the capture is pending, a wait toast is shown and the popup stays open.
            if (!isCapture.get()) {
                if (weak != null) {
                    ToastUtils.showToast(weak.get(), "正在生成截屏，请稍等...");
                }
                break;
            }
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            // Nothing is saved when the share path is empty. The copy runs on the AsyncTask pool,
            // keeping file I/O off the UI thread; the millisecond timestamp in the name keeps
            // repeated saves apart, and the gallery is then told about the new file.
            if (!TextUtils.isEmpty(defaultShareImagePath)) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        String targetPath = FileUtils.getPictureFolder() + File.separator + "capture_" + System.currentTimeMillis() + ".jpg";
                        File file = new File(targetPath);
                        FileUtils.copyFile(new File(defaultShareImagePath), file);
                        FileUtils.updateGallery(targetPath);
                    }
                });
                if (weak != null) {
                    ToastUtils.showToast(weak.get(), "保存成功");
                }
            }
            break;
        case R.id.capture_share:
            // The pending case breaks out before the listener call, so shareAfterCapture is only
            // ever called with true.
            boolean captured = false;
            if (isCapture.get()) {
                captured = true;
            }
            if (!captured) {
                if (weak != null) {
                    ToastUtils.showToast(weak.get(), "正在生成截屏，请稍等...");
                }
                break;
            }
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            if (captureListener != null) {
                captureListener.shareAfterCapture(captured);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Scaling and writing happen off the UI thread. Only a successful store sends the message, 500
     * ms later; a failed store ends the chain without any notice.
     */
    private void quietUploadImage(final Bitmap bmp) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (BitmapUtils.scaleBitmapAndStore(bmp, tempPath)) {
                    handler.sendEmptyMessageDelayed(COPY_SUCCESS, 500);
                }
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        // First upload step: the stored temp file goes up as the "file" part, tagged with uploadid
        // "screen".
        if (msg.what == COPY_SUCCESS) {
            List<HttpPair> params = new ArrayList<>();
            params.add(new HttpPair("uploadid", "screen"));
            File file = new File(tempPath);
            LivingLog.d("wzt-capture", "file:" + tempPath + ", exit:" + file.exists());
            mHttp.upload(HttpConstant.Other.UploadImage, params, "file", file, new HttpCallBack<Beans.ImageUploadBean>(Beans.ImageUploadBean.class) {
                @Override
                public void onSuccess(ResponseInfo<Beans.ImageUploadBean> responseInfo) {
                    // Only a non-empty URL moves on to the second step; failures at either step
                    // are only logged.
                    if (responseInfo != null && responseInfo.result != null) {
                        String url  = responseInfo.result.url;
                        LivingLog.d("wzt-capture", "url:" + url);
                        if (!TextUtils.isEmpty(url)) {
                            uploadCapture(url);
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int code) {
                    LivingLog.d("wzt-capture", "failed, errno:" + code + ", msg:" + msg);
                }
            });
        }
    }

    /**
     * Second step: links the uploaded image URL to this live id. The result is only logged.
     */
    private void uploadCapture(String url) {
        List<HttpPair> params = new ArrayList<>();
        params.add(new HttpPair("liveid", liveId));
        params.add(new HttpPair("image", url));
        mHttp.post(HttpConstant.Other.UploadCapture, params, new HttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                LivingLog.d("wzt-capture", "upload success");
            }

            @Override
            public void onFailure(HttpException error, String msg, int code) {
                LivingLog.d("wzt-capture", "upload failed, msg:" + msg + ", errno:" + code);
            }
        });
    }

    /**
     * Implemented by the owner to run the share once a capture is ready.
     */
    public interface PopupCaptureListener {
        void shareAfterCapture(boolean isCapture);
    }
}
