// Stand-in for the outside com.buongiorno.wrapper billing library, which no registry serves: the
// purchase screen. Billing is not rebuilt: it takes what dvwaa_2.setInfo gave, answers unpaid
// and adds no purchase.
package com.buongiorno.wrapper.billing;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class BillingActivity_ extends Activity {

    private static final String TAG = BillingActivity_.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "purchase of " + dvwaa_2.productId + " (" + dvwaa_2.productType + ") for "
                + dvwaa_2.packageName + " is not paid");
        setResult(RESULT_CANCELED);
        finish();
    }
}
