package com.melmetro.app.flags;

/**
 * This class is where we put feature flags that don't belong anywhere
 * specific. Please choose a more appropriate class to register your feature
 * flag if possible.
 *
 */
public class LibFeatureFlags {
	/**
	 * Empty hook; flags registered here go through the same SKFlags rules as any other caller, so
	 * SKFlags.init must have run first.
	 */
	public static void registerFlags(SKFlags flags) {
		
	}
}
