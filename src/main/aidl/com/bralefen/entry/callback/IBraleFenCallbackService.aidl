package com.bralefen.entry.callback;

import android.os.Bundle;
import com.bralefen.entry.callback.IBraleFenCallbackResult;

interface IBraleFenCallbackService {
    void startLoginActivity(IBraleFenCallbackResult result);
    void startPaymentActivity(IBraleFenCallbackResult result);
    boolean isCustomShare();
    void share(String channel, String title, String content, String url, String image, IBraleFenCallbackResult result);
    void customShare(String channel, in Bundle data, IBraleFenCallbackResult result);
}
