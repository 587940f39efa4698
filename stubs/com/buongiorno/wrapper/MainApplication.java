// Stand-in for the outside com.buongiorno.wrapper library, which no registry serves: the
// application class that the manifest names, holding the application context.
package com.buongiorno.wrapper;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
