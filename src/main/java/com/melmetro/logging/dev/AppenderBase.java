package com.melmetro.logging.dev;

/**
 * A base class that provides common functionality for all appender implementations.
 */
abstract class AppenderBase implements Appender {
	
	private final boolean enabled;
	private final Level level;
	private final long areas;
	
	protected AppenderBase(boolean enabled, Level level, long areas) {
		// The level and areas are checked here so that the later comparisons never have to test
		// for null or an empty area mask.
		if (level == null)
			throw new IllegalArgumentException("'level' cannot be null");
		// A zero mask would never overlap any area, and a negative value would set the sign bit,
		// which no Area uses.
		if (areas <= 0L)
			throw new IllegalArgumentException("'areas' cannot be zero or less");
			
		this.enabled = enabled;
		this.level = level;
		this.areas = areas;
	}
	
	/**
	 * Determines if this appender is enabled or not.
	 * @return True if this appender is enabled otherwise false.
	 */
	public boolean isEnabled() {
		return this.enabled;
	}
	
	/**
	 * Determines if the supplied level is active for this appender. The supplied level is 
	 * compared with the level that was assigned to this appender at construction time. This
	 * implementation employs ordinal level matching. That is, the supplied log level must
	 * have an ordinal value less than or equal to that of the appender's log level.
	 * @param logLevel The log level to compare.
	 * @return Returns true if the log level is active for this appender otherwise false is
	 * returned.
	 */
	public boolean isLevelActive(Level logLevel) {
		// A lower value means a higher severity. For example, an appender set to WARN accepts
		// ERROR and WARN but not DEBUG, and a null level never logs.
		return (logLevel != null)
			&& (logLevel.getValue() <= this.level.getValue());
	}
	
	/**
	 * Determines if the supplied areas are active for this appender. The supplied areas are 
	 * compared with the areas that were assigned to this appender at construction time. This
	 * implementation employs bitwise matching. That is, the supplied areas are only considered
	 * active if at least one of the active bits in the supplied areas are also set in the set 
	 * of this appender's areas that were assigned to this appender at construction time. This
	 * means that the value represented by the supplied areas must have at least one active bit
	 * that is also active in this appender's areas value.
	 * @param areas The areas to compare.
	 * @return Returns true if the supplied areas are active for this appender otherwise false.
	 */
	public boolean isAreaActive(final long areas) {
		// Any shared bit is enough. For example, COMM|UI (0x28) overlaps an appender mask of UI
		// (0x20).
		return Area.areasOverlap(this.areas, areas);
	}
	
	/**
	 * A convenience method for determining if a level and areas are active for this appender.
	 * This method behaves as a surrogate call to both appender.isLevelActive() and 
	 * appender.isAreaActive(). This new method is simply a courtesy. Clients could do the same 
	 * calls themselves but this wrapper provides a shortcut.
	 * @param level The level to compare with the appender's configured log level.
	 * @param areas The areas to compare with the appender's configured areas.
	 * @return Returns true if the supplied log level and areas are active for this appender
	 * otherwise false.
	 */
	public boolean shouldLog(Level level, long areas) {
		return isLevelActive(level) && isAreaActive(areas);
	}
}
