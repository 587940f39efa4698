/*
 * Hosts the billing test panel on top of the shared base activity. onCreate wires each button to a
 * listener, and the fetch listeners run the dvwaa_2 calls on the AsyncTask serial executor, then
 * post the returned list to the one list view through ShowListRunnable. Tapping a row stores that
 * item as selectedSkuDetail, which the buy and consume buttons act on. Eight buttons set the
 * requested screen orientation through one shared listener.
 */
package com.telsaro.wondermerge.pliega;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.buongiorno.wrapper.billing.SkuDetail;
import com.buongiorno.wrapper.billing.dvwaa_2;
import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.IAppConfig;

import java.util.ArrayList;

public class WonderMergePliegaAppActivity extends BaseAppActivity {

	// The item selected in the billing test panel's list.
	private SkuDetail selectedSkuDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// One list view is shared by the SKU, purchase and consume actions, so each result
		// replaces the previous list.
		ListView listView = findViewById(R.id.list);
		findViewById(R.id.auth).setOnClickListener(new AuthClickListener(this));
		findViewById(R.id.sku_details).setOnClickListener(new SkuDetailsClickListener(this, listView));
		findViewById(R.id.purchases).setOnClickListener(new PurchasesClickListener(this, listView));
		listView.setOnItemClickListener(new SkuDetailItemClickListener(this));
		findViewById(R.id.buy).setOnClickListener(new BuyClickListener(this));
		findViewById(R.id.consume).setOnClickListener(new ConsumeClickListener(this, listView));
		findViewById(R.id.manage_subs).setOnClickListener(new ManageSubsClickListener(this));

		OrientationClickListener orientationClickListener = new OrientationClickListener(this);
		for (int id : new int[]{R.id.orientation_locked, R.id.orientation_reverse_landscape,
				R.id.orientation_sensor_landscape, R.id.orientation_portrait, R.id.orientation_reverse_portrait,
				R.id.orientation_sensor_portrait, R.id.orientation_full_sensor, R.id.orientation_landscape}) {
			findViewById(id).setOnClickListener(orientationClickListener);
		}
	}

	@Override
	public IAppConfig getAppConfig() {
		return WonderMergePliegaAppConfig.INSTANCE;
	}

	/**
	 * Null until a row is tapped; the buy and consume listeners do nothing while it is null.
	 */
	SkuDetail getSelectedSkuDetail() {
		return selectedSkuDetail;
	}

	void setSelectedSkuDetail(SkuDetail skuDetail) {
		selectedSkuDetail = skuDetail;
	}

	void showList(ListView listView, ArrayList list) {
		// Each item is shown through its toString in a one-line row.
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, list));
	}

	// The billing calls below run on the background thread that calls them and show their
	// result on the UI thread.
	void retrieveSkuDetails(String packageName, ListView listView) {
		// getSkuDetails runs on the calling thread, and only the adapter swap is posted, since
		// views may only be changed on the UI thread.
		runOnUiThread(new ShowListRunnable(this, listView, dvwaa_2.getSkuDetails(packageName)));
	}

	void retrievePurchases(String packageName, ListView listView) {
		runOnUiThread(new ShowListRunnable(this, listView, dvwaa_2.getPurchases(packageName)));
	}

	void consumePurchase(String packageName, String title, String productId, ListView listView) {
		// Purchases are fetched again after consuming, on the same thread and in order, so the
		// list shows the state after consumption.
		dvwaa_2.consumePurchase(packageName, productId);
		retrievePurchases(packageName, listView);
	}

	void manageSubs() {
		// Unlike the other billing calls, this one runs on the UI thread, which is where the click
		// listener calls it from.
		dvwaa_2.manageSubscriptions(this);
	}

	private static class OrientationClickListener implements View.OnClickListener {
		private Activity activity;

		public OrientationClickListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Starts at landscape, so the orientation_landscape button, which has no case, falls
			// through to default and keeps it; any other unmatched id also gets landscape.
			int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			switch (v.getId()) {
				case R.id.orientation_locked:
					currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
					break;
				case R.id.orientation_reverse_landscape:
					currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				case R.id.orientation_sensor_landscape:
					currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
					break;
				case R.id.orientation_portrait:
					currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case R.id.orientation_reverse_portrait:
					currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case R.id.orientation_sensor_portrait:
					currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
					break;
				case R.id.orientation_full_sensor:
					currentOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
					break;
				default:
					break;
			}
			activity.setRequestedOrientation(currentOrientation);

		}
	}
}
