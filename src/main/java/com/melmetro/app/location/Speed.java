/*
 * Holds an optional speed value and an integer source, made by two factories that fix the source
 * as 1 or 2, and converts itself to SKAPI.Speed.
 */
package com.melmetro.app.location;

import com.melmetro.app.fetchers.api.SKAPI;

public class Speed {
	public Float value;
	public Integer source;
	
	public Speed() {
		
	}
	
	public Speed(Float value, Integer source) {
		this.value = value;
		this.source = source;
	}
	
	public static Speed createSystemSpeed(Float value) {
		return new Speed(value, 1);
	}
	
	public static Speed createDerivedSpeed(Float value) {
		return new Speed(value, 2);
	}
	
	public SKAPI.Speed toThrift() {
		SKAPI.Speed thriftSpeed = new SKAPI.Speed();
		// A null value is sent as 0.0, while source is passed through unchanged.
		thriftSpeed.value = null != this.value ? this.value.floatValue() : 0.0;
		thriftSpeed.source = this.source;
		return thriftSpeed;
	}

	@Override
	public String toString() {
		return "Speed [value=" + value + ", source=" + source + "]";
	}
}
