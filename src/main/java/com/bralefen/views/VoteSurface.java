/*
 * Draws "like" hearts on a see-through SurfaceView that sits above the window, and animates them
 * on a thread of its own. click builds a Heart with a random sway and phase and adds it to the
 * shared mHearts list under that list's lock, then wakes the thread. The thread is started in
 * surfaceCreated and stopped by surfaceDestroyed or destroy. On each pass it drops hearts older
 * than HEART_LIFE, copies the rest into a local list and draws them outside the lock, about once
 * every FRAME_TIME ms. Once nothing is left it draws one empty frame to wipe the surface, then
 * waits on mHearts until click, clear or stopThread notifies it.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 点赞飘心：每次 click 从底部中间放出一颗心，摇摆上飘并淡出。
 * 在自己的线程里绘制，click 可在任意线程调用。
 */
public class VoteSurface extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/** 一颗心 飘完的时间 **/
	private static final long HEART_LIFE = 3000;
	/** 每帧间隔 **/
	private static final long FRAME_TIME = 16;

	/**
	 * startTime comes from System.currentTimeMillis, and both the expiry check in run and the
	 * progress value in drawFrame measure age against that same clock.
	 */
	private static class Heart {
		Bitmap bitmap;
		long startTime;
		float sway;   // 左右摆动幅度 -1..1
		float phase;  // 摆动相位
	}

	/**
	 * Serves as both the shared list and the monitor the render thread waits on; click, clear, run
	 * and stopThread all touch it only while holding its lock.
	 */
	private final List<Heart> mHearts = new ArrayList<Heart>();
	private final Random mRandom = new Random();
	/**
	 * Shared by all hearts; drawFrame sets the alpha before every drawBitmap, so one heart's fade
	 * never carries over to the next.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix mMatrix = new Matrix();
	private Thread mThread = null;
	/**
	 * Both flags are volatile so that changes made on the UI thread are seen by the render loop;
	 * mRunning ends the loop, and once mDestroyed is set nothing clears it again.
	 */
	private volatile boolean mRunning = false;
	private volatile boolean mDestroyed = false;

	public VoteSurface(Context context) {
		super(context);
		init();
	}

	public VoteSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VoteSurface(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Keeps the surface above the window with a translucent format, so only the drawn hearts
		// cover what lies beneath.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().addCallback(this);
	}

	/** 放出一颗心 **/
	public void click(Bitmap bitmap) {
		if (bitmap == null || mDestroyed) {
			return;
		}
		Heart heart = new Heart();
		heart.bitmap = bitmap;
		heart.startTime = System.currentTimeMillis();
		// sway falls in [-1, 1) and scales the side-to-side swing in drawFrame, while phase falls
		// in [0, π) and shifts where the sine starts.
		heart.sway = mRandom.nextFloat() * 2 - 1;
		heart.phase = (float) (mRandom.nextFloat() * Math.PI);
		synchronized (mHearts) {
			mHearts.add(heart);
			// Wakes the render thread if it is blocked in wait because the list was empty.
			mHearts.notifyAll();
		}
	}

	/** 清除屏幕上所有的心 **/
	public void clear() {
		synchronized (mHearts) {
			mHearts.clear();
			// If hearts were being drawn, the next pass finds the list empty and draws one blank
			// frame, which wipes the surface.
			mHearts.notifyAll();
		}
	}

	/** 停止绘制，之后的 click 不再显示 **/
	public void destroy() {
		// mDestroyed is set first, so a click racing with this call is dropped and a later
		// surfaceCreated does not start a new thread.
		mDestroyed = true;
		clear();
		stopThread();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mDestroyed) {
			return;
		}
		// Set before start so the new thread's loop condition is already true.
		mRunning = true;
		mThread = new Thread(this, "VoteSurface");
		mThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopThread();
	}

	/**
	 * notifyAll releases a render thread blocked in wait, so it can see that mRunning is false and
	 * exit. The join is capped at 500 ms and is skipped when this runs on the render thread
	 * itself, because a thread cannot join itself.
	 */
	private void stopThread() {
		mRunning = false;
		synchronized (mHearts) {
			mHearts.notifyAll();
		}
		Thread thread = mThread;
		mThread = null;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void run() {
		// frame is reused on every pass. cleared records whether the last drawn frame was empty;
		// because it starts false, the first pass always draws once, even with no hearts, which
		// blanks the surface.
		List<Heart> frame = new ArrayList<Heart>();
		boolean cleared = false;
		while (mRunning) {
			synchronized (mHearts) {
				long now = System.currentTimeMillis();
				Iterator<Heart> it = mHearts.iterator();
				while (it.hasNext()) {
					// Example: a heart started at time 1000 is removed on the first pass where now
					// is at least 4000.
					if (now - it.next().startTime >= HEART_LIFE) {
						it.remove();
					}
				}
				if (mHearts.isEmpty() && cleared) {
					try {
						// wait releases the lock until click, clear or stopThread notifies;
						// continue then re-checks mRunning before doing any work.
						mHearts.wait();
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}
				frame.clear();
				// Drawing from a copy keeps the lock held only briefly, so click is not blocked
				// while a frame renders.
				frame.addAll(mHearts);
			}
			drawFrame(frame);
			cleared = frame.isEmpty();
			try {
				// A sleep of 16 ms caps the loop at roughly 60 frames a second, plus the time each
				// draw takes.
				Thread.sleep(FRAME_TIME);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void drawFrame(List<Heart> hearts) {
		SurfaceHolder holder = getHolder();
		// lockCanvas gives null while the surface is not ready, and in that case the frame is
		// skipped.
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			return;
		}
		try {
			// Clears to fully transparent first, because pixels from the previous frame stay on
			// the surface.
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			int width = getWidth();
			int height = getHeight();
			long now = System.currentTimeMillis();
			for (Heart heart : hearts) {
				if (heart.bitmap.isRecycled()) {
					continue;
				}
				// t is the heart's progress from 0 to 1, clamped at 1.
				float t = Math.min(1f, (now - heart.startTime) / (float) HEART_LIFE);
				// 出现时由小变大
				float scale = t < 0.1f ? 0.4f + 6f * t : 1f;
				float bw = heart.bitmap.getWidth() * scale;
				float bh = heart.bitmap.getHeight() * scale;
				// The bitmap starts centred and is pushed sideways by sway × half the free width ×
				// a sine × t, so the swing widens as the heart rises; with sway 1, a sine of 1 and
				// t = 1 the left edge sits at width − bw, touching the right side.
				float x = width / 2f - bw / 2
						+ heart.sway * (width - bw) / 2 * (float) Math.sin(t * Math.PI * 1.5 + heart.phase) * t;
				// y goes from height − bh at t = 0, bottom-aligned, to 0 at t = 1, top-aligned.
				float y = (height - bh) * (1 - t);
				// Scaling first and translating after makes (x, y) the top-left corner of the
				// scaled bitmap.
				mMatrix.setScale(scale, scale);
				mMatrix.postTranslate(x, y);
				// 后半程淡出
				mPaint.setAlpha(t < 0.5f ? 255 : (int) (255 * (1 - t) * 2));
				canvas.drawBitmap(heart.bitmap, mMatrix, mPaint);
			}
		} finally {
			// Runs in finally so the canvas is always posted and unlocked, even if a draw call
			// throws.
			holder.unlockCanvasAndPost(canvas);
		}
	}
}
