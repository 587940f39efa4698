package com.telsaro.wondermerge.pliega;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

/**
 * Fetches purchases for the fixed package name on the AsyncTask serial executor, passing along the
 * given list view.
 */
class WonderMergePliegaAppActivity$4
    implements android.view.View.OnClickListener
{

    final WonderMergePliegaAppActivity activity;
    final ListView listView;

    public void onClick(View v)
    {
        AsyncTask.execute(new Runnable() {

            public void run()
            {
                activity.retrievePurchases("com.buongiorno.android.billingtest.trivialdrivesample.huawei", listView);
            }
        });
    }

    WonderMergePliegaAppActivity$4(WonderMergePliegaAppActivity wondermergepliegaappactivity, ListView listview)
    {
        activity = wondermergepliegaappactivity;
        listView = listview;
    }
}
