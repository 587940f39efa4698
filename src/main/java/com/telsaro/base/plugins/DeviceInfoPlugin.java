package com.telsaro.base.plugins;

import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;

public class DeviceInfoPlugin extends AndroidWebViewPlugin {

    private static final String TAG = DeviceInfoPlugin.class.getSimpleName();

    public DeviceInfoPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
    }

    /**
     * @return String - The end-user-visible name for the end product.
     */
    @JavascriptInterface
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The case-insensitive prefix check avoids repeating the maker. For example, "Acme" plus
        // "Acme X1" gives "Acme X1", while "Acme" plus "X1" also gives "Acme X1".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
            return model;
        else
            return manufacturer + " " + model;
    }

    /**
     * @return String - The version of the Android OS running on the device.
     */
    @JavascriptInterface
    public String getAndroidVersion() {
        // This is the user-visible release string, not the API level.
        return Build.VERSION.RELEASE;
    }
}
