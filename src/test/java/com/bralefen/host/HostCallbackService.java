package com.bralefen.host;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.bralefen.entry.BraleFenCallbackService;
import com.bralefen.entry.callback.IBraleFenCallbackResult;
import com.bralefen.entry.callback.IBraleFenCallbackService;

/**
 * The host app's service behind BraleFenCallbackService: a host declares it for the action
 * "action.com.bralefen.BraleFenCallbackService.&lt;channel&gt;" and the plug-in binds it to have the host sign
 * its user in, take a payment or share. This host's user is already signed in; it takes no payment (not paid,
 * as every billing stand-in answers), has no share screen of its own unless customShare is set, and prints
 * what it is asked to share.
 */
public class HostCallbackService extends Service {

    /** the user signed in on the host */
    public static volatile String signedInUser = "host user";

    /** whether this host shares with a screen of its own (customShare) rather than the plug-in's texts */
    public static volatile boolean customShare;

    /** what the plug-in last asked this host to share */
    public static volatile String lastShare;

    /**
     * One binder for every bind; onBind always returns it.
     */
    private final IBraleFenCallbackService.Stub mBinder = new IBraleFenCallbackService.Stub() {
        @Override
        public void startLoginActivity(IBraleFenCallbackResult result) throws RemoteException {
            // Always succeeds. signedInUser is read at call time, so a value set before binding
            // shows in the answer.
            answer(result, BraleFenCallbackService.CODE_SUCCESS, "Signed in on the host as " + signedInUser);
        }

        @Override
        public void startPaymentActivity(IBraleFenCallbackResult result) throws RemoteException {
            // Always refuses payment.
            answer(result, BraleFenCallbackService.CODE_FAILURE, "Not paid");
        }

        @Override
        public boolean isCustomShare() {
            return customShare;
        }

        @Override
        public void share(String channel, String title, String content, String url, String image,
                IBraleFenCallbackResult result) throws RemoteException {
            // Kept before answering, so it is set even when no result callback is given.
            lastShare = "Shared to " + channel + ": " + title + ", " + content + ", " + url + ", " + image;
            answer(result, BraleFenCallbackService.CODE_SUCCESS, lastShare);
        }

        @Override
        public void customShare(String channel, Bundle data, IBraleFenCallbackResult result) throws RemoteException {
            // The Bundle is recorded as its toString text.
            lastShare = "Shared to " + channel + ": " + data;
            answer(result, BraleFenCallbackService.CODE_SUCCESS, lastShare);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * A null result is allowed: the call is only printed and nobody receives the answer.
     */
    private static void answer(IBraleFenCallbackResult result, int code, String message) throws RemoteException {
        System.out.println("[host] callback service: " + message);
        if (result != null) {
            result.onResult(code, message);
        }
    }
}
