/*
 * Helpers for full-screen activities: one reads the physical display size in pixels, and the other
 * puts the window into sticky immersive mode and keeps it there. Callers use the shared INSTANCE,
 * and the class holds no state.
 */
package com.telsaro.base.compat;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.View;

public class CompatUtils {

    private static final String TAG = CompatUtils.class.getSimpleName();

    public static final CompatUtils INSTANCE = new CompatUtils();

    public Size getDisplaySize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the whole screen, including the areas that system bars cover, so
        // the size is not reduced by the status or navigation bar.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        Size displaySize = new Size(metrics.widthPixels, metrics.heightPixels);
        Log.d(TAG, "getDisplaySize " + displaySize.getWidth() + " - " + displaySize.getHeight());
        return displaySize;
    }

    public void hideSystemUI(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        // Any later change of system UI visibility, such as bars brought back by a swipe, calls
        // hideSystemUI again; that re-applies the flags and sets a fresh listener.
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        hideSystemUI(activity);
                    }
                }
        );
    }
}
