package com.melrovel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's launcher: a full-screen blank placeholder (its theme in the manifest) that starts the AIR
 * activity, AppEntry in the app's package, and stays in the task until stopSplashActivity finishes it.
 */
public class SplashActivity extends Activity {
	static SplashActivity running = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		running = this;
		startActivity(new Intent().setClassName(this, getPackageName() + ".AppEntry"));
	}

	@Override
	protected void onDestroy() {
		if (running == this) {
			running = null;
		}
		super.onDestroy();
	}
}
