// Stand-in for a changed copy of makeramen's RoundedImageView library (with the "verified" badge) that can't be
// had from any reachable registry: only the members this project calls, drawing for real.
package com.makeramen.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bralefen.plugin.R;

/**
 * 圆角 / 椭圆 图片，可带描边；右下角画 认证（加V）标记。
 * 属性见 res/values/attrs_rounded_image_view.xml（riv_corner_radius、riv_border_width、riv_border_color、riv_oval）
 */
public class RoundedImageView extends ImageView {

    /** 个人认证 **/
    public static final int VERIFIED_PERSONAL = 1;
    /** 机构 / 官方认证 **/
    public static final int VERIFIED_OFFICIAL = 2;

    private float mCornerRadius = 0;
    private float mBorderWidth = 0;
    private int mBorderColor = Color.BLACK;
    private boolean mOval = false;

    private int mVerifiedType = 0;
    private int mLevel = 0;
    private boolean mShowVerified = true;
    private boolean mShowLevel = true;
    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mOval = isOvalByDefault();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
            mCornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
            mBorderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0);
            mBorderColor = a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK);
            mOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, mOval);
            a.recycle();
        }
        // 由 RoundedDrawable 居中裁剪并铺满控件
        super.setScaleType(ScaleType.FIT_XY);
        setImageDrawable(getDrawable());
    }

    /** 布局未写 riv_oval 时 是否画成椭圆 **/
    protected boolean isOvalByDefault() {
        return false;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable d = RoundedDrawable.fromDrawable(drawable);
        if (d instanceof RoundedDrawable) {
            ((RoundedDrawable) d).setCornerRadius(mCornerRadius);
            ((RoundedDrawable) d).setOval(mOval);
            ((RoundedDrawable) d).setBorder(mBorderWidth, mBorderColor);
        }
        super.setImageDrawable(d);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setImageDrawable(getDrawable());
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        setImageDrawable(getDrawable());
    }

    /** 当前显示的 Drawable（位图时为 RoundedDrawable） **/
    public Drawable getImageDrawable() {
        return getDrawable();
    }

    public void setOval(boolean oval) {
        mOval = oval;
        setImageDrawable(getDrawable());
    }

    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        setImageDrawable(getDrawable());
    }

    public void setBorder(float width, int color) {
        mBorderWidth = width;
        mBorderColor = color;
        setImageDrawable(getDrawable());
    }

    public void setVerified(int verifiedType) {
        setVerified(verifiedType, mLevel);
    }

    public void setVerified(int verifiedType, int level) {
        setVerified(verifiedType, level, true, true);
    }

    /**
     * @param verifiedType 认证类型，0 为未认证
     * @param level 用户等级
     * @param showVerified 是否显示认证标记
     * @param showLevel 是否按等级显示装饰（子类使用）
     */
    public void setVerified(int verifiedType, int level, boolean showVerified, boolean showLevel) {
        mVerifiedType = verifiedType;
        mLevel = level;
        mShowVerified = showVerified;
        mShowLevel = showLevel;
        invalidate();
    }

    public int getVerifiedType() {
        return mVerifiedType;
    }

    /** 需要按等级装饰时的等级，不需要时为 0 **/
    protected int getShownLevel() {
        return mShowLevel ? mLevel : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShowVerified || mVerifiedType <= 0) {
            return;
        }
        // 右下角 圆形 V 标
        float r = Math.min(getWidth(), getHeight()) / 8f;
        float cx = getWidth() - getPaddingRight() - r;
        float cy = getHeight() - getPaddingBottom() - r;
        mBadgePaint.setStyle(Paint.Style.FILL);
        mBadgePaint.setColor(mVerifiedType == VERIFIED_PERSONAL ? 0xFFFFA800 : 0xFF2FA6F2);
        canvas.drawCircle(cx, cy, r, mBadgePaint);
        mBadgePaint.setColor(Color.WHITE);
        mBadgePaint.setTypeface(Typeface.DEFAULT_BOLD);
        mBadgePaint.setTextSize(r * 1.4f);
        mBadgePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("V", cx, cy - (mBadgePaint.descent() + mBadgePaint.ascent()) / 2, mBadgePaint);
    }
}
