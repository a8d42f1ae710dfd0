// Stand-in for Adobe AIR's com.adobe.fre.FREContext: the AIR runtime can't be had here. The context's
// status events go to the listener that whoever hosts the context sets, where AIR hands them to ActionScript.
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;

public abstract class FREContext {

	public interface StatusEventListener {
		void onStatusEvent(String code, String level);
	}

	private StatusEventListener mListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
	}

	public void setStatusEventListener(StatusEventListener listener) {
		mListener = listener;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		if (mListener != null) {
			mListener.onStatusEvent(code, level);
		}
	}
}
