package com.bralefen.entry.callback;

interface IBraleFenCallbackResult {
    void onResult(int resultCode, String resultMsg);
}
