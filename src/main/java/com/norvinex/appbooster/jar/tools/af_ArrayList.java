package com.norvinex.appbooster.jar.tools;

import java.util.TreeMap;

/**
 * Notifications grouped by type.
 */
public final class af_ArrayList extends TreeMap<Integer, af_List> {

	private static final long serialVersionUID = 1L;

	/**
	 * Adds a notification to the list of its type.
	 */
	public void add(af_Notification n) {
		af_List list = get(n.type);
		if (list == null) {
			list = new af_List();
			put(n.type, list);
		}
		list.add(n);
	}
}
