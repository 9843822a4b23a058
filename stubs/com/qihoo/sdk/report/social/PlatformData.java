// Stand-in for the Qihoo statistics SDK's PlatformData (not served by any reachable registry): only the
// members this project calls (JsonBuilder.buildPlatformJson; the app records no social data).
package com.qihoo.sdk.report.social;

public class PlatformData {

    public enum Platform {
        WEIBO
    }

    public enum Gender {
        MALE, FEMALE
    }

    private final long time;
    private final Platform platform;
    private final String userId;
    private final String weiboId;
    private final String name;
    private final Gender gender;

    public PlatformData(long time, Platform platform, String userId, String weiboId, String name, Gender gender) {
        this.time = time;
        this.platform = platform;
        this.userId = userId;
        this.weiboId = weiboId;
        this.name = name;
        this.gender = gender;
    }

    public long getTime() {
        return time;
    }

    public Platform getPlatform() {
        return platform;
    }

    public String getUserId() {
        return userId;
    }

    public String getWeiboId() {
        return weiboId;
    }

    public String getName() {
        return name;
    }

    public Gender getGender() {
        return gender;
    }
}
