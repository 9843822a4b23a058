// Stand-in for the LiveCloud SDK's LiveCloudConfig (SDK not served by any reachable registry): only the
// members this project calls. The play url set by the player (setUrl) is what getUri hands to the engine.
package com.qihoo.livecloud.tools;

public class LiveCloudConfig {
    private String cid;
    private String uid;
    private String ver;
    private String bid;
    private String sid;
    private String mid;
    private String net;
    private String rid;
    private String token;
    private String ts;
    private String type;
    private String url;
    private String os = "android";
    private int ibMode = 0;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUri() {
        return url;
    }

    public String getOs() {
        return os;
    }

    public int getIbMode() {
        return ibMode;
    }

    @Override
    public String toString() {
        return "LiveCloudConfig{cid=" + cid + ", uid=" + uid + ", ver=" + ver + ", bid=" + bid
                + ", sid=" + sid + ", mid=" + mid + ", net=" + net + ", rid=" + rid + ", token=" + token
                + ", ts=" + ts + ", type=" + type + ", url=" + url + ", os=" + os + "}";
    }
}
