/*
 * Overrides the base compat helper with the Android 11 window APIs and defers to the base class on
 * older versions. getDisplaySize reports the current window bounds. hideSystemUI hides the status
 * and navigation bars and keeps them hidden by running itself again on each visibility change.
 */
package com.telsaro.sdk30;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowMetrics;

import com.telsaro.base.compat.CompatUtils;

public class CompatUtils30 extends CompatUtils {
    private static final String TAG = CompatUtils30.class.getSimpleName();
    /**
     * Shared instance, returned by the app config.
     */
    public static final CompatUtils30 INSTANCE = new CompatUtils30();

    @Override
    public Size getDisplaySize(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return super.getDisplaySize(activity);
        }

        //android 11
        WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
        Rect bounds = windowMetrics.getBounds();
        Size result = new Size(bounds.width(), bounds.height());
        Log.d(TAG, "getDisplaySize " + result.getWidth() + " - " + result.getHeight());
        return result;
    }

    @Override
    public void hideSystemUI(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            super.hideSystemUI(activity);
            return;
        }

        // API 30
        activity.getWindow().setDecorFitsSystemWindows(false);
        WindowInsetsController insetsController = activity.getWindow().getInsetsController();
        if (insetsController != null) {
            insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            // A swipe brings the bars back for a while instead of leaving them shown.
            insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        // Each visibility change calls hideSystemUI again, which also registers this listener
        // again and replaces the previous one.
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideSystemUI(activity);
            }
        });
    }
}
