/*
 * Base for the objects exposed to page JavaScript. It holds the WebView and the owning activity,
 * and forwards JavaScript posting, main-thread work and the debug flag to the activity and its
 * config.
 */
package com.telsaro.base.plugins;

import android.util.Log;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class AndroidWebViewPlugin {

    private static final String TAG = AndroidWebViewPlugin.class.getSimpleName();

    protected final WebView webView;
    protected final BaseAppActivity activity;

    protected AndroidWebViewPlugin(WebView webView, BaseAppActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    protected void postJavascriptActive(String js) {
        activity.postJavascriptActive(js);
    }

    protected void postJavascript(String js) {
        activity.postJavascript(js);
    }

    protected void runOnMainThread(Runnable runnable) {
        activity.runOnMainThread(runnable);
    }

    protected String encode(String s) {
        try {
            // Spaces are encoded first because URLEncoder would turn them into '+'. Its '%'
            // escaping then turns each %20 into %2520, which the last step restores, so "a b" ends
            // as "a%20b".
            s = s.replaceAll(" ", "%20");
            s = URLEncoder.encode(s, "UTF-8");
            s = s.replaceAll("%2520", "%20");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "encode error", e);
        }

        return s;
    }

    protected boolean isDebug() {
        return activity.getAppConfig().isDebug();
    }
}
