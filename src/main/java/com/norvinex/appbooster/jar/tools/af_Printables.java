package com.norvinex.appbooster.jar.tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The notifications printed (shown) in the wall, with their print event, waiting to be sent to the server.
 * Each notification is kept once per event, with the time it was first printed.
 */
public final class af_Printables implements Iterable<af_Printables.af_Printable> {

	private final List<af_Printable> mPrintables = new ArrayList<af_Printable>();

	public synchronized void add(Integer id, String event) {
		for (af_Printable p : mPrintables) {
			if (p.id.equals(id) && p.event.equals(event)) {
				return;
			}
		}
		mPrintables.add(new af_Printable(id, event, System.currentTimeMillis() / 1000));
	}

	public synchronized void clear() {
		mPrintables.clear();
	}

	// iterates over a copy: the wall may add while the events are being sent
	@Override
	public synchronized Iterator<af_Printable> iterator() {
		return new ArrayList<af_Printable>(mPrintables).iterator();
	}

	public static final class af_Printable {

		public final Integer id;
		public final String event;
		public final long timestamp; // in seconds

		af_Printable(Integer id, String event, long timestamp) {
			this.id = id;
			this.event = event;
			this.timestamp = timestamp;
		}
	}
}
