package com.bralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.bralefen.detail.CycleLivePlayerActivity;
import com.bralefen.entry.EntryManager;
import com.bralefen.push.DefaultClientConfig;
import com.bralefen.stub.chat.ChatServer;
import com.bralefen.stub.server.AppServer;
import com.bralefen.user.UserUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * What several tests share: bounded waits that run the main looper while worker threads answer, setting
 * a singleton back to null so that it is built again, Android's part for services (Robolectric only records a
 * started or bound service): running the plug-in's started services and answering a bind with the host's service,
 * and the stand-in servers: started, and called as another user's app would.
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

    // the services running, one instance per class, as Android keeps them; the names of those provided for binds
    private static final Map<Class<?>, ServiceController<? extends Service>> sServices = new HashMap<>();
    private static final Set<String> sProvided = new HashSet<>();
    private static int sStartId;

    /**
     * Runs the services the plug-in started since the last call as Android would: creates each once, then
     * hands it each start's intent in onStartCommand. Binds to provided services, also recorded as started,
     * are left out.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (sProvided.contains(name)) {
                continue;
            }
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            ServiceController<? extends Service> service = sServices.get(cls);
            if (service == null) {
                service = Robolectric.buildService(cls, intent).create();
                sServices.put(cls, service);
            }
            service.withIntent(intent).startCommand(0, ++sStartId);
        }
    }

    /**
     * As a host declaring the service cls for action: creates it, and a bind to action (made explicit as
     * BraleFenCallbackService makes it, for a service signed as the app is) connects to what its onBind returns.
     */
    public static void provideService(Class<? extends Service> cls, String action) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app.getPackageName(), cls.getName());
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = component.getPackageName();
        resolve.serviceInfo.name = component.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), resolve);
        // installed apps are signed: the host's service is in this app, signed as it is
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        Intent bind = new Intent(action).setComponent(component);
        ServiceController<? extends Service> service = Robolectric.buildService(cls, bind).create();
        sServices.put(cls, service);
        sProvided.add(cls.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.get().onBind(bind));
    }

    /** destroys the services started or provided, as Android does when they stop */
    public static void stopServices() {
        for (ServiceController<? extends Service> service : sServices.values()) {
            service.destroy();
        }
        sServices.clear();
        sProvided.clear();
    }

    public static void clearStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** starts the app server the app uses and, unless null, the chat server the app and the app server use */
    public static AppServer startAppServer(ChatServer chat) throws Exception {
        AppServer server = new AppServer().start().useAsAppServer();
        if (chat != null) {
            chat.start(0);
            System.setProperty(DefaultClientConfig.SERVER_PROPERTY, chat.getAddress());
            server.useChatServer(chat);
        }
        return server;
    }

    /** opens the player on the live as EntryActivity hands a player action on: EntryManager starts it */
    public static ActivityController<CycleLivePlayerActivity> openPlayer(String liveId) {
        return Robolectric.buildActivity(CycleLivePlayerActivity.class, playerIntent(liveId)).setup();
    }

    /** the Intent EntryManager starts the player with for the live */
    public static Intent playerIntent(String liveId) {
        Activity entry = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("liveId", liveId);
        assertTrue(EntryManager.dispatch(entry, EntryManager.ACTION_LIVE_PLAYER, args));
        return shadowOf(entry).getNextStartedActivity();
    }

    /** signs the host's user rid in through the app, as EntryActivity does; returns the uid */
    public static String signIn(String rid) throws Exception {
        String before = UserUtils.getUserToken();
        UserUtils.getInstance().active(rid, "host", "host-token");
        assertTrue(idleUntil(10 * 1000, () -> UserUtils.isLogin() && !Objects.equals(before, UserUtils.getUserToken())));
        return UserUtils.getUserId();
    }

    /**
     * Moves the main looper's clock on with real time, running the services started meanwhile, until the condition
     * holds, for at most 10 s; returns whether it holds.
     */
    public static boolean runUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runStartedServices();
            Thread.sleep(20);
        }
        return done.call();
    }

    /** another user's app signing rid in; returns the user (uid, token) */
    public static JSONObject user(AppServer server, String rid) throws Exception {
        return call(server, "/user/active", "rid", rid, "source", "host", "code", "host-token");
    }

    /** posts the form (name, value, ...) to the app server as another user's app; returns the answer's data */
    public static JSONObject call(AppServer server, String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + server.getAddress() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        JSONObject answer = new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
        assertEquals(answer.optString("errmsg"), 0, answer.getInt("errno"));
        return answer.getJSONObject("data");
    }
}
