package com.telsaro.wondermerge.pliega;

import android.view.View;

/**
 * Calls manageSubs directly on the UI thread, unlike the other billing buttons.
 */
class WonderMergePliegaAppActivity$7
    implements android.view.View.OnClickListener
{

    final WonderMergePliegaAppActivity activity;

    public void onClick(View v)
    {
        activity.manageSubs();
    }

    WonderMergePliegaAppActivity$7(WonderMergePliegaAppActivity wondermergepliegaappactivity)
    {
        activity = wondermergepliegaappactivity;
    }
}
