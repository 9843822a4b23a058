// Stand-in for the Qihoo statistics SDK's CustomEvent (not served by any reachable registry): only the
// members this project calls.
package com.qihoo.sdk.report.event;

import java.util.HashMap;

/**
 * 一次自定义事件
 */
public class CustomEvent {

    private final String key;
    private final String label;
    private final HashMap<String, String> segments;
    private final long time;
    private final long duration;
    private final int acc;

    public CustomEvent(String key, String label, HashMap<String, String> segments, long time, long duration, int acc) {
        this.key = key;
        this.label = label;
        this.segments = segments;
        this.time = time;
        this.duration = duration;
        this.acc = acc;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public HashMap getSegments() {
        return segments;
    }

    public long getTime() {
        return time;
    }

    public long getDuration() {
        return duration;
    }

    public int getAcc() {
        return acc;
    }
}
