/*
 * Supplies the shared base code with this app's concrete classes and resources: the activity and
 * local-push receiver classes, CompatUtils30 as the compat helper, the theme, layout and webview
 * ids, and the debug flag from BuildConfig. The activity and the receiver both return this one
 * INSTANCE.
 */
package com.telsaro.wondermerge.pliega;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.IAppConfig;
import com.telsaro.base.compat.CompatUtils;
import com.telsaro.base.localpushes.LocalPushesReceiver;
import com.telsaro.sdk30.CompatUtils30;

public class WonderMergePliegaAppConfig implements IAppConfig {

    public static final WonderMergePliegaAppConfig INSTANCE = new WonderMergePliegaAppConfig();

    @Override
    public Class<? extends LocalPushesReceiver> getLocalPushesReceiverClass() {
        return WonderMergePliegaLocalPushesReceiver.class;
    }

    @Override
    public Class<? extends BaseAppActivity> getAppActivityClass() {
        return WonderMergePliegaAppActivity.class;
    }

    @Override
    public CompatUtils getCompatUtils() {
        // CompatUtils30 falls back to the base CompatUtils below Android 11, so it serves every
        // API level.
        return CompatUtils30.INSTANCE;
    }

    @Override
    public int getAppTheme() {
        return R.style.AppTheme;
    }

    @Override
    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    @Override
    public int getWebViewId() {
        return R.id.webview;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }
}
