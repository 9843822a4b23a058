/*
 * Tests how BraleFenCallbackService reaches the host's callback service. It binds by channel, and
 * with no bound service every request answers CODE_UNCONNECTED. getExplicitIntent turns an action
 * into an explicit intent only when exactly one service matches and it is signed as the app is.
 * TestHelper.provideService plays the host's part: it declares the service for an action and
 * answers the bind with it. tearDown destroys those services and nulls the static sService, so
 * every test starts unbound.
 */
package com.bralefen.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.bralefen.TestHelper;
import com.bralefen.entry.callback.IBraleFenCallbackResult;
import com.bralefen.host.HostCallbackService;
import com.bralefen.user.LoginAndRegisterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BraleFenCallbackServiceTest {

    @After
    public void tearDown() throws Exception {
        TestHelper.stopServices();
        // Without this, the next test would find the previous test's connection still in sService.
        TestHelper.clearStatic(BraleFenCallbackService.class, "sService");
    }

    // the job: EntryActivity binds the host's service for its channel; the log-in screen's request then
    // reaches it and the screen shows the host's answer
    @Test
    public void logInIsAnsweredByTheHostsService() throws Exception {
        // Static state on the host's service; the toast below must carry this name.
        HostCallbackService.signedInUser = "小明";
        // The ".host" suffix matches the channel name passed to bind.
        TestHelper.provideService(HostCallbackService.class, BraleFenCallbackService.ACTION + ".host");
        ChannelManager.setChannel("host");
        BraleFenCallbackService.bind(RuntimeEnvironment.getApplication(), "host");
        // Robolectric delivers the service connection through the main looper, so the bind
        // completes before the log-in screen asks.
        shadowOf(Looper.getMainLooper()).idle();

        // No idle follows setup, so the host's answer must already have reached the screen by the
        // time setup returns.
        Robolectric.buildActivity(LoginAndRegisterActivity.class).setup();
        assertEquals("Signed in on the host as 小明", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutHostServiceEveryRequestAnswersUnconnected() throws Exception {
        // Nothing resolves the ".nohost" action, so the bind connects to nothing.
        BraleFenCallbackService.bind(RuntimeEnvironment.getApplication(), "nohost");
        final List<Integer> codes = new ArrayList<>();
        IBraleFenCallbackResult result = new IBraleFenCallbackResult.Stub() {
            @Override
            public void onResult(int resultCode, String resultMsg) {
                // Counting calls proves that each request reports back, rather than only checking
                // the codes that do arrive.
                codes.add(resultCode);
            }
        };
        BraleFenCallbackService.startLoginActivity(result);
        BraleFenCallbackService.startPaymentActivity(result);
        BraleFenCallbackService.share("qq", "t", "c", "u", "i", result);
        assertFalse(BraleFenCallbackService.isCustomShare());
        // Login, payment and share each report exactly once.
        assertEquals(3, codes.size());
        for (int code : codes) {
            assertEquals(BraleFenCallbackService.CODE_UNCONNECTED, code);
        }
    }

    // and only for a service signed as the app is: another app declaring the action is not bound
    @Test
    public void explicitIntentOnlyForExactlyOneMatchingService() {
        Intent implicit = new Intent(BraleFenCallbackService.ACTION + ".nohost");
        // With no service declared for the action, the result is null.
        assertEquals(null, BraleFenCallbackService.getExplicitIntent(RuntimeEnvironment.getApplication(), implicit));

        // This also signs the app with its own signature, which the host's service shares.
        TestHelper.provideService(HostCallbackService.class, BraleFenCallbackService.ACTION + ".host");
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        // A different signature from the app's, so this package does not count as signed like it.
        other.signatures = new Signature[]{new Signature("0c0d")};
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(other);
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = other.packageName;
        resolve.serviceInfo.name = "com.other.app.CallbackService";
        shadowOf(pm).addResolveInfoForIntent(new Intent(BraleFenCallbackService.ACTION + ".other"), resolve);

        assertNotNull(BraleFenCallbackService.getExplicitIntent(RuntimeEnvironment.getApplication(),
                new Intent(BraleFenCallbackService.ACTION + ".host")));
        // The action resolves to one service, but in a differently signed package, so it is
        // refused.
        assertEquals(null, BraleFenCallbackService.getExplicitIntent(RuntimeEnvironment.getApplication(),
                new Intent(BraleFenCallbackService.ACTION + ".other")));
    }
}
