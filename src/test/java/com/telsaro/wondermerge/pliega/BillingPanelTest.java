/*
 * Drives the billing panel of the game activity as a user would: fill the list with SKU details,
 * select a row, buy, list purchases, consume one and open subscription management. A second test
 * checks each orientation button. The handlers that run on the AsyncTask serial executor post
 * their list back to the UI thread, so each such click is followed by finishBackgroundWork before
 * the list is read. The static state in dvwaa_2 is shared across the steps and is read directly to
 * check what Buy passed on.
 */
package com.telsaro.wondermerge.pliega;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.SkuDetail;
import com.buongiorno.wrapper.billing.dvwaa_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BillingPanelTest {

    private static final String PACKAGE = "com.buongiorno.android.billingtest.trivialdrivesample.huawei";

    @Test
    public void panelListsSelectsBuysAndConsumes() throws Exception {
        Activity activity = Robolectric.buildActivity(WonderMergePliegaAppActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);

        activity.findViewById(R.id.sku_details).performClick();
        finishBackgroundWork();
        // The adapter now holds SkuDetail objects, which productIds reads back by their productId,
        // in list order.
        assertEquals(Arrays.asList("coins_100", "no_ads", "vip_monthly"), productIds(list));

        // Clicking row 2 selects the third item, so Buy hands vip_monthly and its type to dvwaa_2
        // and starts BillingActivity_ for a result with request code 0.
        shadowOf(list).performItemClick(2);
        activity.findViewById(R.id.buy).performClick();
        ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BillingActivity_.class.getName(), buy.intent.getComponent().getClassName());
        assertEquals(0, buy.requestCode);
        assertEquals("vip_monthly", dvwaa_2.productId);
        assertEquals("subs", dvwaa_2.productType);

        // The purchases are seeded straight into the static map under the package name the panel
        // passes, so the Purchases button must list exactly these two.
        dvwaa_2.purchases.put(PACKAGE, new ArrayList<>(Arrays.asList(
                new SkuDetail("coins_100", "inapp", "100 coins"), new SkuDetail("no_ads", "inapp", "No ads"))));
        activity.findViewById(R.id.purchases).performClick();
        finishBackgroundWork();
        assertEquals(Arrays.asList("coins_100", "no_ads"), productIds(list));

        // Consuming row 0 removes coins_100 and leaves a single entry in the refreshed list.
        shadowOf(list).performItemClick(0);
        activity.findViewById(R.id.consume).performClick();
        finishBackgroundWork();
        assertEquals(Arrays.asList("no_ads"), productIds(list));

        // Manage subscriptions runs on the UI thread, so its VIEW intent is recorded without
        // waiting for background work.
        activity.findViewById(R.id.manage_subs).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void orientationButtonsRequestTheirOrientation() {
        Activity activity = Robolectric.buildActivity(WonderMergePliegaAppActivity.class).setup().get();
        int[][] buttons = {
                {R.id.orientation_locked, ActivityInfo.SCREEN_ORIENTATION_LOCKED},
                {R.id.orientation_reverse_landscape, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE},
                {R.id.orientation_sensor_landscape, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE},
                {R.id.orientation_portrait, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT},
                {R.id.orientation_reverse_portrait, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT},
                {R.id.orientation_sensor_portrait, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT},
                {R.id.orientation_full_sensor, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR},
                {R.id.orientation_landscape, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE},
        };
        // Each pair is a button and the orientation constant it must request. All clicks go to one
        // activity, so each click has to replace the value the previous one set.
        for (int[] button : buttons) {
            activity.findViewById(button[0]).performClick();
            assertEquals(button[1], activity.getRequestedOrientation());
        }
    }

    /**
     * The panel's handlers run on the AsyncTask serial executor, then post their list to the UI thread.
     */
    private static void finishBackgroundWork() throws InterruptedException {
        // A task queued after the handler's task on the same serial executor runs only once that
        // task is done, so its countdown marks the handler's end. The await gives up after 5
        // seconds without failing the test.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        done.await(5, TimeUnit.SECONDS);
        // Draining the main looper then delivers the list that the handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> productIds(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> productIds = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            productIds.add(((SkuDetail) adapter.getItem(i)).productId);
        }
        return productIds;
    }
}
