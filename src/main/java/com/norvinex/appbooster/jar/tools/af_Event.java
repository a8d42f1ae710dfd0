package com.norvinex.appbooster.jar.tools;

/**
 * An event recorded in the local database, waiting to be sent to the server.
 */
public final class af_Event {

	private final String mId;
	private final int mEvent;
	private final long mTimestamp;
	private final String mTargetAppId;

	/**
	 * @param id id of the notification the event is about, null if none
	 * @param event event code
	 * @param timestamp creation time of the event, in seconds
	 * @param targetAppId target app of the notification, null if none
	 */
	public af_Event(String id, int event, long timestamp, String targetAppId) {
		mId = id;
		mEvent = event;
		mTimestamp = timestamp;
		mTargetAppId = targetAppId;
	}

	public String getId() {
		return mId;
	}

	public int getEvent() {
		return mEvent;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public String getTargetAppId() {
		return mTargetAppId;
	}
}
