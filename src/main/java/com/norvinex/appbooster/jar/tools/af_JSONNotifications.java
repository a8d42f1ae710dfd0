package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.graphics.Color;

import com.norvinex.appbooster.jar.af_CustomFilterManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON of notifications: either one notification (the metadata stored in the local database), or the server's
 * answer, whose "notifications" array holds them. A notification's keys are the names of the fields of
 * {@link af_Notification}; "bgcolor" is a colour string such as "#FFEEDD", "filters" the custom filters
 * read by {@link af_CustomFilterManager#getFiltersFromJSON(JSONObject)}.
 */
public final class af_JSONNotifications extends JSONObject {

	private static final String KEY_NOTIFICATIONS = "notifications";

	public af_JSONNotifications(String json) throws JSONException {
		super(json);
	}

	/**
	 * Reads the server's answer.
	 * @return the notifications, each one with its own JSON as metadata
	 */
	public af_List getNotifications(Context c) throws JSONException {
		final af_List notifications = new af_List();
		final JSONArray array = optJSONArray(KEY_NOTIFICATIONS);
		if (array != null) {
			for (int i = 0, l = array.length(); i < l; i++) {
				notifications.add(new af_JSONNotifications(array.getJSONObject(i).toString()).getNotification(c));
			}
		}
		return notifications;
	}

	/**
	 * Makes the notification that this JSON describes.
	 */
	public af_Notification getNotification(Context c) throws JSONException {
		final af_Notification n = new af_Notification();
		n.id = getInt("id");
		n.title = optStringOrNull("title");
		n.content = optStringOrNull("content");
		n.type = optInt("type");
		n.packageName = optStringOrNull("packageName");
		n.iconurl = optStringOrNull("iconurl");
		n.smalliconurl = optStringOrNull("smalliconurl");
		n.url = optStringOrNull("url");
		n.action = optStringOrNull("action");
		n.read = optBoolean("read");
		n.release_date = optLongOrNull("release_date");
		n.expiration_date = optLongOrNull("expiration_date");
		n.priority = optInt("priority");
		n.target_appid = optStringOrNull("target_appid");
		n.appVersion = optLongOrNull("appVersion");
		n.dropToBottom = optBoolean("dropToBottom");
		n.count = optInt("count");
		n.bgcolor = isNull("bgcolor") ? null : Color.parseColor(getString("bgcolor"));
		n.sponsored = optBoolean("sponsored");
		n.sponsoredLabel = optStringOrNull("sponsoredLabel");
		n.goOut = optBoolean("goOut");
		n.moreLabel = optStringOrNull("moreLabel");
		n.moreImage = optStringOrNull("moreImage");

		n.maxRepeatCount = optInt("maxRepeatCount");
		n.repeatInterval = optLong("repeatInterval");
		n.printCount = optInt("printCount");
		n.lastPrinted = optLong("lastPrinted");

		n.test = optBoolean("test");

		n.inAppActionTrigger = optStringOrNull("inAppActionTrigger");
		n.inAppActionArg = optStringOrNull("inAppActionArg");
		n.metadata = toString();

		n.filters = af_CustomFilterManager.getInstance().getFiltersFromJSON(this);
		return n;
	}

	private String optStringOrNull(String key) {
		return isNull(key) ? null : optString(key);
	}

	private Long optLongOrNull(String key) {
		return isNull(key) ? null : optLong(key);
	}
}
