/*
 * Base for readings that stamps the creation time in milliseconds and links each reading to the
 * one before it. The constructor walks the earlier chain and, counting the direct predecessor as
 * depth 0, cuts the link of every reading past depth 40, so a new reading keeps at most 42 earlier
 * readings.
 */
package com.melmetro.sdk.sensor;

abstract class ReadingBase implements Reading {
	private static final int MaxReadingHistory = 40;
	
	private final long timestamp;
	private ReadingBase previousReading;
	
	public ReadingBase(ReadingBase previousReading) {
        this.timestamp = System.currentTimeMillis();

        //since this can only be set in the constructor, do a little quick garbage collection
        this.previousReading = previousReading;
        ReadingBase prev = previousReading;
        int depth = 0;
        while(prev != null) {
        	ReadingBase tempPrev = prev.previousReading;
        	// For example, the reading at depth 41 (the 42nd back) keeps its place but loses its
        	// link, so the readings beyond it are dropped.
        	if(depth > ReadingBase.MaxReadingHistory) {
        		prev.previousReading = null;
        	}
            depth++;
            prev = tempPrev;
        }
	}
	
	@Override
	public Reading getPreviousReading() {
		return previousReading;
	}
	
	@Override
	public long getTimestamp() {
		return this.timestamp;
	}
}
