/*
 * Keeps notifications and event records in a local SQLite database reached through one shared
 * instance, which getDBSync creates on first call while the helper builds both tables the first
 * time the file is opened. updateBatch inserts notifications or overwrites the row with the same
 * af_id. getNotifications deletes expired rows, then rebuilds each notification from its stored
 * JSON metadata, taking read state, priority and print data from the columns. setEvent appends
 * event rows, getEvents reads them back and clearEvents empties the table. The two AsyncTask
 * subclasses run read-marking and event writes off the caller's thread, and every public instance
 * method is synchronized on the shared instance.
 */
package com.norvinex.appbooster.jar.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.norvinex.appbooster.jar.af_Log;
import com.norvinex.appbooster.jar.af_NotificationsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// private local database tools.
public final class af_db implements af_dbTables {

	private final static String SQL_GET_ALL_EVENTS = "SELECT * FROM af_events";
	private final static String SQL_GET_ALL_NOTIFICATIONS = "SELECT * FROM af_notifications ORDER BY release_date DESC";
	private final static String SQL_GET_UNREAD_NOTIFICATIONS = "SELECT * FROM af_notifications WHERE read=0 ORDER BY release_date DESC";
	private final static String TAG = "af_db";

	/**
	 * sThis holds the single instance; sNbInstances counts getDBSync calls and is raised on every
	 * call, including the first.
	 */
	private static af_db sThis = null;
	private static int sNbInstances = 0;
	/**
	 * Left null when opening the helper throws, because the constructor only logs the exception.
	 */
	private SQLiteDatabase mDatabase;

	// DO NOT MAKE this public or protected. This class is singleton.
	// use af_db.getDBSync() 
	private af_db(Context c) {
		try {
			// On the first run this creates the database file, and the helper's onCreate builds
			// both tables before the handle is returned.
			mDatabase = new af_DbHelper(c).getWritableDatabase();
		} catch (Exception e) {
			af_Log.e(TAG, "", e);
		}
	}

	/**
	 * Returns the shared database instance, creating it on first use.
	 * @param c requires a context
	 * @return an af_db Object.
	 */
	public static synchronized af_db getDBSync(Context c) {
		// Synchronized on the class so two threads cannot both see null and build two instances;
		// only the first caller's Context is used, and later ones are ignored.
		if (sThis == null)
			sThis = new af_db(c);
		sNbInstances++;
		return sThis;
	}

	public synchronized void updateBatch(af_ArrayList notifs) {
		String whereClause;
		// Seconds since the epoch, taken once, so every row written in this batch shares the same
		// creation_date.
		final long current_timestamp = System.currentTimeMillis()/1000;
		final boolean log = af_NotificationsManager.isLoggingEnabled();
		for (int type : notifs.keySet()) {
			for (af_Notification n : notifs.get(type)) {

				final ContentValues cvAdd = new ContentValues();
				cvAdd.put("af_id", n.id);
				cvAdd.put("read", n.read);
				cvAdd.put("type", n.type);
				cvAdd.put("metadata", n.metadata);
				cvAdd.put("creation_date", current_timestamp);
				cvAdd.put("release_date", n.release_date);
				cvAdd.put("expiration_date", n.expiration_date);
				cvAdd.put("priority", n.priority);
				cvAdd.put("printCount", n.printCount);
				cvAdd.put("lastPrinted", n.lastPrinted);

				try {
					// insertOrThrow raises SQLException on a constraint failure, such as an af_id
					// already present as primary key. The catch then updates that row with the
					// same values, so creation_date and read are overwritten as well.
					long rowId = mDatabase.insertOrThrow("af_notifications", null, cvAdd);
					if (log) af_Log.i(TAG, "Added notification " + n.id + ": " + rowId);
					
				} catch (SQLException e) {
					// already stored: update the existing row instead
					whereClause = String.format(Locale.US, "%s=%d", "af_id", n.id);
					// Gives, for example, "af_id=42"; Locale.US keeps the digits ASCII whatever
					// the device locale.
					int nbUpdated = mDatabase.update("af_notifications", cvAdd, whereClause, null);
					if (log)
						af_Log.i(TAG, "Updated notification " + n.id + ": " + nbUpdated);
				}
			}
		}
	}

	public synchronized af_List getNotifications(Context c, boolean only_unread) {
		// Runs before every listing, so expired rows are never returned here.
		removeExpiredNotifications();

		// Both queries order by release_date descending, newest first.
		String sql = only_unread?SQL_GET_UNREAD_NOTIFICATIONS:SQL_GET_ALL_NOTIFICATIONS;
		return getNotificationsFromSql(c, sql);
	}

