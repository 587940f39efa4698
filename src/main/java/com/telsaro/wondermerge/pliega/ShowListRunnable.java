package com.telsaro.wondermerge.pliega;

import android.widget.ListView;

import java.util.ArrayList;

/**
 * Runnable that, when run, shows the list in the list view.
 */
class ShowListRunnable
    implements Runnable
{

    final WonderMergePliegaAppActivity activity;
    final ArrayList list;
    final ListView listView;

    public void run()
    {
        activity.showList(listView, list);
    }

    ShowListRunnable(WonderMergePliegaAppActivity activity, ListView listView, ArrayList list)
    {
        this.activity = activity;
        this.listView = listView;
        this.list = list;
    }
}
