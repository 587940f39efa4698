/*
 * Checks that the activity's SoftInputAssist shrinks the layout root to the visible frame while
 * that frame is shorter than the window. It also checks that full height returns when the frame
 * grows back, and that resizing stops once the activity is paused.
 */
package com.telsaro.wondermerge.pliega;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class SoftInputAssistTest {

    @Test
    public void contentFitsTheVisibleFrameWhileTheKeyboardShows() {
        ActivityController<WonderMergePliegaAppActivity> controller =
                Robolectric.buildActivity(WonderMergePliegaAppActivity.class).setup();
        View content = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        int fullHeight = content.getHeight();
        // Under Robolectric the visible frame of a window is the display.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());

        // A display 200 px shorter stands in for a keyboard that takes that much space, so the
        // content must be laid out at exactly that height.
        display.setHeight(fullHeight - 200);
        layout(content);
        assertEquals(fullHeight - 200, content.getHeight());

        display.setHeight(fullHeight);
        layout(content);
        assertEquals(fullHeight, content.getHeight());

        // Pause removes the layout listener, so the same shrink now leaves the content at full
        // height.
        controller.pause();
        display.setHeight(fullHeight - 200);
        layout(content);
        assertEquals(fullHeight, content.getHeight());
    }

    private static void layout(View view) {
        // Requesting layout and draining the looper runs a layout pass, and that pass fires the
        // global layout listener.
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
