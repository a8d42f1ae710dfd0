// Stand-in for Adobe AIR's com.adobe.air.AndroidActivityWrapper: wraps the app's AIR activity (AppEntry)
// and hands its activity results to the listeners that extensions add.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AndroidActivityWrapper {

	private static AndroidActivityWrapper sThis;

	private final List<ActivityResultCallback> mListeners = new CopyOnWriteArrayList<ActivityResultCallback>();
	private Activity mActivity;

	private AndroidActivityWrapper() {
	}

	public static synchronized AndroidActivityWrapper GetAndroidActivityWrapper() {
		if (sThis == null) {
			sThis = new AndroidActivityWrapper();
		}
		return sThis;
	}

	public static AndroidActivityWrapper CreateAndroidActivityWrapper(Activity activity) {
		AndroidActivityWrapper wrapper = GetAndroidActivityWrapper();
		wrapper.mActivity = activity;
		return wrapper;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void addActivityResultListener(ActivityResultCallback listener) {
		mListeners.add(listener);
	}

	public void removeActivityResultListener(ActivityResultCallback listener) {
		mListeners.remove(listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ActivityResultCallback listener : mListeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
