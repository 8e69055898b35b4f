package com.melmetro.logging.dev;

/**
 * The set of "areas" by which logging requests will be categorized.
 */
public enum Area {
	
	/**
	 * Each area is a single bit so areas can be combined with OR; bit 0 and bit 63 are never used.
	 */
	KICKS(1L << 1),
	REDEEM(1L << 2),
	COMM(1L << 3),
	STORAGE(1L << 4),
	UI(1L << 5),
	WALKIN(1L << 6),
	SCAN(1L << 7),
	PRESENCE(1L << 8),
	USER_ACCOUNT(1L << 9),
	APP_LAUNCH(1L << 10),
	@Deprecated
	TEST(1L << 62),		// Tests probably shouldn't log on their own, but if they do, they should
						// only spam this area.
	ALL(Long.MAX_VALUE);
	
	private long value;
	
	/**
	 * Area constructor
	 * @param value The value to assign to this instance of Area.
	 */
	private Area(long value) {
		this.value = value;
	}
	
	public long getValue() {
		return this.value;
	}
	
	/**
	 * Convenience method for determining if any of the areas in area set A 
	 * appear in Area set B or visa-versa.
	 * @param areasA Set A to be compared.
	 * @param areasB Set B to be compared.
	 * @return Returns true if any of the areas in Set A also appear in Set B
	 * or visa-versa otherwise false.
	 */
	public static boolean areasOverlap(long areasA, long areasB) {
		// A mask of zero never overlaps anything.
		return (areasA & areasB) != 0L;
	}
	
	/**
	 * Converts a set of area bits to a String representation.
	 * @param areas The areas bits to convert.
	 * @return A pipe delimited String containing the enum names of
	 * the areas active in the supplied bits otherwise an empty 
	 * String.
	 */
	public static String toString(long areas) {
		StringBuilder result = new StringBuilder("");
		
		for(Area area : Area.values()) {
			// This requires all of an area's bits to be present, so ALL is listed only when every
			// one of bits 0 to 62 is set. For example, 0x28 gives "COMM|UI", in enum declaration
			// order.
			if ((area.getValue() & areas) == area.getValue()) {
				if (result.length() > 0) {
					result.append('|');
				}
				result.append(area.name());
			}
		}
		
		return result.toString();
	}
}
