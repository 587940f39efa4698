/*
 * On a click, runs dvwaa_2.doAuthActions with the activity on the AsyncTask serial executor, off
 * the UI thread; any Exception it throws is caught and ignored.
 */
package com.telsaro.wondermerge.pliega;

import android.os.AsyncTask;
import android.view.View;

import com.buongiorno.wrapper.billing.dvwaa_2;

class AuthClickListener
    implements View.OnClickListener
{

    final WonderMergePliegaAppActivity activity;

    public void onClick(View v)
    {
        AsyncTask.execute(new Runnable() {

            public void run()
            {
                try
                {
                    dvwaa_2.doAuthActions(activity);
                }
                catch (Exception exception) { }
            }
        });
    }

    AuthClickListener(WonderMergePliegaAppActivity activity)
    {
        this.activity = activity;
    }
}
