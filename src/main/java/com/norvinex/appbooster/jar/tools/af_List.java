/*
 * Plain list of af_Notification; af_ArrayList keeps one per type.
 */
package com.norvinex.appbooster.jar.tools;

import java.util.ArrayList;

/**
 * A list of notifications.
 */
public final class af_List extends ArrayList<af_Notification> {

	private static final long serialVersionUID = 1L;
}
