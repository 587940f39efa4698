/*
 * Checks how the activity forwards pause, resume and back to the game page as evaluated
 * JavaScript, and how its WebViewClient routes link requests. The first test advances the main
 * looper by set amounts to show which calls are sent at once, which are held while paused and
 * which come only after a delay. The second test feeds URLs through a proxied WebResourceRequest
 * and watches started intents and loaded URLs.
 */
package com.telsaro.wondermerge.pliega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LifecycleBridgeTest {

    @Test
    public void pauseResumeAndBackReachTheGame() {
        ActivityController<WonderMergePliegaAppActivity> controller =
                Robolectric.buildActivity(WonderMergePliegaAppActivity.class).setup();
        WonderMergePliegaAppActivity activity = controller.get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webview));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        controller.pause();
        looper.idleFor(Duration.ofSeconds(1));
        // Within a second of pause, the page has received a call that pauses the game.
        assertTrue(webView.getLastEvaluatedJavascript().contains("cc.game.pause()"));
        // Script posted while paused is held back, so the last evaluated script is still the pause
        // call.
        activity.postJavascriptActive("queued()");
        looper.idle();
        assertTrue(webView.getLastEvaluatedJavascript().contains("cc.game.pause()"));

        controller.resume();
        looper.idle();
        // On resume the held script runs first, before any of the resume calls.
        assertEquals("queued()", webView.getLastEvaluatedJavascript());
        // The resize call arrives within a second of resume, and the native resume call arrives
        // only within ten, so these two waits fix the order in which the page gets them.
        looper.idleFor(Duration.ofSeconds(1));
        assertTrue(webView.getLastEvaluatedJavascript().contains("cc.view._resizeEvent()"));
        looper.idleFor(Duration.ofSeconds(9));
        assertTrue(webView.getLastEvaluatedJavascript().contains("cc.game.resumeNative()"));

        activity.onBackPressed();
        looper.idle();
        assertTrue(webView.getLastEvaluatedJavascript().contains("cc.KEY.back"));
    }

    @Test
    public void linksOpenInTheBrowserAndPublishedBuildsInTheWebView() {
        WonderMergePliegaAppActivity activity = Robolectric.buildActivity(WonderMergePliegaAppActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        String link = "https://example.com/help";
        // An ordinary link returns true and leaves the page: it starts an ACTION_VIEW intent
        // carrying the same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, request(link)));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(link), browser.getData());

        String published = "https://example.com/publish/html5/index.html?source=android";
        // A published-build URL also returns true, but it starts no intent, loads in the WebView
        // itself and switches the cache mode to cache-else-network.
        assertTrue(client.shouldOverrideUrlLoading(webView, request(published)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(published, shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());

        // A link that no installed app opens stays on the page.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an activity that nothing resolves fails. The client
        // must still return true and keep the WebView on the page it last loaded.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("unknown-scheme:x")));
        assertEquals(published, shadowOf(webView).getLastLoadedUrl());
    }

    private static WebResourceRequest request(String url) {
        // Every method of the proxy returns the parsed URI, and the client is expected to call
        // only getUrl here.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }
}
