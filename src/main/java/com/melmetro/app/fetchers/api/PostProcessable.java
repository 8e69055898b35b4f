/*
 * Hook for filling defaults; fromJson calls it when setDefaultValues is true.
 */
package com.melmetro.app.fetchers.api;

public interface PostProcessable {
	public void postProcess();
}
