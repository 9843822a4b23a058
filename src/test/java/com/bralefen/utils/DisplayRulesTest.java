/*
 * Builds real views and adapters on a bare Activity and checks the text they render for audience
 * counts, finished-live durations, host-rank durations given in milliseconds, and comment times
 * relative to now. Each test pairs an input array with an expected-text array index by index,
 * feeds every input through the view or adapter, and compares the resulting TextView text.
 */
package com.bralefen.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.FeedInfo;
import com.bralefen.bean.comment.ReplyBean;
import com.bralefen.plugin.R;
import com.bralefen.ranklist.bean.RankDurationItemBean;
import com.bralefen.ranklist.hostranks.HostDurationRankListAdapter;
import com.bralefen.replay.ReplayCommentAdapter;
import com.bralefen.views.live.LiveFinishView;
import com.bralefen.views.userview.UserHorizonlListLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Counts and times as the first commit's screens show them (Utils.getFormatUserNum, TimeUtils).
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayRulesTest {

    private Activity activity;

    @Before
    public void setUp() {
        // A plain Activity only serves as the context; the views under test are created standalone
        // and never added to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void liveRoomAudienceCountsInWanAndYi() {
        UserHorizonlListLayout layout = new UserHorizonlListLayout(activity, null);
        TextView online = (TextView) layout.findViewById(R.id.user_num_tv);
        TextView total = (TextView) layout.findViewById(R.id.user_total_num_tv);

        // Worked pairs: 9999 stays as is; 10000 shows as 1万 with no ".0"; 12345 gives 1.2万;
        // 99999999 gives 9999.9万, so the decimal is cut rather than rounded, since rounding would
        // reach 10000.0万; from 100000000 the unit is 亿, and 150000000 gives 1.5亿.
        int[] counts = {9999, 10000, 12345, 99999999, 100000000, 150000000};
        String[] shown = {"9999", "1万", "1.2万", "9999.9万", "1亿", "1.5亿"};
        for (int i = 0; i < counts.length; i++) {
            layout.setUserNum(counts[i]);
            assertEquals("在线" + shown[i] + "人", online.getText().toString());
        }
        // The total uses the same scaling behind its own prefix: 25000 gives 2.5万.
        layout.setTotalUserNum(25000);
        assertEquals("累计2.5万人", total.getText().toString());
    }

    @Test
    public void finishedLiveDurationInMinutesOrHours() {
        LiveFinishView view = new LiveFinishView(activity);
        TextView duration = (TextView) view.findViewById(R.id.finish_text_duration);

        // Under an hour shows mm:ss, as in 59 giving 00:59 and 600 giving 10:00; from an hour it
        // is hh:mm:ss, as in 3661 giving 01:01:01; a zero duration is expected to show as 00:01.
        long[] seconds = {59, 600, 3661, 36000, 0};
        String[] shown = {"00:59", "10:00", "01:01:01", "10:00:00", "00:01"};
        for (int i = 0; i < seconds.length; i++) {
            FeedInfo feed = new FeedInfo();
            feed.duration = seconds[i];
            view.setFinishData(feed, null);
            assertEquals(shown[i], duration.getText().toString());
        }
    }

    @Test
    public void hostRankDurationFromMillisecondsToDaysHoursMinutes() {
        // Worked values: 90061000 ms is 90061 s, which is 86400 s (1 day) plus 3661 s (1 h 1 min 1
        // s), and the seconds are dropped; 3600000 is exactly 1 h with no day part shown; 59000 is
        // under a minute, so 0分钟; 7260000 is 7260 s, giving 2 h 1 min.
        String[] scores = {"90061000", "3600000", "59000", "7260000"};
        String[] shown = {"1天1小时1分钟", "1小时0分钟", "0分钟", "2小时1分钟"};
        List<RankDurationItemBean> items = new ArrayList<RankDurationItemBean>();
        for (String score : scores) {
            RankDurationItemBean item = new RankDurationItemBean();
            item.score = score;
            item.userinfo = new AuchorBean();
            item.userinfo.uid = "u" + score;
            item.userinfo.nickname = "主播";
            items.add(item);
        }
        HostDurationRankListAdapter adapter = new HostDurationRankListAdapter(activity, items, "时长");
        FrameLayout parent = new FrameLayout(activity);
        // the first three rows use the top layout, the fourth the normal one
        for (int i = 0; i < scores.length; i++) {
            View row = adapter.getView(i, null, parent);
            assertEquals(shown[i], ((TextView) row.findViewById(R.id.score_tv)).getText().toString());
        }
    }

    @Test
    public void commentTimeRelativeToNow() {
        long now = System.currentTimeMillis();
        Calendar lastYear = Calendar.getInstance();
        // Noon on 5 March of last year: a date from an earlier year is expected in full yyyy-MM-dd
        // form.
        lastYear.set(lastYear.get(Calendar.YEAR) - 1, Calendar.MARCH, 5, 12, 0, 0);
        List<String> addtimes = new ArrayList<String>();
        List<String> shown = new ArrayList<String>();
        // Relative cases: 30 seconds ago reads 刚刚, five minutes and one second ago 5分钟前, three
        // hours and one second ago 3小时前.
        addtimes.add(server(now - 30 * 1000L));
        shown.add("刚刚");
        addtimes.add(server(now - 5 * 60 * 1000L - 1000));
        shown.add("5分钟前");
        addtimes.add(server(now - 3 * 3600 * 1000L - 1000));
        shown.add("3小时前");
        addtimes.add(server(lastYear.getTimeInMillis()));
        shown.add((lastYear.get(Calendar.YEAR)) + "-03-05");
        // The raw text 昨天 is passed as addtime itself and expected back unchanged.
        addtimes.add("昨天");
        shown.add("昨天");
        Calendar janFirst = Calendar.getInstance();
        janFirst.set(janFirst.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        if (now - janFirst.getTimeInMillis() > 2 * 86400 * 1000L) {
            // earlier this year (only testable from the 3rd of January on)
            addtimes.add(server(janFirst.getTimeInMillis()));
            // An older date within this year is expected as MM-dd with no year.
            shown.add("01-01");
        }

        List<ReplyBean> replies = new ArrayList<ReplyBean>();
        for (String addtime : addtimes) {
            ReplyBean reply = new ReplyBean();
            reply.addtime = addtime;
            reply.content = "好看";
            reply.user = new AuchorBean();
            reply.user.nickname = "观众";
            replies.add(reply);
        }
        ReplayCommentAdapter adapter = new ReplayCommentAdapter(activity, null, replies);
        FrameLayout parent = new FrameLayout(activity);
        for (int i = 0; i < replies.size(); i++) {
            View row = adapter.getView(i, null, parent);
            // The addtime is the assertion message, so a failure names the row that broke.
            assertEquals(addtimes.get(i), shown.get(i),
                    ((TextView) row.findViewById(R.id.replay_comment_item_time)).getText().toString());
        }
    }

    private static String server(long millis) {
        // Formats in yyyy-MM-dd HH:mm:ss in the JVM's default time zone, so milliseconds are
        // dropped from every timestamp built here.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
