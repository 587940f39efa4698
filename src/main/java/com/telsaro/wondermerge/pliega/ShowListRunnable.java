package com.telsaro.wondermerge.pliega;

import android.widget.ListView;

import java.util.ArrayList;

/**
 * Runnable that, when run, passes the list view and the list to access$200 on the activity.
 */
class ShowListRunnable
    implements Runnable
{

    final WonderMergePliegaAppActivity activity;
    final ArrayList list;
    final ListView listView;

    public void run()
    {
        WonderMergePliegaAppActivity.access$200(activity, listView, list);
    }

    ShowListRunnable(WonderMergePliegaAppActivity activity, ListView listView, ArrayList list)
    {
        this.activity = activity;
        this.listView = listView;
        this.list = list;
    }
}
