/*
 * Exercises custom views off-screen on bare Activities: the pull-to-refresh list, the capped
 * newest-comments list with its unread tip, and the level badge. The helpers do by hand what a
 * running screen would: show and relayout measure and lay views out at fixed sizes and idle the
 * main looper. pull sends a synthetic finger gesture and steps computeScroll so scroll animations
 * advance. badgeColor draws the badge into a bitmap and samples one pixel. items builds numbered
 * strings whose values the list assertions name directly.
 */
package com.bralefen.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.gradual.GradualListView;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The rules inside the views that screens rest on: pull-to-refresh, the newest-comments list, the level badge.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    // ---- RefreshListView ----

    @Test
    public void pullDownPastTheHeaderRefreshesOnceUntilFinished() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshListView list = new RefreshListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items("x", 0, 3)));
        // The list is given a fixed 480 by 800 size before any touch is sent.
        show(activity, list, 480, 800);
        // A one-element array lets the anonymous listener increment a count the test can read.
        final int[] refreshes = new int[1];
        list.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void headerRefresh() {
                refreshes[0]++;
            }

            @Override
            public void footerRefresh() {
            }
        });
        // Every pull distance below is scaled by this height; a zero height would make those pulls
        // send no moves at all, hence the check.
        int header = list.getHeaderNormalHeight();
        assertTrue("the refresh header has no height", header > 0);

        // a pull shorter than the header springs back without refreshing
        pull(list, header / 2);
        assertEquals(0, refreshes[0]);

        pull(list, header * 4);
        assertEquals(1, refreshes[0]);
        // pulling again while it refreshes does not ask again
        pull(list, header * 4);
        assertEquals(1, refreshes[0]);

        // once the refresh is finished and the header has hidden, a new pull refreshes again
        list.setHeaderRefreshFinish(true);
        // 40 idles of 100 ms give 4 s of looper time, each followed by computeScroll so the
        // header's hide scroll can progress before the next pull.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            list.computeScroll();
        }
        pull(list, header * 4);
        assertEquals(2, refreshes[0]);

        // with header refresh switched off nothing is asked
        list.setHeaderRefreshFinish(true);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            list.computeScroll();
        }
        list.setHeaderRefreshEnable(false);
        pull(list, header * 4);
        assertEquals(2, refreshes[0]);
    }

    // ---- GradualListView / GradualLayout ----

    @Test
    public void gradualListShowsOnlyTheNewestComments() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GradualLayout layout = new GradualLayout(activity);
        GradualListView list = layout.getGradualListView();
        List<String> comments = items("c", 0, 250);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, comments);
        list.setAdapter(adapter);
        // The list shows only the newest MAX_SHOW_COUNT adapter items; with 250 items starting
        // from c150, the assertions imply a cap of 100.
        assertEquals(GradualListView.MAX_SHOW_COUNT, list.getCount());
        assertEquals("c150", list.getItemAtPosition(0));
        assertEquals("c249", list.getItemAtPosition(GradualListView.MAX_SHOW_COUNT - 1));

        // new comments push the oldest shown ones out
        adapter.addAll(items("c", 250, 3));
        // Three new items shift the shown window by three, to c153 through c252, while the count
        // stays at the cap.
        assertEquals(GradualListView.MAX_SHOW_COUNT, list.getCount());
        assertEquals("c153", list.getItemAtPosition(0));
        assertEquals("c252", list.getItemAtPosition(GradualListView.MAX_SHOW_COUNT - 1));

        // fewer comments than the limit are all shown
        adapter.clear();
        adapter.addAll(items("d", 0, 5));
        // Below the cap the count follows the adapter down, starting at its first item.
        assertEquals(5, list.getCount());
        assertEquals("d0", list.getItemAtPosition(0));
    }

    @Test
    public void gradualLayoutTipsUnreadCommentsOnlyWhenScrolledUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GradualLayout layout = new GradualLayout(activity);
        GradualListView list = layout.getGradualListView();
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items("c", 0, 60)));
        // At 300 pixels tall the 60 one-line rows overflow, so the list can be scrolled away from
        // the newest comment.
        show(activity, layout, 480, 300);
        // The tip is taken as the layout's second child.
        TextView tip = (TextView) layout.getChildAt(1);

        // at the newest comment: no tip
        layout.addUnReadTip(2);
        assertEquals(View.GONE, tip.getVisibility());

        list.setSelection(0);
        // setSelection(0) jumps to the oldest comment; relayout applies it so the layout sees the
        // list away from the bottom.
        relayout(layout, 480, 300);
        layout.addUnReadTip(2);
        layout.addUnReadTip(3);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Unread counts add up while scrolled up: 2 + 3 gives 5.
        assertEquals("5条新消息", tip.getText().toString());

        // the tip takes the list back to the newest comment
        tip.performClick();
        relayout(layout, 480, 300);
        assertEquals(View.GONE, tip.getVisibility());
        // After the click and a relayout, the last visible position is the last item, count - 1.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
    }

    // ---- UserLevelView ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userLevelViewShowsTheLevelItIsGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserLevelView view = new UserLevelView(activity);

        view.setLevel(5, false);
        assertEquals("LV5", view.getContentDescription());
        int low = badgeColor(view);
        // Width as measured inside badgeColor with unspecified specs, so it is the badge's natural
        // width for level 5.
        int narrow = view.getMeasuredWidth();

        view.setLevel(120, false);
        assertEquals("LV120", view.getContentDescription());
        int high = badgeColor(view);
        // A three-digit level gives a wider badge than a one-digit one.
        assertTrue(view.getMeasuredWidth() > narrow);
        assertNotEquals(low, high);

        view.setLevel(45, false);
        // Level 45 is expected to differ in colour from both 5 and 120, so the badge uses at least
        // three colours without the test fixing where they change.
        int forty = badgeColor(view);
        assertNotEquals(low, forty);
        assertNotEquals(high, forty);

        // an official account shows 官方 whatever its level
        view.setLevel(120, true);
        assertEquals("官方", view.getContentDescription());
        assertNotEquals(high, badgeColor(view));
    }

    // ---- helpers ----

    private static List<String> items(String prefix, int from, int count) {
        // Returns prefix + i for i from "from" up to from + count - 1: items("c", 250, 3) gives
        // c250, c251, c252.
        List<String> items = new ArrayList<String>();
        for (int i = from; i < from + count; i++) {
            items.add(prefix + i);
        }
        return items;
    }

    private static void show(Activity activity, View view, int width, int height) {
        // The view gets fixed layout params inside a fixed-size root, so it is attached to the
        // activity at the requested size before relayout.
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root, new ViewGroup.LayoutParams(width, height));
        relayout(view, width, height);
    }

    private static void relayout(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the view asks for; the layout places it at
        // the origin, and the idle runs any work posted during layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // a finger pulling down by distance pixels in 20-pixel steps, then let go
    private static void pull(View view, int distance) {
        // Each event takes its time from t, which advances 16 ms per move, roughly one frame.
        long t = SystemClock.uptimeMillis();
        int y = 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // The number of moves is distance / 20 rounded up: a distance of 50 sends 3 moves, so the
        // finger ends at y = 70.
        for (int moved = 0; moved < distance; moved += 20) {
            y += 20;
            t += 16;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 100, y, 0));
        // Ten 50 ms idles, each followed by computeScroll, give 500 ms for the list's spring-back
        // or refresh scroll to run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            view.computeScroll();
        }
    }

    // draws the badge and reads the colour just inside its left edge, on the middle line
    private static int badgeColor(UserLevelView view) {
        // Unspecified specs let the badge take its natural size, which changes with the level text
        // set just before.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // x = 2 is just inside the left edge and the middle row keeps the sample away from the top
        // and bottom edges; this needs a badge wider than two pixels.
        return bitmap.getPixel(2, view.getHeight() / 2);
    }
}
