package com.norvotia.bbc.views;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.norvotia.bbc.listener.CallbackListener;

/**
 * The object the reader page sees as "JSInterface". Its selection script calls getText with the
 * selected text, which is handed to the listener.
 */
public class WebAppInterface {

    private CallbackListener.WebViewListener webViewListener;

    public WebAppInterface(CallbackListener.WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    @JavascriptInterface
    public void getText(final String text) {
        if (webViewListener == null) {
            return;
        }
        // The WebView calls in on its own bridge thread, and the listener opens a dialog, so the
        // call is moved to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webViewListener.onCallback(text);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webViewListener.onCallback(text);
                }
            });
        }
    }
}
