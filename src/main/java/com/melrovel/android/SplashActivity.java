package com.melrovel.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import com.melrovel.android.extension.ExpansionFile;

import java.io.File;

/**
 * The app's launcher: a full-screen blank placeholder (its theme in the manifest) that starts the AIR
 * activity, AppEntry in the app's package, and stays in the task until stopSplashActivity finishes it.
 * Before that it stores the path of the main expansion file that Google Play puts in the obb dir
 * (main.<versionCode>.<package>.obb), once for each version code, for getExpansionPath.
 */
public class SplashActivity extends Activity {
	static SplashActivity running = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		running = this;
		try {
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			File mainFile = new File(getObbDir(), "main." + versionCode + "." + getPackageName() + ".obb");
			if (!ExpansionFile.isExpansionFileValidated(this, versionCode) && mainFile.exists()) {
				ExpansionFile.storeFilePath(this, mainFile.getPath());
				ExpansionFile.setExpansionFileValidated(this, versionCode);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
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
