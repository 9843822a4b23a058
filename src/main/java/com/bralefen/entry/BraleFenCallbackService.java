/*
 * Finds a service that another package of the same signature exposes for a channel, binds to it,
 * and forwards login, payment and share requests to it through a remote interface. bind turns the
 * channel's action into an explicit intent and binds with the application context. The static
 * connection stores the remote proxy in sService when connected and clears it on disconnect. Each
 * forwarding method reports CODE_UNCONNECTED through its result callback when sService is null.
 * Callers must bind and wait for the connection before forwarded calls reach the service, and
 * unbind to release it.
 */
package com.bralefen.entry;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bralefen.entry.callback.IBraleFenCallbackResult;
import com.bralefen.entry.callback.IBraleFenCallbackService;

import java.util.List;

public class BraleFenCallbackService {

    public static final String ACTION = "action.com.bralefen.BraleFenCallbackService";

    public static int CODE_SUCCESS = 0;

    public static int CODE_FAILURE = -1;

    /**
     * Integer.MIN_VALUE keeps the unconnected code apart from CODE_SUCCESS and CODE_FAILURE.
     */
    public static int CODE_UNCONNECTED = Integer.MIN_VALUE;

    /**
     * Set only by sConnection and cleared by the disconnect callback or unbind, so null means
     * never bound, still connecting, or disconnected.
     */
    private static IBraleFenCallbackService sService;

    private static final ServiceConnection sConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            sService = IBraleFenCallbackService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            sService = null;
        }
    };

    public static void bind(Context context, String channel) {
        // Once connected, a repeated bind does nothing; a second bind while the first is still
        // connecting is not caught, since sService is still null.
        if (sService == null && context != null && !TextUtils.isEmpty(channel)) {
            // The same application context must be used in unbind, because the platform requires
            // unbinding from the context that bound.
            context = context.getApplicationContext();
            Intent implicitIntent = new Intent();
            // For example, channel "demo" gives the action
            // "action.com.bralefen.BraleFenCallbackService.demo".
            implicitIntent.setAction(ACTION + "." + channel);
            // This is null when no service matches, more than one matches, or the signature
            // differs, and then nothing is bound.
            Intent explicitIntent = getExplicitIntent(context, implicitIntent);
            if (explicitIntent != null) {
                try {
                    final Intent service = new Intent(explicitIntent);
                    context.bindService(service, sConnection, Context.BIND_AUTO_CREATE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        Intent explicitIntent = null;
        // only a service signed as this app is: another app may declare the same action
        if (resolveInfo != null && resolveInfo.size() == 1 && pm.checkSignatures(context.getPackageName(),
                resolveInfo.get(0).serviceInfo.packageName) == PackageManager.SIGNATURE_MATCH) {
            final ResolveInfo serviceInfo = resolveInfo.get(0);
            final String packageName = serviceInfo.serviceInfo.packageName;
            final String className = serviceInfo.serviceInfo.name;
            final ComponentName component = new ComponentName(packageName, className);
            // The copy keeps the action, and the component makes it explicit, since the platform
            // rejects implicit intents for bindService.
            explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
        }
        return explicitIntent;
    }

    public static void unbind(Context context) {
        if (sService != null && context != null) {
            context = context.getApplicationContext();
            context.unbindService(sConnection);
            // This is cleared here because onServiceDisconnected is not delivered for the client's
            // own unbind.
            sService = null;
        }
    }

    public static void startLoginActivity(IBraleFenCallbackResult result) throws RemoteException {
        if (sService != null) {
            sService.startLoginActivity(result);
        } else {
            if (result != null) {
                // The failure is delivered at once on the caller's thread, without any remote
                // call.
                result.onResult(CODE_UNCONNECTED, "Unconnected BraleFenCallbackService.");
            }
        }
    }

    public static void startPaymentActivity(IBraleFenCallbackResult result) throws RemoteException {
        if (sService != null) {
            sService.startPaymentActivity(result);
        } else {
            if (result != null) {
                result.onResult(CODE_UNCONNECTED, "Unconnected BraleFenCallbackService.");
            }
        }
    }

    public static boolean isCustomShare() throws RemoteException {
        // When unconnected this returns false, which callers cannot tell apart from the service
        // answering false.
        return sService != null ? sService.isCustomShare() : false;
    }

    public static void share(String channel, String title, String content, String url, String image, IBraleFenCallbackResult result)
            throws RemoteException {
        if (sService != null) {
            sService.share(channel, title, content, url, image, result);
        } else {
            if (result != null) {
                result.onResult(CODE_UNCONNECTED, "Unconnected BraleFenCallbackService.");
            }
        }
    }

    public static void customShare(String channel, Bundle data, IBraleFenCallbackResult result) throws RemoteException {
        if (sService != null) {
            sService.customShare(channel, data, result);
        } else {
            if (result != null) {
                // The Bundle is never read or checked here, so its keys are defined only by the
                // remote service.
                result.onResult(CODE_UNCONNECTED, "Unconnected BraleFenCallbackService.");
            }
        }
    }

}
