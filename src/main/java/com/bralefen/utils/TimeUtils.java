/*
 * Formats second counts as clock-style durations or day/hour/minute countdowns, parses date
 * strings with SimpleDateFormat in Locale.CHINA, and turns server timestamps into relative labels.
 * formatMessageCreateTime relies on getTime, whose 0 result doubles as the parse-failure signal.
 * Parsing and calendar comparisons use the device's default time zone.
 */
package com.bralefen.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final String SERVER_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 秒数格式化为时长：不足一小时为 "mm:ss"，否则 "HH:mm:ss"，各段两位、用 split 连接
     */
    public static String getTimeBySplite(long seconds, String split) {
        if (seconds < 0) {
            seconds = 0;
        }
        // E.g. 3725 seconds gives 1 h, 2 min, 5 s, shown as 01:02:05, and 125 gives 02:05. Hours
        // are not capped, so 100 hours prints as 100.
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        if (hour > 0) {
            return twoDigits(hour) + split + twoDigits(minute) + split + twoDigits(second);
        }
        return twoDigits(minute) + split + twoDigits(second);
    }

    private static String twoDigits(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * 按 pattern 解析日期，返回毫秒时间戳；解析失败返回 0
     */
    public static long getTime(String date, String pattern) {
        if (date == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 评论时间（"yyyy-MM-dd HH:mm:ss"）显示为：一分钟内"刚刚"，一小时内"N分钟前"，
     * 24 小时内"N小时前"，今年内"MM-dd"，更早"yyyy-MM-dd"；解析不了时原样返回
     */
    public static String formatMessageCreateTime(String addtime) {
        long time = getTime(addtime, SERVER_TIME_PATTERN);
        // Any result at or below 0, including failure, returns the raw text, or an empty string
        // for null.
        if (time <= 0) {
            return addtime == null ? "" : addtime;
        }
        long now = System.currentTimeMillis();
        long diff = (now - time) / 1000;
        // A time in the future gives a negative diff and so shows 刚刚.
        if (diff < 60) {
            return "刚刚";
        }
        if (diff < 3600) {
            return diff / 60 + "分钟前";
        }
        if (diff < 86400) {
            return diff / 3600 + "小时前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(now);
        // Only the calendar year is compared, so e.g. two days ago but in the previous year shows
        // the full date.
        if (then.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(time));
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * 秒数显示为"X天X小时X分钟"，从第一个不为 0 的单位开始，精确到分钟；不足一分钟为"0分钟"
     */
    public static String getCountDownYMDHMTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long day = seconds / 86400;
        long hour = seconds % 86400 / 3600;
        long minute = seconds % 3600 / 60;
        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day).append("天");
        }
        // Hours appear whenever days do, even as zero, e.g. 86460 seconds gives 1天0小时1分钟, while
        // 3599 gives 59分钟.
        if (day > 0 || hour > 0) {
            sb.append(hour).append("小时");
        }
        sb.append(minute).append("分钟");
        return sb.toString();
    }
}
