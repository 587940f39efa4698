package com.telsaro.base;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A fullscreen window does not resize for the soft keyboard, so a focused input can end up under
 * it. While the activity is resumed this fits the content to the visible part of the window, and
 * gives it its full height again once the keyboard hides.
 */
public class SoftInputAssist {

    private static final String TAG = SoftInputAssist.class.getSimpleName();

    private Activity activity;
    private View content;
    private final Rect visibleFrame = new Rect();

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            fitContent();
        }
    };

    public SoftInputAssist(Activity activity) {
        this.activity = activity;
        // The root view of the activity's own layout.
        content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void fitContent() {
        View decorView = activity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        // The visible frame is shorter than the window while the keyboard shows.
        int height = visibleFrame.height() < decorView.getHeight()
                ? visibleFrame.height() : ViewGroup.LayoutParams.MATCH_PARENT;
        ViewGroup.LayoutParams params = content.getLayoutParams();
        if (params.height != height) {
            Log.d(TAG, "content height " + height);
            params.height = height;
            content.requestLayout();
        }
    }

    public void onResume() {
        // Asked each time: the observer of a view changes when it is attached to the window.
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void onPause() {
        content.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    public void onDestroy() {
        activity = null;
        content = null;
    }
}
