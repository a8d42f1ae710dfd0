/*
 * Holds the data of one notification in public fields, from display text and links to scheduling,
 * repeat and filter settings. Instances sort by priority and count as equal when their ids match.
 * The merge method overwrites one instance with the contents of another.
 */
package com.norvinex.appbooster.jar.tools;

import com.norvinex.appbooster.jar.af_CustomFilterManager;

import java.util.List;

public final class af_Notification implements Comparable<af_Notification> {

	public Integer id;
	public String title;
	public String content;
	public int type;
	public String packageName;
	public String iconurl;
	public String smalliconurl;
	public String url;
	public String action;
	public boolean read = false;
	public Long release_date = null;
	public Long expiration_date = null;
	public int priority;
	public String target_appid;
	public Long appVersion;
	public boolean dropToBottom;
	public int count;
	public Integer bgcolor;
	public boolean sponsored;
	public String sponsoredLabel;
	public boolean goOut;
	public String moreLabel;
	public String moreImage;

	public int maxRepeatCount;
	public long repeatInterval;
	public int printCount;
	public long lastPrinted;

	public boolean test;

	public String inAppActionTrigger;
	public String inAppActionArg;
	public String metadata;

	public List<af_CustomFilterManager.CustomFilterObject> filters;

	/**
	 * Sorting with this puts lower priority values first, so priorities 3, 1, 2 come out as 1, 2,
	 * 3; equal priorities return 0, so a stable sort keeps their input order.
	 */
	@Override
	public int compareTo(af_Notification another) {
		// Ordered by priority only
		if (priority < another.priority) {
			return -1;
		} else if (priority > another.priority) {
			return 1;
		} else if (priority == another.priority) {
			return 0;
		} else {
			if (release_date > another.release_date) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	/**
	 * Only the id decides equality, so two notifications with id 7 are equal even if their titles
	 * or dates differ.
	 */
	@Override
	public boolean equals(Object o) {
		// Because id is an Integer, equals compares the values, where == would compare the object
		// references.
		Integer otherId = ((af_Notification) o).id;
		return (this.id == null ? otherId == null : this.id.equals(otherId));
	}

	/**
	 * Copies every field from notif, including id and the read state, so this instance takes on
	 * the other's identity. The filters list is assigned by reference, so both objects share one
	 * list afterwards.
	 */
	void merge(af_Notification notif) {
		this.id = notif.id;
		this.title = notif.title;
		this.content = notif.content;
		this.type = notif.type;
		this.packageName = notif.packageName;
		this.iconurl = notif.iconurl;
		this.smalliconurl = notif.smalliconurl;
		this.url = notif.url;
		this.action = notif.action;
		this.read = notif.read;
		this.release_date = notif.release_date;
		this.expiration_date = notif.expiration_date;
		this.priority = notif.priority;
		this.target_appid = notif.target_appid;
		this.appVersion = notif.appVersion;
		this.dropToBottom = notif.dropToBottom;
		this.count = notif.count;
		this.bgcolor = notif.bgcolor;
		this.sponsored = notif.sponsored;
		this.sponsoredLabel = notif.sponsoredLabel;
		this.goOut = notif.goOut;
		this.moreLabel = notif.moreLabel;
		this.moreImage = notif.moreImage;

		this.maxRepeatCount = notif.maxRepeatCount;
		this.repeatInterval = notif.repeatInterval;
		this.printCount = notif.printCount;
		this.lastPrinted = notif.lastPrinted;

		this.test = notif.test;

		this.inAppActionTrigger = notif.inAppActionTrigger;
		this.inAppActionArg = notif.inAppActionArg;
		this.metadata = notif.metadata;

		this.filters = notif.filters;
	}
}
