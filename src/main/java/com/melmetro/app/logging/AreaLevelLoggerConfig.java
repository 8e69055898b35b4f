/*
 * Immutable logger filter that combines an on/off switch, an area bitmask matched through
 * Area.areasOverlap and a level threshold; the no-argument form is disabled, with area 0 and level
 * ERROR.
 */
package com.melmetro.app.logging;

import com.melmetro.logging.Area;
import com.melmetro.logging.Level;
import com.melmetro.logging.LoggerConfig;

public class AreaLevelLoggerConfig implements LoggerConfig {

    public final boolean enabled;
    public final long activeArea;
    public final Level activeLevel;

    public AreaLevelLoggerConfig() {
        this.enabled = false;
        this.activeArea = 0;
        this.activeLevel = Level.ERROR;
    }

    public AreaLevelLoggerConfig(boolean enabled, long area, Level level) {
        this.enabled = enabled;
        this.activeArea = area;
        this.activeLevel = level;
    }

    @Override
    public boolean isAreaActive(long newArea) {

        return Area.areasOverlap(newArea, this.activeArea);
    }

    @Override
    public boolean isLevelActive(Level newLevel) {
        // A level passes when its numeric value is at or below the configured level's value.
        return newLevel.getValue() <= activeLevel.getValue();
    }

    @Override
    public boolean isLoggingEnabled() {
        return enabled;
    }
}
