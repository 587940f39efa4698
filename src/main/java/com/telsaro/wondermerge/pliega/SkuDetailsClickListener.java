/*
 * On a click, fetches SKU details for a fixed package name through the activity's
 * retrieveSkuDetails on the AsyncTask serial executor, which keeps the call off the UI thread; the
 * activity then posts the result list to listView on the UI thread.
 */
package com.telsaro.wondermerge.pliega;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class SkuDetailsClickListener
    implements View.OnClickListener
{

    final WonderMergePliegaAppActivity activity;
    final ListView listView;

    public void onClick(View v)
    {
        AsyncTask.execute(new Runnable() {

            public void run()
            {
                activity.retrieveSkuDetails("com.buongiorno.android.billingtest.trivialdrivesample.huawei", listView);
            }
        });
    }

    SkuDetailsClickListener(WonderMergePliegaAppActivity activity, ListView listView)
    {
        this.activity = activity;
        this.listView = listView;
    }
}
