/*
 * Buffers offer interaction events as ClientLogRecord objects in memory and writes them, in the
 * order recorded, to the logger's persistent events when flushAndClearLogs is called. recordEvent
 * and recordUseButtonTapped only append, so nothing reaches the logger until a flush.
 */
package com.melmetro.app.controllers;

import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.api.SKAPI;

import java.util.ArrayList;

public class OfferLogger {

	private SKLogger logger;
	private ArrayList<SKAPI.ClientLogRecord> logs;

	public OfferLogger(SKLogger logger) {
		this.logger = logger;
		resetOfferLogs();
	}
	
	/**
	 * Drops the logger and the buffer; flushAndClearLogs must not be called after this.
	 */
	public void destroy() {
		logger = null;
		logs.clear();
	}

	public void recordEvent(int eventType, String offerId, String storyId, String userListId, String friendId,
			int originScreen, boolean offerIsExpired, boolean buyButtonEnabled) {
		SKAPI.ClientLogRecord log = createClientLogRecord(eventType, offerId, storyId, userListId, friendId, originScreen,
				offerIsExpired, buyButtonEnabled);
		logs.add(log);
	}
	
	public void recordUseButtonTapped(String offerId, int offerUseType, String storyId, String userListId, String friendId,
			int originScreen, boolean offerIsExpired) {
		// A use-button tap is event type 4, with buyButtonEnabled fixed to false and offerUseType
		// set after the shared fields.
		SKAPI.ClientLogRecord log = createClientLogRecord(4, offerId, storyId, userListId, friendId, originScreen,
				offerIsExpired, false);
		log.offerUseType = offerUseType;
		logs.add(log);
	}
	
	private SKAPI.ClientLogRecord createClientLogRecord(int eventType, String offerId, String storyId, String userListId, String friendId,
			int originScreen, boolean offerIsExpired, boolean buyButtonEnabled) {
		SKAPI.ClientLogRecord log = new SKAPI.ClientLogRecord();
		log.eventType = eventType;
		log.offerId = offerId;
		log.storyId = storyId;
		log.userListId = userListId;
		log.friendId = friendId;
		log.originScreen = originScreen;
		log.offerExpired = offerIsExpired;
		log.buyButtonEnabled = buyButtonEnabled;
		return log;
	}
	
	private void log() {
		for (SKAPI.ClientLogRecord log : logs) {
			logger.logPersistentEvent(log);
		}
	}
	
	/**
	 * Writes every buffered record, then empties the buffer so the next flush does not repeat
	 * them.
	 */
	public void flushAndClearLogs() {
		log();
		logs.clear();
	}

	private void resetOfferLogs() {
		logs = new ArrayList<SKAPI.ClientLogRecord>();
	}

}
