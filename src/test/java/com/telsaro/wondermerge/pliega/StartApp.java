package com.telsaro.wondermerge.pliega;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Starts the app in its host, Robolectric, as the manifest declares it:
 * mvn -B test -Dtest=StartApp
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ActivityController<WonderMergePliegaAppActivity> controller =
                Robolectric.buildActivity(WonderMergePliegaAppActivity.class).create().start().resume();
        ShadowWebView webView = shadowOf((WebView) controller.get().findViewById(R.id.webview));
        System.out.println("Loaded URL: " + webView.getLastLoadedUrl());
        Map<String, Object> plugins = ReflectionHelpers.getField(webView, "javascriptInterfaces");
        System.out.println("Plugins: " + plugins.keySet());
        controller.pause().stop().destroy();
    }
}
