package com.norvinex.appbooster.jar.tools;

/**
 * The local database's tables: af_notifications, one row per notification id, and af_events, the events waiting
 * to be sent.
 */
public interface af_dbTables {
}
