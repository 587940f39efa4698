/*
 * JavaScript bridge for app-level queries and actions: a platform check, closing the app, the
 * device language, total memory, the app version, the installer package and recent console output
 * from the activity. The getters for memory, version and installer return a fallback instead of
 * throwing: 0 for memory and an empty string for version and installer.
 */
package com.telsaro.base.plugins;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.buongiorno.wrapper.util.Utils;
import com.telsaro.base.BaseAppActivity;

import java.util.Locale;

public class AppActivityPlugin extends AndroidWebViewPlugin {

    private static final String TAG = AppActivityPlugin.class.getSimpleName();

    public AppActivityPlugin(WebView webview, BaseAppActivity activity) {
        super(webview, activity);
    }

    @JavascriptInterface
    public boolean isAndroid() {
        return true;
    }

    @JavascriptInterface
    public void closeApplication() {
        // finishAffinity closes this activity and the ones below it in the task, and then
        // Utils.exit is called with status 0.
        activity.finishAffinity();
        Utils.exit(0);
    }

    @JavascriptInterface
    public String getDefaultLanguage() {
        // Returns only the language code, for example "en", with no region.
        String lang = Locale.getDefault().getLanguage();
        Log.d(TAG, "getDefaultLanguage - " + lang);
        return lang;
    }

    @JavascriptInterface
    public double getTotalMemory() {
        try {
            ActivityManager activityManager =
                    (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);

            Log.d(TAG, "getTotalMemory - " + info.totalMem);

            // totalMem is a long count of bytes, and it is returned as a double, which the
            // JavaScript bridge passes as a plain number.
            return info.totalMem;
        } catch (Throwable e) {
            Log.e(TAG, "getTotalMemory error", e);
            return 0;
        }
    }

    @JavascriptInterface
    public String getVersion() {
        try {
            String version = com.telsaro.base.Utils.getVersion(activity);
            Log.d(TAG, "getVersion - " + version);
            return version;
        } catch (Throwable e) {
            Log.e(TAG, "getVersion error", e);
            return "";
        }
    }

    @JavascriptInterface
    public String getInstaller() {
        String installerPackageName;
        try {
            // getInstallerPackageName gives null when the installer is not known, and that null is
            // passed on unchanged.
            installerPackageName =
                    activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
        } catch (Throwable e) {
            Log.e(TAG, "getInstaller error", e);
            installerPackageName = "";
        }
        Log.d(TAG, "getInstaller - " + installerPackageName);
        return installerPackageName;
    }

    @JavascriptInterface
    public String getLastConsoleMessages() {
        // Messages are joined with " - ", so ["a", "b"] becomes "a - b", and an empty list gives
        // an empty string.
        return TextUtils.join(" - ", activity.getLastConsoleMessages());
    }
}
