/*
 * Acts as a host under Robolectric and records the walk through the plug-in's screens from
 * EntryActivity. Settings come from System properties, with defaults for all but the action, and
 * the host service is registered for the chosen channel. A loop advances the main looper 50 ms at
 * a time and runs started services. It prints new toasts, and it prints a screen's visible texts
 * when the screen finishes or starts the next one, which is then launched. The walk ends with no
 * screen left, after MAX_MS, or after QUIET_MS of real time with no change; the last screen and
 * the server's request list are then printed.
 */
package com.bralefen.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bralefen.TestHelper;
import com.bralefen.entry.BraleFenCallbackService;
import com.bralefen.entry.EntryActivity;
import com.bralefen.network.HttpConstant;
import com.bralefen.stub.chat.ChatServer;
import com.bralefen.stub.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * The host's part, under Robolectric: starts the stand-in servers, starts EntryActivity with the extras
 * given as System properties (channel, uid, nick.name, token, secret, action, args as "k=v,k2=v2"), lets
 * the main looper run and prints each Activity that opens, the texts it shows and the toasts it raises,
 * until the screen it reaches. As a host it provides the service BraleFenCallbackService binds
 * (HostCallbackService); as Android it runs the services the plug-in starts (the chat's BusinessReceiver).
 * <pre>
 * mvn -B test -Dtest=HostExample -Daction=action.com.bralefen.live.player -Dargs=liveId=123
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    // nothing new for this long: the screen is reached
    private static final long QUIET_MS = 2000;
    /**
     * This caps the whole walk even when screens or toasts keep changing and QUIET_MS is never
     * reached.
     */
    private static final long MAX_MS = 60 * 1000;

    /**
     * Index into the application's list of shown toasts; it survives across calls so that each
     * toast is printed only once.
     */
    private int toastsSeen;

    @Test
    public void enter() throws Exception {
        ChatServer chat = new ChatServer();
        AppServer server = TestHelper.startAppServer(chat).routeFixedHosts();
        print("app server " + server.getAddress() + ", chat server " + chat.getAddress());
        // The app may already be bound to another address, for example one read earlier in this
        // sandbox; then its requests miss this server, and only a warning is printed.
        if (!server.getAddress().equals(HttpConstant.HOST_LIVING)) {
            print("warning: the app already reads its server from " + HttpConstant.HOST_LIVING);
        }

        Application app = RuntimeEnvironment.getApplication();
        String channel = System.getProperty("channel", "host");
        // The same name is used for the host's signed-in user and for the nickname extra, so the
        // host's log-in answer agrees with the entry.
        HostCallbackService.signedInUser = System.getProperty("nick.name", "host user");
        TestHelper.provideService(HostCallbackService.class, BraleFenCallbackService.ACTION + "." + channel);
        Intent intent = new Intent(app, EntryActivity.class);
        intent.putExtra(EntryActivity.KEY_CHANNEL, channel);
        intent.putExtra(EntryActivity.KEY_UID, System.getProperty("uid", "10001"));
        intent.putExtra(EntryActivity.KEY_NICK_NAME, HostCallbackService.signedInUser);
        intent.putExtra(EntryActivity.KEY_TOKEN, System.getProperty("token", "host-token"));
        intent.putExtra(EntryActivity.KEY_SECRET, System.getProperty("secret", "host-secret"));
        // There is no default, so without -Daction the extra is null.
        intent.putExtra(EntryActivity.KEY_ACTION, System.getProperty("action"));
        // An empty args string gives an empty bundle, because its one piece has no '='.
        intent.putExtra(EntryActivity.KEY_ARGS, parseArgs(System.getProperty("args", "")));
        print("start " + describe(intent));

        // launch returns null when the activity fails to open, and the loop then does not run.
        Activity current = launch(EntryActivity.class, intent);
        long start = System.currentTimeMillis();
        long lastChange = start;
        while (current != null && System.currentTimeMillis() - start < MAX_MS) {
            // Advances the main looper's clock by 50 ms and runs the tasks that become due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            TestHelper.runStartedServices();
            boolean changed = printNewToasts();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Texts are printed while the screen is still the current one, before it is dropped or
            // replaced below.
            if (next != null || current.isFinishing()) {
                printTexts(current);
            }
            if (current.isFinishing()) {
                print(current.getClass().getSimpleName() + " finished");
                current = null;
                changed = true;
            }
            if (next != null) {
                print("started " + describe(next));
                Class<? extends Activity> cls = activityClass(next);
                // An intent whose class cannot be found or has no component leaves current null,
                // and that ends the loop.
                current = cls == null ? null : launch(cls, next);
                changed = true;
            }
            long now = System.currentTimeMillis();
            if (changed) {
                lastChange = now;
            } else if (now - lastChange > QUIET_MS) {
                break;
            }
            // A real sleep gives worker threads, such as the HTTP answers and the servers, time to
            // post their results before the next round.
            Thread.sleep(50);
        }
        printNewToasts();
        if (current != null) {
            print("reached " + current.getClass().getName());
            printTexts(current);
        }
        print("server requests: " + server.getRequests());
        // Shuts down the services, the chat server and the app server after printing.
        TestHelper.stopServices();
        chat.stop();
        server.stop();
    }

    private Activity launch(Class<? extends Activity> cls, Intent intent) {
        print("open " + cls.getName());
        Activity activity;
        try {
            activity = Robolectric.buildActivity(cls, intent).setup().get();
        } catch (Throwable e) {
            print("  " + cls.getSimpleName() + " failed to open: " + e);
            e.printStackTrace();
            return null;
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        // An intent with only an action cannot be turned into a class to build.
        if (intent.getComponent() == null) {
            print("  no component to open");
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            print("  no class " + intent.getComponent().getClassName());
            return null;
        }
    }

    private void printTexts(Activity activity) {
        // android.R.id.content holds the view the activity set, so the walk covers only the
        // screen's own layout.
        View content = activity.findViewById(android.R.id.content);
        if (content != null) {
            printTexts(content);
        }
    }

    private void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                print("  text: " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private boolean printNewToasts() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        boolean any = false;
        // Printing starts at toastsSeen, so if 3 were seen and 5 are shown now, toasts 3 and 4 are
        // printed and toastsSeen ends at 5.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object shadow = Shadow.extract(toasts.get(toastsSeen));
            // The text is read from the toast's shadow through reflection.
            print("  toast: " + ReflectionHelpers.getField(shadow, "text"));
            any = true;
        }
        return any;
    }

    /**
     * Splits "k=v,k2=v2" into string extras and trims each side. For example, "liveId=123, a =
     * b=c" gives liveId=123 and a="b=c", since only the first '=' splits. Pieces with no '=' or a
     * leading '=' are dropped.
     */
    private static Bundle parseArgs(String args) {
        Bundle bundle = new Bundle();
        for (String pair : args.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                bundle.putString(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return bundle;
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder();
        // An intent that names a class shows that class; otherwise it shows the action.
        sb.append(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            sb.append(' ').append(describe(extras));
        }
        return sb.toString();
    }

    private static String describe(Bundle bundle) {
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // The builder starts as "{" with length 1, so a separator goes only before the second
            // and later entries.
            if (sb.length() > 1) {
                sb.append(", ");
            }
            Object value = bundle.get(key);
            // Nested bundles are described recursively, so the args extra prints as
            // args={liveId=123}.
            sb.append(key).append('=').append(value instanceof Bundle ? describe((Bundle) value) : value);
        }
        return sb.append('}').toString();
    }

    private void print(String line) {
        // The "[host]" prefix matches HostCallbackService's output, so both sides' lines can be
        // told apart from the app's log.
        System.out.println("[host] " + line);
    }
}