	public synchronized af_Notification getNotificationById(final Context c, final int id) {
		String sql = String.format(Locale.US, "SELECT * FROM %s WHERE %s=%d",
				"af_notifications", "af_id", id);
		final af_List notifications = getNotificationsFromSql(c, sql);
		// af_id is the primary key, so at most one row matches. The result is null when none
		// exists or when its metadata cannot be rebuilt.
		return (notifications.size() > 0)?notifications.get(0):null;
	}

	private void removeExpiredNotifications(){
		final boolean log = af_NotificationsManager.isLoggingEnabled();
		// removing expired notifications...
		String whereClause = String.format(Locale.US, "%s != 0 AND %<s < %d",
				"expiration_date", System.currentTimeMillis()/1000);
		// expiration_date 0 means no expiry; %<s repeats the column name. A row expiring at 500 is
		// deleted once the current second count passes 500.
		int r = mDatabase.delete("af_notifications", whereClause, null);
		if (log){
			af_Log.i(TAG, "[sql] DELETE from af_notifications WHERE "+whereClause);
			af_Log.i(TAG, "["+r+"] rows were removed");
		}
	}

	private af_List getNotificationsFromSql(Context c, String sql) {
		final boolean log = af_NotificationsManager.isLoggingEnabled();
		final af_List notifications = new af_List();
		Cursor cursor = null;
		try {
			cursor = mDatabase.rawQuery(sql, null);
			if (log) af_Log.i(TAG, "[sql] "+sql);
			if (cursor != null) {
				// On an empty result, moveToFirst fails and isAfterLast is already true, so the
				// loop body never runs.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					af_Notification notif = buildNotificationFromCursor(c, cursor);
					if (log && notif != null) af_Log.i(TAG, "Found "+notif.id+" <"+notif.type+">");
					// Rows whose metadata fails to rebuild come back null and are skipped, not
					// ending the listing.
					if (notif != null)
						notifications.add(notif);
					cursor.moveToNext();
				}
			}
		} finally {
			// The finally block closes the cursor even when reading a row throws.
			if (cursor != null && !cursor.isClosed()) 
				cursor.close();
		}
		if (log) af_Log.i(TAG, "["+notifications.size()+"] rows were found");
		return notifications;
	}

	private af_Notification buildNotificationFromCursor(final Context c, final Cursor cursor){
		af_Notification notif = null;
		try {
			// The notification body is parsed from the metadata JSON, while read, priority,
			// printCount and lastPrinted come from columns that setRead and updateBatch can change
			// later.
			String metadata = cursor.getString(cursor.getColumnIndex("metadata"));
			final af_JSONNotifications jsonObj = new af_JSONNotifications(metadata);
			
			notif = jsonObj.getNotification(c);
			notif.metadata = metadata;
			// read is stored as an int; any nonzero value gives true.
			notif.read = (cursor.getInt(cursor.getColumnIndex("read"))!=0);
			notif.priority = cursor.getInt(cursor.getColumnIndex("priority"));
			notif.printCount = cursor.getInt(cursor.getColumnIndex("printCount"));
			notif.lastPrinted = cursor.getLong(cursor.getColumnIndex("lastPrinted"));
		} catch (Exception e){
			af_Log.e(TAG, "", e);
			// Any failure, such as missing metadata, bad JSON or a null result from
			// getNotification, yields null so the caller can skip the row.
			notif = null;
		}
		
		return notif;
	}
	
	private synchronized void setRead(af_Notification n) {
		final ContentValues cvUpd = new ContentValues();
		// With dropToBottom set, priority is also overwritten with 999 in the same update as the
		// read flag.
		if (n.dropToBottom)
			cvUpd.put("priority", 999);
		cvUpd.put("read", 1);
		String whereClause = String.format(Locale.US, "%s=?", "af_id");
		// The id is passed as a bound argument; rowsAffected is 0 when no stored row has that
		// af_id.
		int rowsAffected = mDatabase.update("af_notifications", cvUpd, whereClause, new String[] {Integer.toString(n.id)});

		if (af_NotificationsManager.isLoggingEnabled())
			af_Log.i(TAG, "Updated notification " + n.id + ": " + rowsAffected);
	}
	
	public synchronized void setEvent(af_Notification n, final String event) {
		// we're just writing an event here.
		final ContentValues cvAdd = new ContentValues();
		// A null notification stores null af_id and target_appid, as the all-read task does.
		cvAdd.put("af_id", (n != null)?n.id:null);
		cvAdd.put("event", event);
		cvAdd.put("target_appid", (n != null)?n.target_appid:null);
		cvAdd.put("creation_date", System.currentTimeMillis()/1000);
		try {
			// insert, unlike insertOrThrow, reports failure by returning -1; "id" is the
			// null-column hack used if cvAdd were empty.
			long rowId = mDatabase.insert("af_events", "id", cvAdd);
			if (af_NotificationsManager.isLoggingEnabled())
				af_Log.i(TAG, "Added Event " + ((event!=null)?event:"null") + ", id #" + rowId);
					
		} catch (RuntimeException e) {
			af_Log.e(TAG, "", e);
		}
	}
	
	public synchronized List<af_Event> getEvents() {
		ArrayList<af_Event> nEvents = new ArrayList<af_Event>();
		final boolean log = af_NotificationsManager.isLoggingEnabled();
		
		Cursor cursor = null;
		try {
			cursor = mDatabase.rawQuery(SQL_GET_ALL_EVENTS, null);
			if (log) af_Log.i(TAG, "[sql] "+SQL_GET_ALL_EVENTS);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String id = cursor.getString(cursor.getColumnIndex("af_id"));
					// The event column is declared text; getInt turns numeric text such as "2"
					// into 2.
					int type = cursor.getInt(cursor.getColumnIndex("event"));
					long creationDate = cursor.getLong(cursor.getColumnIndex("creation_date"));
					String targetAppId = cursor.getString(cursor.getColumnIndex("target_appid"));
					
					af_Event event = new af_Event(id, type, creationDate, targetAppId);
					nEvents.add(event);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) 
				cursor.close();
		}
		if (log) af_Log.i(TAG, "["+nEvents.size()+"] rows were found");
		return nEvents;
	}
	
    public synchronized void clearEvents() {
		// Passing "1" rather than null matches every row and still makes delete return the number
		// of rows removed.
		int r = mDatabase.delete("af_events", "1", null);
		if (af_NotificationsManager.isLoggingEnabled()) {
			af_Log.i(TAG, "[sql] DELETE FROM \"af_events\"");
			af_Log.i(TAG, "["+r+"] rows were removed");
		}
    }
	        
	// ******************************************************************
	// Other public methods/subclasses
	// ******************************************************************
	
	public static final class SetEventTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			// Parameters must come in this order: Context, notification (may be null), event
			// string, Boolean read flag.
			Context c = (Context) params[0];
			af_Notification n = (af_Notification)params[1];
			String event = (String)params[2];
			Boolean setRead = (Boolean)params[3];
			af_db DB = getDBSync(c);
			
			try {
				// Read state is written before the event row; a null notification skips it and
				// records only the event.
				if (n != null && setRead)
					DB.setRead(n);
				DB.setEvent(n, event);
			} catch (RuntimeException e) {
				af_Log.e(TAG, "", e);
			}
			return null;
		}
	}
	
	public static class setEventAllReadAsyncTask extends AsyncTask<Context, Void, Void> {
		@Override
		protected Void doInBackground(Context... params) {
			Context c = params[0];
			af_db DB = getDBSync(c);
			try {
				// effectively marking all the unread packages as read
				List<af_Notification> unreadNotifs = DB.getNotifications(c, true);
				for (af_Notification n : unreadNotifs) {
					DB.setRead(n);
				}
				
				// handle the event 
				DB.setEvent(null, "2");

			} catch (RuntimeException e) {
				af_Log.e(TAG, "", e);
			}
			return null;
		}
	}
	
	
	
	// ************************************
	// Private classes and methods
	// ************************************
		
	private final class af_DbHelper extends SQLiteOpenHelper {
		/**
		 * An integer primary key in SQLite is the rowid itself, so the rowId logged after
		 * insertOrThrow equals af_id.
		 */
		private final static String REQ_DB_CREATE_NOTIFICATIONS =
			"create table af_notifications("+
					"af_id integer primary key,"+
					"read int,"+
					"type int,"+
					"metadata text,"+
					"creation_date long,"+
					"release_date long,"+
					"expiration_date long,"+
					"priority int,"+
					"printCount int,"+
					"lastPrinted long"+
			");";
		/**
		 * Event ids autoincrement, and af_id is text here, unlike the integer key of
		 * af_notifications.
		 */
		private final static String REQ_DB_CREATE_EVENTS =
			"create table af_events("+
					"id integer primary key autoincrement,"+
					"af_id text,"+
					"event text,"+
					"creation_date long,"+
					"target_appid text"+
			");";

		
		public af_DbHelper(Context c){
			// Schema version 1; since onUpgrade is empty, raising the version would leave existing
			// tables unchanged.
			super(c, "appbooster.db", null, 1);
		}
		@Override
		public void onCreate(SQLiteDatabase database) {
			database.execSQL(REQ_DB_CREATE_NOTIFICATIONS);
			database.execSQL(REQ_DB_CREATE_EVENTS);
		}
		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) { }

	}
	
}
