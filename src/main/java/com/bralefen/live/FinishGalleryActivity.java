/*
 * Shows a full-screen pager over local image paths passed in the launching intent, with an overlay
 * of back button, mask, watermark and a bottom bar for saving and sharing. onCreate fills mList,
 * and the adapter is attached only on the first window focus. The overlay's state lives in
 * mMenuShowBool: showMenu and hiddenMenu flip it and animate the bar, and any page scroll hides
 * it. Save copies the current image into the pictures folder on a background thread and registers
 * it with the gallery. Share renders mCaptureView into a JPEG cached under an MD5-based name and
 * passes that path to a SharePopupMenu.
 */
package com.bralefen.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alimon.lib.tabindiactorlib.util.DensityUtil;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.plugin.R;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FinishGalleryActivity extends BaseFragmentActivity  implements View.OnClickListener {

    private ViewPager mViewPager;
    private View mBottomView,mMaskView;
    private TextView mSaveTv,mShareTv;
    private ImageView mBackImg,mWaterMarkImg;
    private RelativeLayout mCaptureView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_gallery);
        // initView runs before the intent is read; its closing hiddenMenu call starts the overlay
        // hidden.
        initView();
        Intent intent = getIntent();
        // finish only schedules closing, so onCreate still returns normally and the pager is left
        // without an adapter.
        if(intent == null){
            finish();
        }else{
            // The requested page is stored here and applied only after the adapter exists in
            // onWindowFocusChanged.
            index = intent.getIntExtra("index",0);
            @SuppressWarnings("unchecked")
            ArrayList<String> temp = (ArrayList<String>)intent.getSerializableExtra("list");
            if(temp != null && temp.size() > 0){
                for(int i = 0;i< temp.size();i++){
                    mList.add(temp.get(i));
                }
            }
            // Enter transition; Finish plays the mirror pair when leaving.
            overridePendingTransition(R.anim.userinfo_right_in,R.anim.userinfo_left_out);
        }
    }


    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mBottomView = findViewById(R.id.layout_bottom);
        mSaveTv = (TextView) findViewById(R.id.tv_save);
        mShareTv = (TextView) findViewById(R.id.tv_share);
        mBackImg = (ImageView) findViewById(R.id.img_back);
        mWaterMarkImg = (ImageView) findViewById(R.id.img_label);
        mCaptureView = (RelativeLayout) findViewById(R.id.layout_capture);
        mMaskView = findViewById(R.id.view_mask);
        mSaveTv.setOnClickListener(this);
        mShareTv.setOnClickListener(this);
        mBackImg.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        // mMenuShowBool starts true, so this call takes the hide branch, setting back, mask and
        // watermark GONE and sliding the bottom bar out.
        hiddenMenu();
    }

    /**
     * Both showMenu and hiddenMenu return early when already in the target state, so repeated
     * toggles cannot double-animate the bar.
     */
    public void toggleMenu(){
        if(mMenuShowBool){
            hiddenMenu();
        }else{
            showMenu();
        }
    }


    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Every scroll state change, including the start of a drag, hides the overlay so it
            // never stays over a page being swiped.
            hiddenMenu();
        }
    };


    private void hiddenMenu(){
        if(mMenuShowBool){
            mMenuShowBool = false;
            mBackImg.setVisibility(View.GONE);
            mMaskView.setVisibility(View.GONE);
            mWaterMarkImg.setVisibility(View.GONE);
            hiddenBottomAnimation();
        }
    }

    private void showMenu(){
        if(!mMenuShowBool){
            mMenuShowBool = true;
            mMaskView.setVisibility(View.VISIBLE);
            mBackImg.setVisibility(View.VISIBLE);
            mWaterMarkImg.setVisibility(View.VISIBLE);
            showBottomAnimation();
        }
    }

    private void showBottomAnimation(){
        // Slides the bar up from one full own height below its place (Y fraction 1.0 to 0.0) over
        // 150 ms; it is made VISIBLE at once so the slide is seen.
        TranslateAnimation trans = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        trans.setDuration(150);
        mBottomView.startAnimation(trans);
        mBottomView.setVisibility(View.VISIBLE);
        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Skipped when isDestroy is set, so a finished activity's views are not touched.
                if(!isDestroy){
                    mBottomView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void hiddenBottomAnimation(){
        // Reverse slide, 0.0 to 1.0 of its own height downward; the bar stays VISIBLE during the
        // slide and becomes GONE only when it ends, otherwise it would vanish before moving.
        Animation trans = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        trans.setDuration(150);
        mBottomView.startAnimation(trans);
        mBottomView.setVisibility(View.VISIBLE);
        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(!isDestroy){
                    mBottomView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private int index = 0;
    /**
     * Makes the adapter setup below run once, on the first gain of focus; later focus changes such
     * as the share popup do not rebuild the pager.
     */
    private boolean mFocus = false;
    private GalleryAdapter mAdapter;
    /**
     * True at construction so the first hiddenMenu in initView passes its guard and hides the
     * overlay.
     */
    private boolean mMenuShowBool = true;
    /**
     * Local file paths; save and share both read the entry at the pager's current item.
     */
    private ArrayList<String> mList = new ArrayList<String>();

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Setting the adapter here rather than in onCreate means mList has been filled and the
        // window is laid out before pages are created.
        if(hasFocus && !mFocus){
            mFocus = true;
            mAdapter = new GalleryAdapter(getSupportFragmentManager(),mList);
            mViewPager.setAdapter(mAdapter);
            mViewPager.setCurrentItem(index);
            mAdapter.notifyDataSetChanged();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Leaves with the mirror of the enter transition; the back key goes through here.
     */
    private void Finish(){
        finish();
        overridePendingTransition(R.anim.userinfo_left_in,R.anim.userinfo_right_out);
    }

    @Override
    public void onBackPressed() {
        Finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_save:
                hiddenMenu();
                // The path is read on the UI thread before the background task starts, so a later
                // page change cannot alter which file is saved.
                final String url = mList.get(mViewPager.getCurrentItem());
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Each save gets a new name of the form capture_<millis>.jpg, so saving
                        // the same image twice yields two copies; updateGallery then registers the
                        // new file.
                        String targetPath = FileUtils.getPictureFolder() + File.separator + "capture_" + System.currentTimeMillis()
                                + ".jpg";
                        File file = new File(targetPath);
                        FileUtils.copyFile(new File(url), file);
                        FileUtils.updateGallery(targetPath);
                    }
                });
                ToastUtils.showToast(BaseApplication.getContext(), "保存成功");
                break;
            case R.id.tv_share:
                hiddenMenu();
                // Created once and reused for later shares.
                if (mSharePopupMenu == null) {
                    mSharePopupMenu = new SharePopupMenu(this);
                }

                // Mask and watermark are shown again right after hiddenMenu hid them, so they are
                // visible while the share image is produced from mCaptureView; the back button and
                // bottom bar stay hidden.
                mMaskView.setVisibility(View.VISIBLE);
                mWaterMarkImg.setVisibility(View.VISIBLE);

                // The share image is produced on the UI thread before the popup opens.
                mSharePopupMenu.setLiveShareData(createSharePictureNew());
                mSharePopupMenu.showMenu();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private SharePopupMenu mSharePopupMenu;

    //把当前截图区域保存为分享图片，失败时使用原图路径
    private synchronized String createSharePictureNew(){

        // Files are named by the MD5 of the source path, so each source image is rendered once and
        // later shares of it reuse the stored file without re-rendering.
        String localSavePath = FileUtils.getThumbFileFloder(BaseApplication.getContext());
        String srcPath = mList.get(mViewPager.getCurrentItem());
        String destPath = localSavePath  + File.separator + MD5Util.getMD5code(srcPath) + ".jpg";
        File mBitmapFile = new File(destPath);
        // The view is rendered only when no regular file exists at destPath; otherwise the cached
        // path is returned unchanged.
        if(mBitmapFile == null || !mBitmapFile.isFile() || !mBitmapFile.exists()){
            try {
                // A null or recycled capture, a failed write or any thrown Throwable all fall back
                // to the source path, so the caller always gets a path to share.
                Bitmap drawingCache = BitmapUtils.convertViewToBitmap(mCaptureView);
                if(drawingCache != null && !drawingCache.isRecycled()){
                    boolean result = BitmapUtils.writeToFile(drawingCache, new File(destPath), 100);
                    if(!result){
                        destPath = srcPath;
                    }
                }else{
                    destPath = srcPath;
                }
                return destPath;
            } catch (Throwable e){
                e.printStackTrace();
                destPath = srcPath;
            }finally {
                // Runs on every outcome, including the return inside the try block.
                mCaptureView.setDrawingCacheEnabled(false);
            }
        }
        return destPath;
    }

    /**
     * Composes the share image by hand: the rotated source at its own size, a top mask stretched
     * to full width, and a label scaled to the image width in the top-right corner, written to the
     * share path, or the source path on any failure.
     */
    private String createSharePicture(){
        String sharePath = FileUtils.getShareFilePath(BaseApplication.getContext());

        Bitmap markerBitmap = null;
        Bitmap maskBitmap = null;
        Bitmap srcBitmap = null;
        try {
            markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_finish_gallery_share_label);
            if(markerBitmap != null && !markerBitmap.isRecycled()){

                String srcPath = mList.get(mViewPager.getCurrentItem());
                // destBitmap takes the size GetBitmapWH reports while the pixels come from the
                // rotated decode; the same rectangle is used as source and destination, so pixels
                // are copied without scaling.
                BitmapUtils.BitmapWH srcWH = BitmapUtils.GetBitmapWH(srcPath);
                srcBitmap = BitmapUtils.getRotateBitmapByPath(srcPath);

                if(srcBitmap != null && !srcBitmap.isRecycled()){
                    Bitmap destBitmap = Bitmap.createBitmap(srcWH.m_width, srcWH.m_height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(destBitmap);
                    Rect srcRect = new Rect(0, 0, srcWH.m_width, srcWH.m_height);
                    canvas.drawBitmap(srcBitmap, srcRect, srcRect, null);

                    if(maskBitmap == null || maskBitmap.isRecycled()){
                        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask_live_up);
                    }
                    // The mask is scaled only horizontally to span the image width, keeps its own
                    // height and is drawn at the top-left.
                    if(maskBitmap != null && !maskBitmap.isRecycled()){
                        Matrix matrix = new Matrix();
                        float scale = (float)srcWH.m_width / (float)maskBitmap.getWidth();
                        matrix.postScale(scale, 1);
                        canvas.drawBitmap(maskBitmap, matrix, null);
                    }

                    // The label is sized against a 1080-pixel-wide reference: for a 2160-pixel
                    // image, scale is 2.0, so a 100 px label becomes 200 px and sits at x = 2160 -
                    // 200 - 5 dp, y = 5 dp.
                    float scale = (float)srcWH.m_width / (float)1080;
                    int new_width = (int)(markerBitmap.getWidth() * scale);

                    int destX = srcWH.m_width - new_width - DensityUtil.dip2px(BaseApplication.getContext(), 5);
                    int destY = DensityUtil.dip2px(BaseApplication.getContext(), 5);
                    Matrix matrix = new Matrix();
                    // postScale then postTranslate: the label is scaled about the origin first,
                    // then moved so its scaled top-left lands on (destX, destY).
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(destX, destY);
                    canvas.drawBitmap(markerBitmap, matrix, null);

                    boolean result = BitmapUtils.writeToFile(destBitmap, new File(sharePath), 100);
                    if(!result){
                        sharePath = mList.get(mViewPager.getCurrentItem());
                    }
                } else {
                    sharePath = mList.get(mViewPager.getCurrentItem());
                }
            } else {
                sharePath = mList.get(mViewPager.getCurrentItem());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            sharePath = mList.get(mViewPager.getCurrentItem());
        } finally{
            try{
                // The three decoded bitmaps are recycled whether or not the render succeeded, and
                // a failure here is only logged so sharePath is still returned.
                if(markerBitmap != null && !markerBitmap.isRecycled()){
                    markerBitmap.recycle();
                }
                if(maskBitmap != null && !maskBitmap.isRecycled()){
                    maskBitmap.recycle();
                }
                if(srcBitmap != null && !srcBitmap.isRecycled()){
                    srcBitmap.recycle();
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
        return sharePath;
    }

    /**
     * Builds a FinishGalleryFragment per path on demand; it holds the list by reference, so
     * changes to it need notifyDataSetChanged.
     */
    public static class GalleryAdapter extends FragmentStatePagerAdapter{

        private List<String> list;

        public GalleryAdapter(FragmentManager fm,List<String> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int i) {
            return FinishGalleryFragment.newInstance(list.get(i));
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
