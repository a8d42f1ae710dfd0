package com.melrovel.android.extension;

import air.mobi.melrovel.gp.bingo.lite.AppEntry;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Does AIR's part in the tests: the AIR activity, the extension loaded through its FREExtension class, and
 * ActionScript's calls by function name; the status events the extension dispatches are kept in order.
 */
public final class AirHost {

	/**
	 * Field initializers run in order: the activity is set up before the extension's context is
	 * made.
	 */
	public final ActivityController<AppEntry> activity = Robolectric.buildActivity(AppEntry.class).setup();
	public final FREContext context = new MelroVelExtension().createContext(null);
	/**
	 * Synchronized because events can be dispatched from other threads while a test reads the
	 * list.
	 */
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public AirHost() {
		context.setStatusEventListener(new FREContext.StatusEventListener() {
			public void onStatusEvent(String code, String level) {
				// Kept as "code level"; an empty level leaves a trailing space, as in
				// "gpiab_initialized ".
				events.add(code + " " + level);
			}
		});
	}

	/** Calls a function by name, as ActionScript does: Strings, Booleans, Integers, Doubles and String[] arrays. */
	public FREObject call(String function, Object... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = toObject(args[i]);
		}
		// An unknown function name throws NullPointerException here, before any extension code
		// runs.
		return context.getFunctions().get(function).call(context, objects);
	}

	private static FREObject toObject(Object arg) throws Exception {
		if (arg instanceof String[]) {
			String[] values = (String[]) arg;
			FREArray array = FREArray.newArray(values.length);
			for (int i = 0; i < values.length; i++) {
				array.setObjectAt(i, FREObject.newObject(values[i]));
			}
			return array;
		} else if (arg instanceof Boolean) {
			return FREObject.newObject((Boolean) arg);
		} else if (arg instanceof Integer) {
			return FREObject.newObject((Integer) arg);
		} else if (arg instanceof Double) {
			return FREObject.newObject((Double) arg);
		}
		// Any other type fails the cast with ClassCastException; null is passed on as a null
		// String.
		return FREObject.newObject((String) arg);
	}
}
