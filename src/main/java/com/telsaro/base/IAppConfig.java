/*
 * Supplies the per-app resources BaseAppActivity reads in onCreate, plus the activity and push
 * receiver classes, with default compat utilities and an auth client id of -1.
 */
package com.telsaro.base;

import com.telsaro.base.compat.CompatUtils;
import com.telsaro.base.localpushes.LocalPushesReceiver;

public interface IAppConfig {
    int getWebViewId();
    boolean isDebug();
    int getAppTheme();
    int getContentView();
    Class<? extends LocalPushesReceiver> getLocalPushesReceiverClass();
    Class<? extends BaseAppActivity> getAppActivityClass();

    default CompatUtils getCompatUtils() {
        return CompatUtils.INSTANCE;
    }

    default int getAuthWebClientId() {
        return -1;
    }
}
