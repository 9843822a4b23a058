package com.bralefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * What several tests share: bounded waits that run the main looper while worker threads answer, and setting
 * a singleton back to null so that it is built again.
 */
public final class TestHelper {

    private TestHelper() {
    }

    /**
     * Runs the main looper, with short sleeps, until the condition holds, for at most millis; returns whether it
     * holds at the end.
     */
    public static boolean idleUntil(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }

    /** runs the main looper for about millis, letting answers already on their way arrive */
    public static void idleFor(long millis) throws Exception {
        idleUntil(millis, () -> false);
    }

    /** waits at most 10 s until the latest toast says text */
    public static void waitForToast(String text) throws Exception {
        idleUntil(10 * 1000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    public static void clearStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
