// Stand-in for the app's own server (HttpConstant's endpoints), which can't be had here: a small working
// replacement on the JDK's com.sun.net.httpserver. It listens on 127.0.0.1 on a free port, keeps its data in
// memory and computes each answer from the request, in the envelope the app parses
// ({"errno":0,"errmsg":"","time":...,"data":{...}}). A request sent by Http.postEncrypt (one form field "data"
// holding the parameters encrypted with HttpEncryptUtils) is answered with the envelope encrypted the same way.
// Sign-in (/user/active) is a stand-in too: it accepts the host's token ("code") as given and checks nothing
// else. The app finds the server through the setting HttpConstant.KEY_SERVER (see useAsAppServer()).
// A live started with /live/start stays on the air until /live/stop and is kept afterwards as its replay (with no
// recording: there is no stream here). A wallet starts empty: only a test's setWallet, or a charge order a test's
// confirmLastCharge (the payment provider's notice) tells was paid, gives credit; gifts, fly comments and red packets
// move it between wallets.
// Handed the ChatServer it runs with (useChatServer), it sends into a live's chat room, after the request that causes
// it, the message the screens handle (ChatBean's JSON: type, roomid, time, text, extends), and keeps each message of a
// live with its time. A multipart upload's file is kept and served back under /file/.
// An ended live's feed names its replay: a playlist covering its duration and a subtitle of its room's messages
// (/vod/). The LiveCloud side at the SDK's fixed hosts (the dispatchers replay.example / play.example, the log upload
// logs.example) is answered here too, once routeFixedHosts() points those hosts at this server. Replies to a replay
// are kept; the SMS code of /user/getCode is printed ("code for <mobile>: <code>"), as the phone would show it.
package com.bralefen.stub.server;

