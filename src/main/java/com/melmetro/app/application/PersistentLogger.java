/*
 * Declares one read-only source of client log records, returned as a list by getEvents.
 */
package com.melmetro.app.application;

import com.melmetro.app.fetchers.api.SKAPI;

import java.util.List;

public interface PersistentLogger {

	List<SKAPI.ClientLogRecord> getEvents();
}
