/*
 * Handles the buy button of the billing test panel. The selected item's productId and type go to
 * dvwaa_2.setInfo with fixed arguments before the billing screen is started through StartActivity,
 * with the intent built on the application context.
 */
package com.telsaro.wondermerge.pliega;

import android.content.Intent;
import android.view.View;

import com.buongiorno.wrapper.MainApplication;
import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.dvwaa_2;

/**
 * Starts BillingActivity_ for a result with request code 0. It does nothing when no item
 * is selected.
 */
class BuyClickListener
    implements View.OnClickListener
{

    final WonderMergePliegaAppActivity activity;

    public void onClick(View view)
    {
        // The selection is set on the UI thread by SkuDetailItemClickListener, and clicks run
        // there too, so the three reads see the same item.
        if (activity.getSelectedSkuDetail() != null)
        {
            Intent intent = new Intent(MainApplication.context, BillingActivity_.class);
            dvwaa_2.setInfo(3, "com.buongiorno.android.billingtest.trivialdrivesample.huawei", activity.getSelectedSkuDetail().productId, activity.getSelectedSkuDetail().type, "d3v3l0p3r");
            StartActivity.startActivityForResult(activity, intent, 0);
        }
    }

    BuyClickListener(WonderMergePliegaAppActivity activity)
    {
        this.activity = activity;
    }
}
