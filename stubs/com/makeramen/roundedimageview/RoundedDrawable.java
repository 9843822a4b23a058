// Stand-in for a changed copy of makeramen's RoundedImageView library (RoundedDrawable) that can't be had
// from any reachable registry: only the members this project calls, drawing for real.
package com.makeramen.roundedimageview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** 把一张位图画成 圆角矩形 或 椭圆（居中裁剪铺满边界），可带描边 */
public class RoundedDrawable extends Drawable {

    private final Bitmap mBitmap;
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    private final RectF mDrawRect = new RectF();
    private float mCornerRadius = 0;
    private float mBorderWidth = 0;
    private boolean mOval = false;

    public RoundedDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        mBitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    /** BitmapDrawable 直接取位图；其它有固定大小的 Drawable 先画到位图上；否则原样返回 */
    public static Drawable fromDrawable(Drawable drawable) {
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return bitmap == null ? drawable : new RoundedDrawable(bitmap);
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return drawable;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return new RoundedDrawable(bitmap);
    }

    public Bitmap getSourceBitmap() {
        return mBitmap;
    }

    /** 释放位图 **/
    public void destroy() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        invalidateSelf();
    }

    public void setOval(boolean oval) {
        mOval = oval;
        invalidateSelf();
    }

    public void setBorder(float width, int color) {
        mBorderWidth = width;
        mBorderPaint.setStrokeWidth(width);
        mBorderPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        mDrawRect.set(getBounds());
        mDrawRect.inset(mBorderWidth / 2, mBorderWidth / 2);
        // 居中裁剪
        float scale = Math.max(mDrawRect.width() / mBitmap.getWidth(), mDrawRect.height() / mBitmap.getHeight());
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(mDrawRect.centerX() - mBitmap.getWidth() * scale / 2,
                mDrawRect.centerY() - mBitmap.getHeight() * scale / 2);
        mBitmapPaint.getShader().setLocalMatrix(mShaderMatrix);
        if (mOval) {
            canvas.drawOval(mDrawRect, mBitmapPaint);
            if (mBorderWidth > 0) {
                canvas.drawOval(mDrawRect, mBorderPaint);
            }
        } else {
            canvas.drawRoundRect(mDrawRect, mCornerRadius, mCornerRadius, mBitmapPaint);
            if (mBorderWidth > 0) {
                canvas.drawRoundRect(mDrawRect, mCornerRadius, mCornerRadius, mBorderPaint);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mBitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mBitmapPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
