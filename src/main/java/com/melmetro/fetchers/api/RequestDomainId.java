package com.melmetro.fetchers.api;

/**
 * Enumeration of request domain ids.
 */
public enum RequestDomainId
{
	/**
	 * The string stored with each constant is kept in the name field.
	 */
	MELMETRO_APP("melmetro_app"),
	MELMETRO_SDK("melmetro_sdk");

	public final String name;
	
	RequestDomainId(String name)
	{
		this.name = name;
	}
}
