/*
 * Starts the game activity under Robolectric and checks what the page gets from it: the theme, the
 * loaded asset page, one named JavaScript interface per plugin and the display size. A second test
 * reads the shipped configuration through Utils. Both tests use the default Robolectric
 * application, so the expected values come from the packaged resources and assets, not from a
 * device.
 */
package com.telsaro.wondermerge.pliega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.Size;
import android.webkit.WebView;

import com.telsaro.base.Utils;
import com.telsaro.base.localpushes.LocalPushesPlugin;
import com.telsaro.base.plugins.AppActivityPlugin;
import com.telsaro.base.plugins.AudioPlugin;
import com.telsaro.base.plugins.DeviceInfoPlugin;
import com.telsaro.base.plugins.LocalStoragePlugin;
import com.telsaro.sdk30.CompatUtils30;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsTheGamePageWithItsPlugins() {
        // setup() drives create, start and resume, so everything the activity does up to its first
        // resume has happened before the asserts run.
        WonderMergePliegaAppActivity activity = Robolectric.buildActivity(WonderMergePliegaAppActivity.class).setup().get();

        assertEquals(R.style.AppTheme, activity.getThemeResId());
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webview));
        assertEquals("file:///android_asset/index.html", webView.getLastLoadedUrl());
        // Each name is the one the page's script uses to reach that plugin; the instanceof check
        // fails both when the name is missing and when the object is of another class.
        assertTrue(webView.getJavascriptInterface("LocalStoragePlugin") instanceof LocalStoragePlugin);
        assertTrue(webView.getJavascriptInterface("DeviceInfoPlugin") instanceof DeviceInfoPlugin);
        assertTrue(webView.getJavascriptInterface("LocalPushesPlugin") instanceof LocalPushesPlugin);
        assertTrue(webView.getJavascriptInterface("AppActivityPlugin") instanceof AppActivityPlugin);
        assertTrue(webView.getJavascriptInterface("AudioPlugin") instanceof AudioPlugin);
        // The expected size depends on the display Robolectric sets up for the test, so this
        // checks that the compat helper reports that display's size.
        assertEquals(new Size(320, 470), CompatUtils30.INSTANCE.getDisplaySize(activity));
    }

    @Test
    public void configReadersGiveTheShippedValues() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        assertEquals(Utils.SOURCE_ANDROID, Utils.getSource(context));
        assertEquals(BuildConfig.VERSION_NAME, Utils.getVersion(context));
        assertFalse(Utils.getDebugMode(context));
        // The shipped configuration has an empty token and no external index page, and the SDK
        // config parses to an empty JSON object.
        assertEquals("", Utils.getAdjustToken(context));
        assertNull(Utils.getExternalIndexHtml(context));
        assertEquals(0, new JSONObject(Utils.loadSDKBoxConfig(context)).length());

        // A round trip through JSON must give back an equal map, and the value with a space checks
        // that text is neither split nor altered on the way.
        Map<String, String> map = new HashMap<>();
        map.put("a", "1");
        map.put("b", "two words");
        assertEquals(map, Utils.convertJsonToMap(Utils.convertMapToJson(map).toString()));
    }
}
