/*
 * Binds the base local-push receiver to this app by returning the shared
 * WonderMergePliegaAppConfig instance as its configuration.
 */
package com.telsaro.wondermerge.pliega;

import com.telsaro.base.IAppConfig;
import com.telsaro.base.localpushes.LocalPushesReceiver;

public class WonderMergePliegaLocalPushesReceiver extends LocalPushesReceiver {

    @Override
    public IAppConfig getAppConfig() {
        return WonderMergePliegaAppConfig.INSTANCE;
    }
}
