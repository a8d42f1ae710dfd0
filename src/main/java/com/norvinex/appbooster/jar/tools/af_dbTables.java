package com.norvinex.appbooster.jar.tools;

/**
 * Tables of the local database.
 */
public interface af_dbTables {

	// notifications, one row per notification id
	public static final String TABLE_NOTIFICATIONS = "af_notifications";

	// events waiting to be sent
	public static final String TABLE_EVENTS = "af_events";
}
