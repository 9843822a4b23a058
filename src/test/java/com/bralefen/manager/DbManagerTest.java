/*
 * Saves six PushBean rows through the DbManager singleton and reads them back with xUtils Selector
 * and WhereBuilder queries, checking filtering, descending order with a limit, counting, and
 * deletion by id.
 */
package com.bralefen.manager;

import static org.junit.Assert.assertEquals;

import com.bralefen.push.PushState;
import com.bralefen.push.bean.PushBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries built as PushMessage builds them, run by DbManager over Robolectric's default SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    @Test
    public void filteredQueryIsOrderedAndLimited() {
        DbManager db = DbManager.getInstance();
        List<PushBean> beans = new ArrayList<PushBean>();
        long[] times = {30, 10, 50, 20, 40, 60};
        for (int i = 0; i < times.length; i++) {
            PushBean bean = new PushBean();
            // Index 5, time 60, is the only comment; the other five rows are praise.
            bean.mType = i == 5 ? PushState.TYPE_COMMENT : PushState.TYPE_PRAISE;
            // Each trace id contains a quote, so the equality lookup on t'3 depends on the value
            // being quoted correctly in SQL.
            bean.mTraceid = "t'" + i;
            bean.mTime = times[i];
            beans.add(bean);
        }
        db.saveAll(beans);

        // Praise rows with time over 10, newest first, at most 3: times 30, 50, 20 and 40 qualify,
        // so the result is 50, 40, 30.
        List<PushBean> newest = db.find(Selector.from(PushBean.class)
                .where(WhereBuilder.b("mType", "=", PushState.TYPE_PRAISE).and("mTime", ">", 10))
                .orderBy("mTime", true).limit(3));
        assertEquals(3, newest.size());
        assertEquals(50, newest.get(0).mTime);
        assertEquals(40, newest.get(1).mTime);
        assertEquals(30, newest.get(2).mTime);
        assertEquals("t'2", newest.get(0).mTraceid);

        List<PushBean> oldest = db.find(Selector.from(PushBean.class).orderBy("mTime"));
        assertEquals(10, oldest.get(0).mTime);
        assertEquals(6, oldest.size());
        assertEquals(1, db.count(PushBean.class, WhereBuilder.b("mTraceid", "=", "t'3")));

        // Deletes the oldest row, time 10, by its generated _id, which leaves 5.
        db.delete(PushBean.class, WhereBuilder.b("_id", "=", oldest.get(0)._id));
        assertEquals(5, db.count(PushBean.class, null));
        assertEquals(0, db.count(PushBean.class, WhereBuilder.b("mTime", "=", 10)));
    }
}
