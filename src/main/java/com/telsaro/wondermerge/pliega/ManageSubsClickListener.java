/*
 * Forwards a click to the activity's manageSubs, which calls dvwaa_2.manageSubscriptions on the UI
 * thread, unlike the other billing buttons.
 */
package com.telsaro.wondermerge.pliega;

import android.view.View;

class ManageSubsClickListener
    implements View.OnClickListener
{

    final WonderMergePliegaAppActivity activity;

    public void onClick(View v)
    {
        activity.manageSubs();
    }

    ManageSubsClickListener(WonderMergePliegaAppActivity activity)
    {
        this.activity = activity;
    }
}
