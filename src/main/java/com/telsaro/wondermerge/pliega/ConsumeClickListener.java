package com.telsaro.wondermerge.pliega;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

/**
 * Consumes the selected item's purchase on the AsyncTask serial executor. Nothing happens when
 * no item is selected at click time.
 */
class ConsumeClickListener
    implements View.OnClickListener
{

    final WonderMergePliegaAppActivity activity;
    final ListView listView;

    public void onClick(View v)
    {
        if (activity.getSelectedSkuDetail() != null)
            AsyncTask.execute(new Runnable() {

                public void run()
                {
                    activity.consumePurchase("com.buongiorno.android.billingtest.trivialdrivesample.huawei", activity.getSelectedSkuDetail().title, activity.getSelectedSkuDetail().productId, listView);
                }
            });
    }

    ConsumeClickListener(WonderMergePliegaAppActivity activity, ListView listView)
    {
        this.activity = activity;
        this.listView = listView;
    }
}
