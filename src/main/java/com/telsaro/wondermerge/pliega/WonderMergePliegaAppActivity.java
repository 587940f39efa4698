package com.telsaro.wondermerge.pliega;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.IAppConfig;

/**
 * Game activity. Its behaviour comes from BaseAppActivity, set up through the config returned
 * here.
 */
public class WonderMergePliegaAppActivity extends BaseAppActivity {

	@Override
	public IAppConfig getAppConfig() {
		return WonderMergePliegaAppConfig.INSTANCE;
	}

	/**
	 * Maps the id of the clicked view to a requested screen orientation.
	 */
	private static class OrientationClickListener implements View.OnClickListener {
		private Activity activity;

		public OrientationClickListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Views with any id not listed below request landscape.
			int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			switch (v.getId()) {
				case 2131296350:
					currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
					break;
				case 2131296351:
					currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				case 2131296352:
					currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
					break;
				case 2131296353:
					currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case 2131296354:
					currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case 2131296355:
					currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
					break;
				case 2131296356:
					currentOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
					break;
				default:
					break;
			}
			// Runs on every click, including clicks with unmatched ids.
			activity.setRequestedOrientation(currentOrientation);

		}
	}
}
