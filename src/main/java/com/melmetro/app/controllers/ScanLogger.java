/*
 * Collects the product interactions on one scan result, tagged with its request, location and
 * chain ids, and turns them into persistent log records. The constructor registers the object with
 * SKLogger as a PersistentLogger and destroy unregisters it; between the two, the logger can pull
 * events through getEvents, or the owner can push them with log(). Building the records resets the
 * collected state, so each interaction is reported once on whichever path runs first.
 */
package com.melmetro.app.controllers;

import com.melmetro.app.application.PersistentLogger;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.api.SKAPI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ScanLogger implements PersistentLogger {
	SKLogger logger;
	String requestId;
	String locationId;
	String chainId;

	boolean productTabViewed;
	/**
	 * A set, so tapping the same product family twice records it once.
	 */
	HashSet<String> productsTapped = new HashSet<String>();

	public void setProductTabViewed(boolean productTabViewed) {
		this.productTabViewed = productTabViewed;
	}

	public void productTapped(String productFamilyId) {
		productsTapped.add(productFamilyId);
	}
	
	public ScanLogger(SKLogger logger, String requestId, String locationId, String chainId) {
		this.logger = logger;
		this.requestId = requestId;
		this.locationId = locationId;
		this.chainId = chainId;
		logger.registerPersistentLogger(this);
	}
	
	public void destroy() {
		logger.unregisterPersistentLogger(this);
	}
	
	public void log() {
		List<SKAPI.ClientLogRecord> logs = generateClientLogRecords();
		for (SKAPI.ClientLogRecord log : logs) {
			logger.logPersistentEvent(log);
		}
	}
	
	@Override
	public List<SKAPI.ClientLogRecord> getEvents() {
		// Consumes state just like log(); calling it twice with no new taps returns an empty list
		// the second time.
		return generateClientLogRecords();
	}
	
	/**
	 * Produces at most two records: event 41 if the tab was viewed, and event 42 listing every
	 * tapped product.
	 */
	private List<SKAPI.ClientLogRecord> generateClientLogRecords() {
		List<SKAPI.ClientLogRecord> logs = new ArrayList<SKAPI.ClientLogRecord>();
		if (productTabViewed) {
			SKAPI.ClientLogRecord log = new SKAPI.ClientLogRecord();
			log.eventType = 41; // product tab viewed
			log.requestId = requestId;
			log.locationId = locationId;
			log.chainId = chainId;
			logs.add(log);
			productTabViewed = false;
		}
		if (productsTapped.size() > 0) {
			SKAPI.ClientLogRecord log = new SKAPI.ClientLogRecord();
			log.eventType = 42; // products tapped
			log.requestId = requestId;
			log.locationId = locationId;
			log.chainId = chainId;
			log.productIds = new ArrayList<String>();
			// Ids follow HashSet iteration order, not the order of the taps.
			for (String productId : productsTapped) {
				log.productIds.add(productId);
			}
			logs.add(log);
			productsTapped.clear();
		}
		return logs;
	}

	
}
