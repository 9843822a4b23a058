/*
 * Drives CycleDisplayView with raw touch events on a fixed 480 by 800 layout and watches what it
 * asks of a recording adapter. The adapter keeps the positions bound to the middle, upper and
 * lower slots, and a log of display binds and destroys. From this the tests read which item moved
 * into view and in what order. Swipes are either fast flings or slow drags that stop before
 * release. settle then steps the main looper and computeScroll so the snap animation finishes
 * before the tests assert.
 */
package com.bralefen.detail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * CycleDisplayView as CycleLivePlayerActivity uses it: the player in the middle, the previous and next items'
 * previews above and below; a vertical swipe moves to the next or previous item through the adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class CycleDisplayViewTest {

    /**
     * The swipe thresholds are measured against this height; with 800 pixels, half is 400, so
     * slowDrag(100, 600) moves 500 and changes item, while slowDrag(100, 200) moves 100 and does
     * not.
     */
    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;

    private Activity mActivity;
    private CycleDisplayView mView;

    /** records what the view asks of the adapter: "set:display:2", "destroy:left", ... */
    static class Adapter extends CycleDisplayView.CycleDisplayAdapter<View, View, View> {
        final int count;
        final List<String> log = new ArrayList<String>();
        /**
         * Starts at -1 so a slot the view never bound stays visibly unset; left and right work the
         * same way.
         */
        int display = -1;
        int left = -1;
        int right = -1;

        Adapter(Activity activity, int count) {
            super(new View(activity), new View(activity), new View(activity));
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public void setDisplayView(View display, int position) {
            this.display = position;
            // Only display binds are logged; preview binds just store their position, so the log
            // shows the destroy-then-bind order for a move.
            log.add("set:display:" + position);
        }

        @Override
        public void destroyDisplayView(View display) {
            log.add("destroy:display");
        }

        @Override
        public void setLeftPreviewView(View leftPreview, int position) {
            left = position;
        }

        @Override
        public void destroyLeftPreviewView(View leftPreview) {
            log.add("destroy:left");
        }

        @Override
        public void setRightPreviewView(View rightPreview, int position) {
            right = position;
        }

        @Override
        public void destroyRightPreviewView(View rightPreview) {
            log.add("destroy:right");
        }
    }

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mView = new CycleDisplayView(mActivity);
        mActivity.setContentView(mView);
        // Exact measure specs fix the view at WIDTH by HEIGHT, as it would be full screen inside
        // the activity.
        mView.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        mView.layout(0, 0, WIDTH, HEIGHT);
    }

    private Adapter adapter(int count, int position) {
        Adapter adapter = new Adapter(mActivity, count);
        mView.setAdapter(adapter);
        // Lays out again after the adapter is attached, then sets the start position.
        mView.layout(0, 0, WIDTH, HEIGHT);
        adapter.setPosition(position);
        // The log is cleared so each test sees only what its own swipes cause.
        adapter.log.clear();
        return adapter;
    }

    @Test
    public void swipesMoveToTheNextAndPreviousItem() {
        Adapter adapter = adapter(5, 2);
        // Position 2 of 5 binds 2 in the middle with 1 above and 3 below.
        assertEquals(Arrays.asList(2, 1, 3), Arrays.asList(adapter.display, adapter.left, adapter.right));

        // swipe up over most of the screen: the next item
        drag(700, 100);
        assertEquals(Arrays.asList(3, 2, 4), Arrays.asList(adapter.display, adapter.left, adapter.right));
        assertEquals(CycleDisplayView.ScrollDirection.RIGHT, mView.getLastScrollDirection());
        assertEquals(0, mView.getScrollY());
        // the old binding is destroyed before the new one is set
        assertEquals(Arrays.asList("destroy:left", "destroy:right", "destroy:display", "set:display:3"), adapter.log);

        // a short slow drag springs back to the same item
        slowDrag(100, 200);
        assertEquals(3, adapter.display);
        assertEquals(0, mView.getScrollY());

        // drag down over half the screen: the previous item
        slowDrag(100, 600);
        assertEquals(Arrays.asList(2, 1, 3), Arrays.asList(adapter.display, adapter.left, adapter.right));
        assertEquals(CycleDisplayView.ScrollDirection.LEFT, mView.getLastScrollDirection());
    }

    @Test
    public void itemsWrapAroundAtBothEnds() {
        Adapter adapter = adapter(3, 0);
        // With 3 items at position 0, the upper preview wraps to 2 and the lower one is 1.
        assertEquals(Arrays.asList(0, 2, 1), Arrays.asList(adapter.display, adapter.left, adapter.right));

        drag(100, 700);
        assertEquals(Arrays.asList(2, 1, 0), Arrays.asList(adapter.display, adapter.left, adapter.right));
        drag(700, 100);
        drag(700, 100);
        // Two swipes up go from 2 to 0, then to 1, whose neighbours wrap to 0 and 2.
        assertEquals(Arrays.asList(1, 0, 2), Arrays.asList(adapter.display, adapter.left, adapter.right));

        // a position out of range is taken as the nearest end, unless the list has just changed
        adapter.setPosition(7);
        // Without the changed flag, 7 is clamped to the last index, 2.
        assertEquals(2, adapter.display);
        adapter.setPosition(-1, true);
        // With the changed flag, -1 wraps to the last index rather than clamping to 0, and 3 below
        // wraps to 0.
        assertEquals(2, adapter.display);
        adapter.setPosition(3, true);
        assertEquals(0, adapter.display);
    }

    @Test
    public void aSingleItemDoesNotMove() {
        Adapter adapter = adapter(1, 0);
        // With one item, all three slots hold the same position 0.
        assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(adapter.display, adapter.left, adapter.right));
        drag(700, 100);
        assertEquals(0, adapter.display);
        assertEquals(CycleDisplayView.ScrollDirection.NONE, mView.getLastScrollDirection());
        assertFalse(adapter.log.contains("destroy:display"));
    }

    // a quick vertical swipe from fromY to toY, then the settle animation runs to its end
    private void drag(int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        // Every event shares the down time t; only the event time advances.
        mView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms apart, cover the distance in equal steps. For drag(700, 100), each
            // step is 60 pixels, fast enough to count as a fling. Integer division still lands
            // exactly on toY at i = 10.
            mView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        mView.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 200, toY, 0));
        settle();
    }

    // a drag too slow to fling: only the distance decides
    private void slowDrag(int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        mView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        // Moves to a third of the way at 500 ms and to toY at 1000 ms, then waits a full second
        // before release. The velocity at release is near zero, leaving only the distance to
        // decide.
        mView.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 200,
                fromY + (toY - fromY) / 3, 0));
        mView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 200, toY, 0));
        mView.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 200, toY, 0));
        settle();
    }

    private void settle() {
        // 40 frames of 16 ms give about 640 ms for the snap animation. computeScroll is called by
        // hand because nothing draws the view here.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            mView.computeScroll();
        }
    }
}