import com.bralefen.network.HttpConstant;
import com.bralefen.stub.chat.ChatServer;
import com.engine.utils.HttpEncryptUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {

    /** a parameter is missing, empty or malformed (the app shows the errmsg of 1003..1104) */
    public static final int ERRNO_PARAM = 1003;
    /** no such user */
    public static final int ERRNO_NO_USER = 1004;
    /** the request's token is missing or unknown: the app signs the user out */
    public static final int ERRNO_TOKEN = 1104;
    /** the account is blocked */
    public static final int ERRNO_BLOCKED = 1105;
    /** the live (or replay) does not exist: the player and replay screens show the end */
    public static final int ERRNO_NO_LIVE = 1506;
    /** the commenter was silenced in this live */
    public static final int ERRNO_SILENCED = 1612;
    /** the other user has blacked the caller: a comment (1615), a private message (1615), a follow (1136) */
    public static final int ERRNO_BLACKED_BY_HOST = 1615;
    public static final int ERRNO_FOLLOW_BLACKED = 1136;
    /** a private message needs both users to follow each other (1622), and the caller not to black the receiver (1625) */
    public static final int ERRNO_NOT_MUTUAL = 1622;
    public static final int ERRNO_BLACKED_RECEIVER = 1625;
    /** the sender's balance is short of a gift, fly comment or red packet: the app opens the recharge dialog */
    public static final int ERRNO_BALANCE = 2202;
    /** grabbing a red packet: no such packet (2901), none left (2902: the app shows the finished packet), already grabbed (2903) */
    public static final int ERRNO_NO_PACKET = 2901;
    public static final int ERRNO_PACKET_EMPTY = 2902;
    public static final int ERRNO_PACKET_GRABBED = 2903;

    private static final String CHARSET = "UTF-8";
    private static final long FIRST_UID = 20000001L;
    private static final long FIRST_LIVEID = 30000001L;
    private static final int RANK_PAGE = 20;

    // users by uid; uid by account (source + "/" + rid); uid by token
    private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Set<String> blockedAccounts = new LinkedHashSet<String>();
    // black lists by uid
    private final Map<String, Set<String>> blackLists = new HashMap<String, Set<String>>();
    // lives by liveid, in the order they started; "uid" is the broadcaster's
    private final Map<String, JSONObject> lives = new LinkedHashMap<String, JSONObject>();
    // catalogues and cloud-control modules
    private final List<JSONObject> gifts = new ArrayList<JSONObject>();
    private final List<JSONObject> flyComments = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> configs = new LinkedHashMap<String, JSONObject>();
    private final List<String> requests = new ArrayList<String>();
    // whom each uid follows; the users silenced in each live; the reports ("user/uid", "feed/relateid")
    private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> silenced = new HashMap<String, Set<String>>();
    private final List<String> reports = new ArrayList<String>();
    // each live's room messages (ChatBean JSON with its time), in the order they were sent
    private final Map<String, List<String>> roomMessages = new HashMap<String, List<String>>();
    // gifts sent {sender, receiver, liveid, amount}; shares {uid, author, relateid, to}
    private final List<JSONObject> giftsSent = new ArrayList<JSONObject>();
    private final List<JSONObject> shares = new ArrayList<JSONObject>();
    // wallets by uid {uid, balance, income, balance_p, income_p}; red packets by ts_id; charge orders by sn
    private final Map<String, JSONObject> wallets = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> redPackets = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> charges = new LinkedHashMap<String, JSONObject>();
    // uploaded files by name, served under /file/
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private ChatServer chat;
    private final SecureRandom random = new SecureRandom();

    private HttpServer server;
    private ExecutorService executor;
    private long nextUid = FIRST_UID;
    private long nextLiveid = FIRST_LIVEID;

    public AppServer() {
        addGift("1", "玫瑰", 1, 2);
        addGift("2", "么么哒", 10, 2);
        addGift("3", "跑车", 1000, 2);
        addGift("4", "红包", 100, 1);
        addFlyComment("1", 1);
        setConfig("hardware_encode_switch", "1", 3600);
        setConfig("adjust_datarate_switch", "1", 3600);
        setConfig("background_music", "0", 3600);
        setConfig("invite_receive_switch", "0", 3600);
    }

    /** Starts listening on 127.0.0.1 on a free port. */
    public AppServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "AppServer");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** "127.0.0.1:port", the value of the app's server setting. */
    public String getAddress() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Points the app at this server: sets the System property HttpConstant.KEY_SERVER. HttpConstant reads it
     * once, when first used, so call this before the app's first request.
     */
    public AppServer useAsAppServer() {
        System.setProperty(HttpConstant.KEY_SERVER, getAddress());
        return this;
    }

    /** The chat server whose rooms this server tells of joins, comments, gifts and a live's end. */
    public AppServer useChatServer(ChatServer chat) {
        this.chat = chat;
        return this;
    }

    // ---- data ----

    /** The account (source, rid) is refused at sign-in with ERRNO_BLOCKED. */
    public synchronized void blockAccount(String source, String rid) {
        blockedAccounts.add(source + "/" + rid);
    }

    /** @return the user signed in under (source, rid), or null */
    public synchronized JSONObject getUser(String source, String rid) {
        String uid = accounts.get(source + "/" + rid);
        return uid == null ? null : users.get(uid);
    }

    public synchronized void addBlack(String uid, String blackedUid) {
        set(blackLists, uid).add(blackedUid);
    }

    /** subtype 1: red-packet gift, 2: plain gift */
    public synchronized void addGift(String giftid, String giftname, long amount, int subtype) {
        JSONObject gift = new JSONObject();
        put(gift, "giftid", giftid);
        put(gift, "giftname", giftname);
        put(gift, "amount", amount);
        put(gift, "platform", "1");
        put(gift, "ordernum", gifts.size() + 1);
        put(gift, "is_show", true);
        put(gift, "subtype", subtype);
        put(gift, "discount", 0);
        gifts.add(gift);
    }

    public synchronized void addFlyComment(String flyid, long amount) {
        JSONObject fly = new JSONObject();
        put(fly, "flyid", flyid);
        put(fly, "amount", amount);
        put(fly, "platform", "1");
        flyComments.add(fly);
    }

    /** Sets the user's wallet: beans to spend (balance), coins held (balance_p) and coins earned (income_p). */
    public synchronized void setWallet(String uid, long balance, long balanceP, long incomeP) {
        put(wallet(uid), "balance", balance);
        put(wallet(uid), "balance_p", balanceP);
        put(wallet(uid), "income", incomeP);
        put(wallet(uid), "income_p", incomeP);
    }

    /**
     * The payment provider's notice that the user's last charge order was paid: credits its beans, once.
     * @return the beans credited (0 when the last order is paid already, or there is none)
     */
    public synchronized long confirmLastCharge(String uid) {
        JSONObject last = null;
        for (JSONObject order : charges.values()) {
            last = uid.equals(order.optString("uid")) ? order : last;
        }
        if (last == null || last.optInt("status") != 0) {
            return 0;
        }
        put(last, "status", 1);
        credit(uid, "balance", last.optLong("amount"));
        return last.optLong("amount");
    }

    /** A cloud-control module: its value and how long (seconds) the app may keep it. */
    public synchronized void setConfig(String module, String value, long expireSeconds) {
        JSONObject config = new JSONObject();
        put(config, "value", value);
        put(config, "expire", expireSeconds);
        configs.put(module, config);
    }

    /** The room messages of a live so far, each ChatBean's JSON with its time (seconds). */
    public synchronized List<String> getRoomMessages(String liveid) {
        List<String> list = roomMessages.get(liveid);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** The paths requested so far, in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    // ---- requests ----

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (serveLiveCloud(exchange, path)) {
            return;
        }
        if (path.startsWith("/file/")) {
            byte[] file;
            synchronized (this) {
                file = files.get(path.substring("/file/".length()));
            }
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null) {
                exchange.getResponseBody().write(file);
            }
            exchange.close();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] raw = readBytes(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(raw, contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()), params);
        } else {
            parseForm(new String(raw, CHARSET), params);
        }
        boolean encrypted = false;
        if (params.size() == 1 && params.containsKey("data")) {
            String plain = HttpEncryptUtils.decryptWithBase64AndAES(params.get("data"));
            if (plain != null) {
                try {
                    JSONObject json = new JSONObject(plain);
                    params.clear();
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        params.put(key, json.optString(key));
                    }
                    encrypted = true;
                } catch (JSONException e) {
                    // not the app's encrypted parameters: leave them as they came
                }
            }
        }
        int status = 200;
        JSONObject envelope = new JSONObject();
        put(envelope, "errno", 0);
        put(envelope, "errmsg", "");
        put(envelope, "time", System.currentTimeMillis());
        synchronized (this) {
            requests.add(path);
            try {
                JSONObject data = answer(path, params);
                if (data == null) {
                    System.err.println("AppServer: no endpoint " + path);
                    status = 404;
                    throw new Refusal(404, "no endpoint " + path);
                }
                put(envelope, "data", data);
            } catch (Refusal r) {
                put(envelope, "errno", r.errno);
                put(envelope, "errmsg", r.getMessage());
            }
        }
        String body = envelope.toString();
        if (encrypted) {
            body = HttpEncryptUtils.encryptWithAESAndBase64(body);
        }
        byte[] bytes = body.getBytes(CHARSET);
        exchange.getResponseHeaders().set("Content-Type",
                (encrypted ? "text/plain" : "application/json") + "; charset=" + CHARSET);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** @return the answer's data, or null for a path this server does not serve */
    private JSONObject answer(String path, Map<String, String> params) throws Refusal {
        JSONObject data = new JSONObject();
        switch (path) {
            case "/user/active": {
                String rid = required(params, "rid");
                String source = required(params, "source");
                required(params, "code");
                String account = source + "/" + rid;
                if (blockedAccounts.contains(account)) {
                    throw new Refusal(ERRNO_BLOCKED, "账号已被封禁");
                }
                String uid = accounts.get(account);
                boolean isNew = uid == null;
                if (isNew) {
                    uid = newUser(source, account).optString("uid");
                }
                signIn(uid, data);
                put(data, "isnew", isNew);
                return data;
            }
            case "/user/getUser": {
                String uid = user(required(params, "uid")).optString("uid");
                copy(publicUser(uid), data);
                put(data, "followings", set(follows, uid).size());
                int followers = 0;
                for (Set<String> followed : follows.values()) {
                    followers += followed.contains(uid) ? 1 : 0;
                }
                put(data, "followers", followers);
                String viewer = tokens.get(params.get("token"));
                put(data, "followed", viewer != null && set(follows, viewer).contains(uid));
                return data;
            }
            case "/user/followUser": {
                String uid = caller(params);
                String followed = user(required(params, "uid")).optString("uid");
                if (set(blackLists, followed).contains(uid)) {
                    throw new Refusal(ERRNO_FOLLOW_BLACKED, "对方已将你拉黑");
                }
                if (set(follows, uid).add(followed) && lives.containsKey(params.get("liveid"))) {
                    tell(params.get("liveid"), 17, uid, null);
                }
                return data;
            }
            case "/user/followCancel": {
                set(follows, caller(params)).remove(required(params, "uid"));
                return data;
            }
            case "/feed/messageCheck": {
                String uid = caller(params);
                String receiver = user(required(params, "receiver")).optString("uid");
                if (set(blackLists, uid).contains(receiver)) {
                    throw new Refusal(ERRNO_BLACKED_RECEIVER, "你已拉黑对方");
                }
                if (set(blackLists, receiver).contains(uid)) {
                    throw new Refusal(ERRNO_BLACKED_BY_HOST, "对方拒收你的私信");
                }
                if (!set(follows, uid).contains(receiver) || !set(follows, receiver).contains(uid)) {
                    throw new Refusal(ERRNO_NOT_MUTUAL, "只有互相关注才能私信");
                }
                return data;
            }
            case "/user/reportUser": {
                caller(params);
                reports.add("user/" + user(required(params, "uid")).optString("uid"));
                return data;
            }
            case "/user/reportFeed": {
                caller(params);
                reports.add("feed/" + live(required(params, "relateid")).optString("liveid"));
                return data;
            }
            case "/user/kickUser":
            case "/user/silenceUser": {
                JSONObject live = ownLive(params, "rid");
                String uid = user(required(params, "uid")).optString("uid");
                boolean kick = path.equals("/user/kickUser");
                if (!kick) {
                    set(silenced, live.optString("liveid")).add(uid);
                }
                tell(live.optString("liveid"), kick ? 37 : 18, uid, null);
                return data;
            }
            case "/user/blackList": {
                JSONArray array = new JSONArray();
                for (String blacked : set(blackLists, caller(params))) {
                    JSONObject item = new JSONObject();
                    put(item, "uid", blacked);
                    array.put(item);
                }
                put(data, "users", array);
                return data;
            }
            case "/user/blackUser": {
                addBlack(caller(params), required(params, "uid"));
                return data;
            }
            case "/user/blackCancelUser": {
                set(blackLists, caller(params)).remove(required(params, "uid"));
                return data;
            }
            case "/wallet/getGiftList": {
                List<JSONObject> list = page(gifts, params);
                put(data, "gift_list", new JSONArray(list));
                put(data, "totalnum", list.size());
                return data;
            }
            case "/wallet/flyComment": {
                List<JSONObject> list = page(flyComments, params);
                put(data, "flyscreen_list", new JSONArray(list));
                put(data, "totalnum", list.size());
                return data;
            }
            case "/wallet/getWallet": {
                put(data, "account", account(caller(params)));
                return data;
            }
            case "/wallet/getUserPocket": {
                put(data, "account", account(user(required(params, "userid")).optString("uid")));
                return data;
            }
            case "/wallet/sendGift": {
                String sender = caller(params);
                String receiver = user(required(params, "receiver")).optString("uid");
                String giftid = required(params, "giftid");
                JSONObject info = null;
                for (JSONObject gift : gifts) {
                    if (gift.optString("giftid").equals(giftid)) {
                        info = new JSONObject();
                        copy(gift, info);
                    }
                }
                if (info == null) {
                    throw new Refusal(ERRNO_PARAM, "参数错误：giftid");
                }
                long amount = info.optLong("amount");
                pay(sender, amount);
                for (String key : new String[] {"balance_p", "income", "income_p"}) {
                    credit(receiver, key, amount);
                }
                JSONObject sent = new JSONObject();
                put(sent, "sender", sender);
                put(sent, "receiver", receiver);
                put(sent, "liveid", required(params, "feedid"));
                put(sent, "amount", amount);
                giftsSent.add(sent);
                try {
                    // the burst (repeatId, repeatNum) and the gift's property as the sender sent them
                    put(info, "relativeInfo", new JSONObject(params.containsKey("giftjson") ? params.get("giftjson") : "{}"));
                } catch (JSONException e) {
                    throw new Refusal(ERRNO_PARAM, "参数错误：giftjson");
                }
                JSONObject gift = new JSONObject();
                put(gift, "giftinfo", info);
                put(gift, "sender", publicUser(sender));
                put(gift, "receiver", publicUser(receiver));
                put(gift, "sender_balance", wallet(sender).optLong("balance"));
                put(gift, "receiver_balance", wallet(receiver).optLong("balance"));
                put(gift, "receiver_income_p", wallet(receiver).optLong("income_p"));
                tell(sent.optString("liveid"), 30, sender, gift);
                put(data, "dcsn", params.get("dcsn"));
                return data;
            }
            case "/wallet/sendRedPacket":
            case "/wallet/sendAuchorRedPacket": {
                String sender = caller(params);
                String host = user(required(params, "hostuid")).optString("uid");
                String liveid = required(params, "feedid");
                boolean toHost = path.equals("/wallet/sendAuchorRedPacket");
                int amount = number(params, "amount");
                int shares = toHost ? 1 : number(params, "shares");
                if (shares == 0 || shares > amount) {
                    throw new Refusal(ERRNO_PARAM, "参数错误：shares");
                }
                pay(sender, amount);
                JSONObject item = new JSONObject();
                put(item, "ts_id", String.valueOf(redPackets.size() + 1));
                put(item, "type", toHost ? 3 : 2);
                put(item, "amount", amount);
                put(item, "shares", shares);
                put(item, "comment", params.containsKey("comment") ? params.get("comment") : "");
                JSONObject packet = new JSONObject();
                copy(item, packet);
                put(packet, "sender", sender);
                put(packet, "time", System.currentTimeMillis() / 1000);
                put(packet, "reshare", shares);
                put(packet, "left", amount);
                put(packet, "status", 0);
                put(packet, "receivers", new JSONArray());
                redPackets.put(item.optString("ts_id"), packet);
                if (toHost) {
                    grab(packet, host);
                }
                JSONObject ext = new JSONObject();
                put(ext, "sender", publicUser(sender));
                put(ext, "receiver", publicUser(host));
                put(ext, "iteminfo", item);
                put(ext, "host_amount", toHost ? amount : 0);
                put(ext, "host_income", wallet(host).optLong("income_p"));
                tell(liveid, 35, sender, ext);
                put(data, "ts_id", item.optString("ts_id"));
                return data;
            }
            case "/wallet/grabRedPacket": {
                String uid = caller(params);
                JSONObject packet = redPacket(params);
                JSONArray receivers = packet.optJSONArray("receivers");
                for (int i = 0; i < receivers.length(); i++) {
                    if (uid.equals(receivers.optJSONObject(i).optString("t_uid"))) {
                        throw new Refusal(ERRNO_PACKET_GRABBED, "你已抢过这个红包");
                    }
                }
                if (packet.optInt("reshare") == 0) {
                    throw new Refusal(ERRNO_PACKET_EMPTY, "红包已抢完");
                }
                grab(packet, uid);
                return data;
            }
            case "/wallet/getRedPacket": {
                String uid = caller(params);
                JSONObject packet = redPacket(params);
                for (String key : new String[] {"ts_id", "sender", "amount", "shares", "reshare", "comment", "status", "time"}) {
                    put(data, key, packet.opt(key));
                }
                int start = number(params, "start");
                int length = number(params, "length");
                JSONArray all = packet.optJSONArray("receivers");
                JSONArray receivers = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject receiver = all.optJSONObject(i);
                    if (uid.equals(receiver.optString("t_uid"))) {
                        JSONObject mine = new JSONObject();
                        put(mine, "amount", receiver.optLong("amount"));
                        put(data, "uid_hb", mine);
                    }
                    if (i >= start && receivers.length() < length) {
                        receivers.put(receiver);
                    }
                }
                put(data, "receivers", receivers);
                return data;
            }
            case "/wallet/getChargePack": {
                List<JSONObject> list = page(chargePacks(), params);
                put(data, "pack_list", new JSONArray(list));
                put(data, "totalnum", String.valueOf(list.size()));
                return data;
            }
            case "/wallet/doChargePack":
            case "/wallet/doCharge": {
                String uid = caller(params);
                int source = number(params, "source");
                boolean pack = path.equals("/wallet/doChargePack");
                String rmb = pack ? null : params.get("price_rmb");
                for (JSONObject item : pack ? chargePacks() : new ArrayList<JSONObject>()) {
                    if (item.optString("pack_id").equals(params.get("charge_pack"))) {
                        rmb = item.optString("rmb");
                    }
                }
                long amount = 0;
                try {
                    amount = Math.round(Double.parseDouble(rmb) * 10);
                } catch (RuntimeException e) {
                    // no such pack, or no price
                }
                if (amount <= 0 || (source != 1 && source != 2)) {
                    throw new Refusal(ERRNO_PARAM, "参数错误：" + (amount <= 0 ? "charge_pack, price_rmb" : "source"));
                }
                // an unpaid order: credited when confirmLastCharge tells of its payment
                String sn = String.valueOf(charges.size() + 1);
                JSONObject order = new JSONObject();
                put(order, "uid", uid);
                put(order, "ts_id", sn);
                put(order, "sn", sn);
                put(order, "amount", String.valueOf(amount));
                put(order, "price_rmb", rmb);
                put(order, "source", source);
                put(order, "status", 0);
                put(order, "type", pack ? 1 : 2);
                charges.put(sn, order);
                JSONObject wx = new JSONObject();
                put(wx, "bank_trade_code", "T" + sn);
                put(wx, "inner_trade_code", sn);
                put(wx, "channel_type", "IPAY_WEIXIN");
                JSONObject res = new JSONObject();
                put(res, "status", 0);
                put(res, "order_id", sn);
                // the Alipay order string, or the WeChat channel's trade
                put(res, "cdo", source == 1 ? "out_trade_no=\"" + sn + "\"&subject=\"" + amount + "花椒豆\"&total_fee=\""
                        + rmb + "\"" : wx.toString());
                JSONObject hbxt = new JSONObject();
                put(hbxt, "sn", sn);
                put(hbxt, "err", 0);
                put(hbxt, "desc", "");
                put(hbxt, "res", res);
                JSONObject info = new JSONObject();
                copy(order, info);
                put(data, "charge_info", info);
                put(data, "hbxt_info", hbxt);
                return data;
            }
            case "/live/start": {
                String uid = caller(params);
                JSONObject live = new JSONObject();
                put(live, "sn", required(params, "sn"));
                put(live, "liveid", String.valueOf(nextLiveid++));
                put(live, "content", params.get("content"));
                put(live, "location", params.get("location"));
                put(live, "network", params.get("network"));
                put(live, "addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                put(live, "praises", 0);
                put(live, "watches", 0);
                put(live, "finished", false);
                put(live, "uid", uid);
                lives.put(live.optString("liveid"), live);
                JSONObject bean = new JSONObject();
                copy(live, bean);
                bean.remove("uid");
                put(data, "live", bean);
                return data;
            }
            case "/live/stop": {
                JSONObject live = ownLive(params, "liveid");
                put(live, "finished", true);
                put(live, "duration", params.get("duration"));
                JSONObject end = new JSONObject();
                put(end, "type", 0);
                tell(live.optString("liveid"), 3, null, end);
                put(data, "praises", live.optInt("praises"));
                put(data, "watches", live.optInt("watches"));
                return data;
            }
            case "/feed/getFeed": {
                copy(focus(live(required(params, "relateid"))), data);
                return data;
            }
            case "/feed/livePlay": {
                JSONObject live = live(required(params, "liveid"));
                put(live, "watches", live.optInt("watches") + 1);
                JSONObject join = new JSONObject();
                put(join, "watches", live.optInt("watches"));
                tell(live.optString("liveid"), 10, tokens.get(params.get("token")), join);
                return data;
            }
            case "/feed/commentFeed": {
                String uid = caller(params);
                JSONObject live = live(required(params, "liveid"));
                String liveid = live.optString("liveid");
                String content = required(params, "content");
                if (set(silenced, liveid).contains(uid)) {
                    throw new Refusal(ERRNO_SILENCED, "您已被播主禁言");
                }
                if (set(blackLists, live.optString("uid")).contains(uid)) {
                    throw new Refusal(ERRNO_BLACKED_BY_HOST, "您已被播主拉黑");
                }
                JSONObject comment = new JSONObject();
                String flyid = params.get("gift");
                for (JSONObject fly : flyComments) {
                    if (fly.optString("flyid").equals(flyid)) {
                        pay(uid, fly.optLong("amount"));
                        put(comment, "gift", fly.optLong("amount"));
                    }
                }
                put(comment, "text", content);
                tell(liveid, 9, uid, comment);
                return data;
            }
            case "/feed/praiseFeed": {
                String uid = caller(params);
                JSONObject live = live(required(params, "liveid"));
                int num = Math.max(1, params.containsKey("num") ? number(params, "num") : 1);
                put(live, "praises", live.optInt("praises") + num);
                JSONObject praise = new JSONObject();
                put(praise, "num", num);
                put(praise, "total", live.optInt("praises"));
                tell(live.optString("liveid"), 8, uid, praise);
                return data;
            }
            case "/other/uploadImage":
            case "/other/uploadCapture": {
                caller(params);
                put(data, "url", "http://" + getAddress() + "/file/" + required(params, "file"));
                return data;
            }
            case "/live/setCover": {
                JSONObject live = ownLive(params, "liveid");
                put(live, "cover", required(params, "image"));
                return data;
            }
            case "/other/getShareInfo": {
                JSONObject author = user(required(params, "author"));
                JSONObject live = live(required(params, "relateid"));
                put(data, "title", author.optString("nickname") + "的直播");
                put(data, "content", author.optString("nickname") + "正在直播" + live.optString("content") + "，快来看");
                put(data, "image", live.has("cover") ? live.optString("cover") : author.optString("avatar"));
                put(data, "url", "http://" + getAddress() + "/share/" + required(params, "type") + "/"
                        + live.optString("liveid"));
                return data;
            }
            case "/share/shareStatistic": {
                JSONObject share = new JSONObject();
                put(share, "uid", caller(params));
                put(share, "author", user(required(params, "author")).optString("uid"));
                put(share, "relateid", required(params, "relateid"));
                put(share, "to", params.get("to"));
                shares.add(share);
                return data;
            }
            case "/rank/disGiftSend": {
                String receiver = required(params, "feed_uid");
                Map<String, Long> scores = new HashMap<String, Long>();
                for (JSONObject gift : giftsSent) {
                    if (receiver.equals(gift.optString("receiver"))) {
                        add(scores, gift.optString("sender"), gift.optLong("amount"));
                    }
                }
                String me = params.get("uid");
                List<String> ranked = ranked(scores);
                JSONArray rank = new JSONArray();
                for (String uid : rankPage(ranked, data, params)) {
                    JSONObject item = new JSONObject();
                    put(item, "uid", uid);
                    put(item, "score", scores.get(uid));
                    put(item, "level", users.get(uid).optInt("level"));
                    put(item, "isFollowed", me != null && set(follows, me).contains(uid));
                    put(item, "user", publicUser(uid));
                    rank.put(item);
                }
                put(data, "rank", rank);
                if (me != null && users.containsKey(me)) {
                    JSONObject my = new JSONObject();
                    put(my, "pos", ranked.indexOf(me) + 1);
                    put(my, "score", scores.containsKey(me) ? scores.get(me) : 0);
                    put(my, "user", publicUser(me));
                    put(data, "my", my);
                }
                return data;
            }
            case "/rank/getShareRank": {
                String author = required(params, "author");
                Map<String, Long> scores = new HashMap<String, Long>();
                for (JSONObject share : shares) {
                    if (author.equals(share.optString("author"))) {
                        add(scores, share.optString("uid"), 1);
                    }
                }
                JSONArray rank = new JSONArray();
                for (String uid : rankPage(ranked(scores), data, params)) {
                    JSONObject item = new JSONObject();
                    put(item, "uid", uid);
                    put(item, "num", String.valueOf(scores.get(uid)));
                    put(item, "userInfo", publicUser(uid));
                    rank.put(item);
                }
                put(data, "rank", rank);
                return data;
            }
            case "/rank/getAuthorRank": {
                required(params, "author");
                Map<String, Long> scores = new HashMap<String, Long>();
                for (JSONObject live : lives.values()) {
                    if (live.optBoolean("finished")) {
                        add(scores, live.optString("uid"), live.optLong("duration"));
                    }
                }
                JSONArray rank = new JSONArray();
                for (String uid : rankPage(ranked(scores), data, params)) {
                    JSONObject item = new JSONObject();
                    // the seconds /live/stop was told, in the milliseconds the app reads
                    put(item, "score", String.valueOf(scores.get(uid) * 1000));
                    put(item, "userinfo", publicUser(uid));
                    rank.put(item);
                }
                put(data, "rank", rank);
                return data;
            }
            case "/reply/getReplies": {
                String pid = live(required(params, "pid")).optString("liveid");
                long offset = params.containsKey("offset") ? number(params, "offset") : 0;
                boolean older = "0".equals(params.get("direct"));
                List<JSONObject> list = new ArrayList<JSONObject>();
                int total = 0;
                for (JSONObject reply : replies.values()) {
                    if (pid.equals(reply.optString("pid")) && !reply.optBoolean("deleted")) {
                        total++;
                        long rid = reply.optLong("rid");
                        if (older ? rid < offset : rid > offset) {
                            list.add(0, reply);
                        }
                    }
                }
                JSONArray page = new JSONArray();
                for (int i = 0; i < list.size() && i < REPLY_PAGE; i++) {
                    page.put(replyJson(list.get(i)));
                }
                put(data, "replies", page);
                put(data, "more", list.size() > REPLY_PAGE);
                put(data, "total", total);
                return data;
            }
            case "/reply/sendReply": {
                String uid = caller(params);
                JSONObject live = live(required(params, "pid"));
                String content = params.get("content");
                if (content == null || content.trim().length() == 0) {
                    throw new Refusal(ERRNO_PARAM, "评论内容不能为空");
                }
                if (set(blackLists, live.optString("uid")).contains(uid)) {
                    throw new Refusal(ERRNO_REPLY_BLOCKED, "您已被屏蔽");
                }
                String qid = params.get("qid");
                if (qid != null && qid.length() > 0) {
                    JSONObject quoted = replies.get(qid);
                    if (quoted == null || quoted.optBoolean("deleted")
                            || !quoted.optString("pid").equals(live.optString("liveid"))) {
                        throw new Refusal(ERRNO_REPLY_DELETED, "该内容已被删除");
                    }
                }
                JSONObject reply = new JSONObject();
                put(reply, "rid", String.valueOf(nextRid++));
                put(reply, "pid", live.optString("liveid"));
                put(reply, "uid", uid);
                put(reply, "content", content);
                put(reply, "qid", qid);
                put(reply, "addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                replies.put(reply.optString("rid"), reply);
                return replyJson(reply);
            }
            case "/reply/deleteReply":
            case "/reply/reportReply": {
                String uid = caller(params);
                JSONObject reply = replies.get(required(params, "rid"));
                if (reply == null || reply.optBoolean("deleted")) {
                    throw new Refusal(ERRNO_REPLY_DELETED, "该内容已被删除");
                }
                if (path.equals("/reply/reportReply")) {
                    reports.add("reply/" + reply.optString("rid"));
                } else if (uid.equals(reply.optString("uid"))) {
                    put(reply, "deleted", true);
                } else {
                    throw new Refusal(ERRNO_PARAM, "不是你的评论");
                }
                return data;
            }
            case "/user/getCode": {
                String mobile = mobile(params, "mobile");
                required(params, "type");
                String captcha = params.get("captcha");
                if (codes.containsKey(mobile) && captcha != null && !captcha.equals(captchas.remove(mobile))) {
                    throw new Refusal(ERRNO_CAPTCHA, "请输入图形验证码");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                System.out.println("code for " + mobile + ": " + code);
                return data;
            }
            case "/user/captcha": {
                String mobile = mobile(params, "mobile");
                String captcha = String.format("%04d", random.nextInt(10000));
                captchas.put(mobile, captcha);
                System.out.println("captcha for " + mobile + ": " + captcha);
                String file = newToken() + ".png";
                files.put(file, captchaImage(captcha));
                put(data, "captcha", "http://" + getAddress() + "/file/" + file);
                return data;
            }
            case "/user/register": {
                String mobile = mobile(params, "mobile");
                String password = required(params, "password");
                checkCode(mobile, params);
                if (accounts.containsKey("mobile/" + mobile)) {
                    throw new Refusal(ERRNO_REGISTERED, "该手机号已注册");
                }
                JSONObject user = newUser("mobile", "mobile/" + mobile);
                if (params.containsKey("nickname")) {
                    put(user, "nickname", params.get("nickname"));
                }
                put(user, "avatar", params.get("avatar"));
                passwords.put(user.optString("uid"), password);
                codes.remove(mobile);
                signIn(user.optString("uid"), data);
                return data;
            }
            case "/user/bind": {
                String uid = caller(params);
                String rid = mobile(params, "rid");
                String account = required(params, "source") + "/" + rid;
                checkCode(rid, params);
                String owner = accounts.get(account);
                if (owner != null && !owner.equals(uid)) {
                    throw new Refusal(ERRNO_BIND_TAKEN, "该手机号已绑定其他账号");
                }
                for (Map.Entry<String, String> bound : accounts.entrySet()) {
                    if (bound.getKey().startsWith("mobile/") && bound.getValue().equals(uid) && !bound.getKey().equals(account)) {
                        throw new Refusal(ERRNO_BIND_HAS_MOBILE, "你已绑定过其他手机号");
                    }
                }
                if (blockedAccounts.contains(account)) {
                    throw new Refusal(ERRNO_BIND_BLOCKED, "该手机号已被封禁");
                }
                accounts.put(account, uid);
                if (params.containsKey("password")) {
                    passwords.put(uid, params.get("password"));
                }
                codes.remove(rid);
                return data;
            }
            case "/user/modifyVerifiedInfo": {
                JSONObject request = new JSONObject();
                put(request, "uid", caller(params));
                String mobile = mobile(params, "mobile");
                checkCode(mobile, params);
                for (String key : new String[] {"nickname", "signature", "realname", "hide_realname", "credentials",
                        "hide_credentials"}) {
                    put(request, key, params.get(key));
                }
                verifyRequests.add(request);
                codes.remove(mobile);
                return data;
            }
            case "/feed/getFeeds": {
                if (!"live".equals(required(params, "name"))) {
                    throw new Refusal(ERRNO_PARAM, "参数错误：name");
                }
                int offset = number(params, "offset");
                int num = number(params, "num");
                JSONArray feeds = new JSONArray();
                int onAir = 0;
                for (JSONObject live : lives.values()) {
                    if (!live.optBoolean("finished") && onAir++ >= offset && feeds.length() < num) {
                        feeds.put(focus(live));
                    }
                }
                put(data, "feeds", feeds);
                put(data, "offset", String.valueOf(offset + feeds.length()));
                put(data, "total", String.valueOf(onAir));
                return data;
            }
            case "/other/cloudControl": {
                for (String module : required(params, "module").split(",")) {
                    JSONObject config = configs.get(module.trim());
                    if (config != null) {
                        put(data, module.trim(), config);
                    }
                }
                return data;
            }
            default:
                return null;
        }
    }

    // the entries of the request's platform, from "start", at most "length" of them
    private static List<JSONObject> page(List<JSONObject> all, Map<String, String> params) throws Refusal {
        String platform = required(params, "platform");
        int start = number(params, "start");
        int length = number(params, "length");
        List<JSONObject> list = new ArrayList<JSONObject>();
        int index = 0;
        for (JSONObject item : all) {
            if (!platform.equals(item.optString("platform"))) {
                continue;
            }
            if (index++ >= start && list.size() < length) {
                list.add(item);
            }
        }
        return list;
    }

    private JSONObject live(String liveid) throws Refusal {
        JSONObject live = lives.get(liveid);
        if (live == null) {
            throw new Refusal(ERRNO_NO_LIVE, "直播不存在");
        }
        return live;
    }

    // a live as the app's FocusInfo: type 1 while on the air, 2 (its replay) once ended
    private JSONObject focus(JSONObject live) {
        JSONObject feed = new JSONObject();
        put(feed, "relateid", live.optString("liveid"));
        put(feed, "sn", live.optString("sn"));
        put(feed, "title", live.opt("content"));
        put(feed, "praises", live.optInt("praises"));
        put(feed, "watches", live.optInt("watches"));
        put(feed, "publishtime", live.optString("addtime"));
        put(feed, "location", live.opt("location"));
        put(feed, "network", live.opt("network"));
        put(feed, "duration", live.optLong("duration"));
        put(feed, "image", live.opt("cover"));
        if (live.optBoolean("finished")) {
            putReplay(live, feed);
        }
        JSONObject focus = new JSONObject();
        put(focus, "type", live.optBoolean("finished") ? 2 : 1);
        put(focus, "creatime", live.optString("addtime"));
        put(focus, "author", publicUser(live.optString("uid")));
        put(focus, "feed", feed);
        return focus;
    }

    // the live named by the request's parameter, which must be the caller's own
    private JSONObject ownLive(Map<String, String> params, String name) throws Refusal {
        String uid = caller(params);
        JSONObject live = live(required(params, name));
        if (!uid.equals(live.optString("uid"))) {
            throw new Refusal(ERRNO_PARAM, "不是你的直播");
        }
        return live;
    }

    private JSONObject user(String uid) throws Refusal {
        JSONObject user = users.get(uid);
        if (user == null) {
            throw new Refusal(ERRNO_NO_USER, "用户不存在");
        }
        return user;
    }

    // a user as others see them: without the token
    private JSONObject publicUser(String uid) {
        JSONObject user = new JSONObject();
        copy(users.get(uid), user);
        user.remove("token");
        return user;
    }

    private static Set<String> set(Map<String, Set<String>> sets, String key) {
        Set<String> set = sets.get(key);
        if (set == null) {
            set = new LinkedHashSet<String>();
            sets.put(key, set);
        }
        return set;
    }

    private static void add(Map<String, Long> scores, String uid, long score) {
        Long old = scores.get(uid);
        scores.put(uid, (old == null ? 0 : old) + score);
    }

    // the uids by score, highest first
    private static List<String> ranked(final Map<String, Long> scores) {
        List<String> uids = new ArrayList<String>(scores.keySet());
        Collections.sort(uids, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return scores.get(b).compareTo(scores.get(a));
            }
        });
        return uids;
    }

    // the page of the ranked uids from the request's offset; puts the next offset and whether there are more
    private static List<String> rankPage(List<String> ranked, JSONObject data, Map<String, String> params)
            throws Refusal {
        int offset = params.containsKey("offset") ? number(params, "offset") : 0;
        int end = Math.min(ranked.size(), offset + RANK_PAGE);
        List<String> page = offset < end ? ranked.subList(offset, end) : new ArrayList<String>();
        put(data, "offset", end);
        put(data, "more", end < ranked.size());
        return page;
    }

    /**
     * Sends a message into the live's chat room, as the app's server does, and keeps it for the live's replay.
     * uid: the user the message is about (extends carries their uid, nickname, avatar and level), or null.
     */
    private void tell(String liveid, int type, String uid, JSONObject ext) {
        JSONObject message = new JSONObject();
        put(message, "type", type);
        put(message, "roomid", liveid);
        put(message, "time", System.currentTimeMillis() / 1000);
        JSONObject extend = ext == null ? new JSONObject() : ext;
        if (extend.has("text")) {
            put(message, "text", extend.remove("text"));
        }
        if (uid != null) {
            JSONObject user = users.get(uid);
            for (String key : new String[] {"nickname", "avatar", "level", "verified"}) {
                put(extend, key, user.opt(key));
            }
            put(extend, "uid", uid);
        }
        put(extend, "liveid", liveid);
        put(message, "extends", extend);
        String text = message.toString();
        List<String> list = roomMessages.get(liveid);
        if (list == null) {
            list = new ArrayList<String>();
            roomMessages.put(liveid, list);
        }
        list.add(text);
        if (chat != null) {
            chat.sendMessage(liveid, uid == null ? liveid : uid, text);
        }
    }

    // the user's wallet as the app reads it: beans to spend (balance), coins held (balance_p) and earned (income, income_p)
    private JSONObject account(String uid) {
        JSONObject account = new JSONObject();
        copy(wallet(uid), account);
        return account;
    }

    private JSONObject wallet(String uid) {
        JSONObject wallet = wallets.get(uid);
        if (wallet == null) {
            wallet = new JSONObject();
            put(wallet, "uid", uid);
            for (String key : new String[] {"balance", "income", "balance_p", "income_p"}) {
                put(wallet, key, 0);
            }
            wallets.put(uid, wallet);
        }
        return wallet;
    }

    private void credit(String uid, String key, long amount) {
        put(wallet(uid), key, wallet(uid).optLong(key) + amount);
    }

    // takes amount beans from the user's balance
    private void pay(String uid, long amount) throws Refusal {
        if (amount <= 0) {
            throw new Refusal(ERRNO_PARAM, "参数错误：amount");
        }
        if (wallet(uid).optLong("balance") < amount) {
            throw new Refusal(ERRNO_BALANCE, "余额不足");
        }
        credit(uid, "balance", -amount);
    }

    // the packet named by the request's ts_id and sender
    private JSONObject redPacket(Map<String, String> params) throws Refusal {
        JSONObject packet = redPackets.get(required(params, "ts_id"));
        if (packet == null || !packet.optString("sender").equals(params.get("sender"))) {
            throw new Refusal(ERRNO_NO_PACKET, "红包不存在");
        }
        return packet;
    }

    // a share of the packet for the user, into their balance: the last share is what is left, another a random part
    // of at most twice the average that leaves each other share at least one bean
    private void grab(JSONObject packet, String uid) {
        int reshare = packet.optInt("reshare");
        long left = packet.optLong("left");
        long amount = reshare == 1 ? left : 1 + (long) (random.nextDouble() * (2 * left / reshare - 1));
        credit(uid, "balance", amount);
        JSONObject receiver = new JSONObject();
        put(receiver, "t_uid", uid);
        put(receiver, "amount", amount);
        put(receiver, "nickname", users.get(uid).optString("nickname"));
        put(receiver, "icon", users.get(uid).optString("avatar"));
        put(receiver, "t_comment", "");
        packet.optJSONArray("receivers").put(receiver);
        put(packet, "reshare", reshare - 1);
        put(packet, "left", left - amount);
        put(packet, "status", reshare == 1 ? 1 : 0);
    }

    // the charge packs: ten beans a yuan
    private static List<JSONObject> chargePacks() {
        List<JSONObject> packs = new ArrayList<JSONObject>();
        for (long rmb : new long[] {6, 30, 98, 298, 588}) {
            JSONObject pack = new JSONObject();
            put(pack, "pack_id", String.valueOf(packs.size() + 1));
            put(pack, "pack_name", rmb * 10 + "花椒豆");
            put(pack, "amount", String.valueOf(rmb * 10));
            put(pack, "rmb", String.valueOf(rmb));
            put(pack, "pack_desc", rmb + "元");
            put(pack, "platform", "1");
            packs.add(pack);
        }
        return packs;
    }

    private String caller(Map<String, String> params) throws Refusal {
        String uid = tokens.get(params.get("token"));
        if (uid == null) {
            throw new Refusal(ERRNO_TOKEN, "登录已失效，请重新登录");
        }
        return uid;
    }

    private static String required(Map<String, String> params, String name) throws Refusal {
        String value = params.get(name);
        if (value == null || value.length() == 0) {
            throw new Refusal(ERRNO_PARAM, "缺少参数：" + name);
        }
        return value;
    }

    private static int number(Map<String, String> params, String name) throws Refusal {
        try {
            int n = Integer.parseInt(required(params, name));
            if (n < 0) {
                throw new NumberFormatException();
            }
            return n;
        } catch (NumberFormatException e) {
            throw new Refusal(ERRNO_PARAM, "参数错误：" + name);
        }
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---- replays (the LiveCloud side), replies, registration ----

    /** the fixed hosts of the LiveCloud dispatchers (LiveCloudDispatch) and of the log upload (UploadLogZipUtils) */
    private static final List<String> FIXED_HOSTS = Arrays.asList("replay.example", "play.example", "logs.example");
    /** a replay's playlist is cut in segments of this many seconds */
    private static final int SEGMENT_SECONDS = 10;
    /** replies a page (newest first) */
    private static final int REPLY_PAGE = 20;
    /** a reply refused: the replay's author has blacked the sender (1550); the quoted reply is gone (1401) */
    public static final int ERRNO_REPLY_BLOCKED = 1550;
    public static final int ERRNO_REPLY_DELETED = 1401;
    /** a malformed mobile (1107), a wrong SMS code (1109), a mobile registered already (1112), a captcha needed (1120) */
    public static final int ERRNO_MOBILE = 1107;
    public static final int ERRNO_CODE = 1109;
    public static final int ERRNO_REGISTERED = 1112;
    public static final int ERRNO_CAPTCHA = 1120;
    /** bind conflicts: the mobile is another account's (1115), the caller has another mobile (1116), it is blocked (1117) */
    public static final int ERRNO_BIND_TAKEN = 1115;
    public static final int ERRNO_BIND_HAS_MOBILE = 1116;
    public static final int ERRNO_BIND_BLOCKED = 1117;

    // replies by rid (numbers, in the order they were sent; a deleted one stays, marked, for the quotes of it)
    private final Map<String, JSONObject> replies = new LinkedHashMap<String, JSONObject>();
    private long nextRid = 1;
    // the last SMS code and captcha sent to each mobile; passwords (MD5) by uid; verified-info requests to review
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final List<JSONObject> verifyRequests = new ArrayList<JSONObject>();

    /**
     * Points the fixed hosts (FIXED_HOSTS) at this server: sets the default ProxySelector so that their requests go
     * to this server as their HTTP proxy (the app's HttpURLConnections and its log-upload HttpClient follow it);
     * other hosts are routed as before.
     */
    public AppServer routeFixedHosts() {
        final ProxySelector others = ProxySelector.getDefault();
        final List<Proxy> here = Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getAddress()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (FIXED_HOSTS.contains(uri.getHost())) {
                    return here;
                }
                return others == null ? Collections.singletonList(Proxy.NO_PROXY) : others.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                if (others != null) {
                    others.connectFailed(uri, address, e);
                }
            }
        });
        return this;
    }

    /** The SMS code last sent to the mobile (what its owner reads on the phone), or null. */
    public synchronized String getSentCode(String mobile) {
        return codes.get(mobile);
    }

    // the LiveCloud side at its fixed hosts (reached through routeFixedHosts): the dispatchers and the log upload; and
    // a replay's playlist and subtitle under /vod/. false: a request to the app's server
    private boolean serveLiveCloud(HttpExchange exchange, String path) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        boolean fixed = FIXED_HOSTS.contains(host);
        if (!fixed && !path.startsWith("/vod/")) {
            return false;
        }
        byte[] upload = readBytes(exchange.getRequestBody());
        Map<String, String> params = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String body;
        synchronized (this) {
            requests.add(fixed ? host + path : path);
            if (host.equals("logs.example")) {
                files.put("log-" + newToken(), upload);
                body = "";
            } else {
                body = fixed ? dispatch(params) : replayFile(path);
            }
        }
        byte[] bytes = (body == null ? "" : body).getBytes(CHARSET);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
        return true;
    }

    // a dispatcher's answer (LiveCloudDispatch.getUrl): {"main": the address to play} in Base64, with three filler
    // characters after the first three; null for a stream this server doesn't have. A replay's address is its
    // playlist's (sn, stype m3u8); a live's is its stream's sn (stype rtmp), while it is on the air
    private String dispatch(Map<String, String> params) {
        String sn = params.get("sn");
        boolean replay = "m3u8".equals(params.get("stype"));
        for (JSONObject live : lives.values()) {
            boolean finished = live.optBoolean("finished");
            if (replay ? finished && vodUrl(live, ".m3u8").equals(sn) : !finished && live.optString("sn").equals(sn)) {
                JSONObject main = new JSONObject();
                put(main, "main", sn);
                String encoded = Base64.getEncoder().encodeToString(main.toString().getBytes(Charset.forName(CHARSET)));
                return encoded.substring(0, 3) + newToken().substring(0, 3) + encoded.substring(3);
            }
        }
        return null;
    }

    // "/vod/<liveid>.m3u8": an ended live's playlist, its duration in segments; "/vod/<liveid>.txt": its subtitle,
    // the room's messages up to the live's end, one a line, as ReplayManager reads it (plain text, not zipped)
    private String replayFile(String path) {
        String name = path.substring("/vod/".length());
        JSONObject live = name.indexOf('.') < 0 ? null : lives.get(name.substring(0, name.indexOf('.')));
        if (live == null || !live.optBoolean("finished")) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (name.endsWith(".m3u8")) {
            long duration = live.optLong("duration");
            sb.append("#EXTM3U\n#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append('\n');
            for (long at = 0; at < duration; at += SEGMENT_SECONDS) {
                sb.append("#EXTINF:").append(Math.min(SEGMENT_SECONDS, duration - at)).append(".0,\n")
                        .append(live.optString("liveid")).append('-').append(at / SEGMENT_SECONDS).append(".ts\n");
            }
            return sb.append("#EXT-X-ENDLIST\n").toString();
        }
        if (!name.endsWith(".txt")) {
            return null;
        }
        for (String message : getRoomMessages(live.optString("liveid"))) {
            sb.append(message).append('\n');
            try {
                if (new JSONObject(message).optInt("type") == 3) {
                    break;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    private String vodUrl(JSONObject live, String extension) {
        return "http://" + getAddress() + "/vod/" + live.optString("liveid") + extension;
    }

    // an ended live's replay in its feed: the playlist (played through the dispatcher), the subtitle, the replies
    private void putReplay(JSONObject live, JSONObject feed) {
        put(feed, "m3u8", vodUrl(live, ".m3u8"));
        put(feed, "subtitle", vodUrl(live, ".txt"));
        int count = 0;
        for (JSONObject reply : replies.values()) {
            count += reply.optString("pid").equals(live.optString("liveid")) && !reply.optBoolean("deleted") ? 1 : 0;
        }
        put(feed, "replies", count);
    }

    // a reply as the app reads it (ReplyBean): its author, and the reply it quotes
    private JSONObject replyJson(JSONObject reply) {
        JSONObject json = new JSONObject();
        for (String key : new String[] {"rid", "pid", "content", "addtime"}) {
            put(json, key, reply.opt(key));
        }
        put(json, "user", publicUser(reply.optString("uid")));
        JSONObject quoted = replies.get(reply.optString("qid"));
        if (quoted != null) {
            JSONObject quote = new JSONObject();
            put(quote, "qid", quoted.optString("rid"));
            put(quote, "deleted", quoted.optBoolean("deleted"));
            put(quote, "content", quoted.optBoolean("deleted") ? "" : quoted.optString("content"));
            put(quote, "user", publicUser(quoted.optString("uid")));
            put(json, "quote", quote);
        }
        return json;
    }

    // a new user of the account (source + "/" + rid)
    private JSONObject newUser(String source, String account) {
        String uid = String.valueOf(nextUid++);
        JSONObject user = new JSONObject();
        put(user, "uid", uid);
        put(user, "nickname", "用户" + uid);
        put(user, "source", source);
        put(user, "level", 1);
        users.put(uid, user);
        accounts.put(account, uid);
        return user;
    }

    // gives the user a new token (the old one signs in no more) and copies the user into data
    private void signIn(String uid, JSONObject data) {
        JSONObject user = users.get(uid);
        tokens.remove(user.optString("token"));
        String token = newToken();
        put(user, "token", token);
        tokens.put(token, uid);
        copy(user, data);
    }

    private static String mobile(Map<String, String> params, String name) throws Refusal {
        String mobile = required(params, name);
        if (!mobile.matches("1\\d{10}")) {
            throw new Refusal(ERRNO_MOBILE, "手机号格式不正确");
        }
        return mobile;
    }

    // the request's "code" is the SMS code last sent to the mobile
    private void checkCode(String mobile, Map<String, String> params) throws Refusal {
        String code = codes.get(mobile);
        if (code == null || !code.equals(params.get("code"))) {
            throw new Refusal(ERRNO_CODE, "验证码输入不正确");
        }
    }

    // the captcha's digits drawn on a PNG image
    private static byte[] captchaImage(String text) {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        g.drawString(text, 14, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void copy(JSONObject from, JSONObject to) {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(to, key, from.opt(key));
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), CHARSET);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), CHARSET);
            if (name.length() > 0) {
                params.put(name, value);
            }
        }
    }

    // a multipart/form-data body: each field's text into params; a file is kept, and params names it under its field
    private void parseMultipart(byte[] body, String boundary, Map<String, String> params) throws IOException {
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged
        String text = new String(body, "ISO-8859-1");
        for (String part : text.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = value.getBytes("ISO-8859-1");
            if (part.substring(0, headEnd).contains("filename=")) {
                String file = newToken() + ".jpg";
                synchronized (this) {
                    files.put(file, bytes);
                }
                params.put(name, file);
            } else {
                params.put(name, new String(bytes, CHARSET));
            }
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static class Refusal extends Exception {
        final int errno;

        Refusal(int errno, String errmsg) {
            super(errmsg);
            this.errno = errno;
        }
    }
}
