package com.melrovel.android.extension;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Sets the music stream's volume to the level given in args[0], a fraction 0..1 of the stream's maximum.
 */
public class MelroVelSetVolumeLevel implements FREFunction {
	private static final String TAG = "KA_ANE";

	public FREObject call(FREContext context, FREObject[] args) {

		try {
			double level = args[0].getAsDouble();
			AudioManager audioManager = (AudioManager) context.getActivity().getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math.round(level * maxVolume), 0);
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return null;
	}
}
