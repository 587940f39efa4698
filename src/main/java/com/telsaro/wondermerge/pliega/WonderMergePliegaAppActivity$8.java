package com.telsaro.wondermerge.pliega;

import android.widget.ListView;

import java.util.ArrayList;

/**
 * Runnable that, when run, passes the list view and the list to access$200 on the activity.
 */
class WonderMergePliegaAppActivity$8
    implements Runnable
{

    final WonderMergePliegaAppActivity activity;
    final ArrayList list;
    final ListView listView;

    public void run()
    {
        WonderMergePliegaAppActivity.access$200(activity, listView, list);
    }

    WonderMergePliegaAppActivity$8(WonderMergePliegaAppActivity wondermergepliegaappactivity, ListView listview, ArrayList arraylist)
    {
        activity = wondermergepliegaappactivity;
        listView = listview;
        list = arraylist;
    }
}
