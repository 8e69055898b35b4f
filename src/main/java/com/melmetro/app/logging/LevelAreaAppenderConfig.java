/*
 * Mutable appender filter whose shouldLog accepts a message only when the config is enabled, the
 * message's area overlaps activeArea, and its LEVEL parameter is absent or within activeLevel. The
 * no-argument form is disabled.
 */
package com.melmetro.app.logging;

import com.melmetro.logging.AppenderConfig;
import com.melmetro.logging.Area;
import com.melmetro.logging.Level;
import com.melmetro.logging.LogMessage;

public class LevelAreaAppenderConfig implements AppenderConfig {

    public boolean enabled;
    public long activeArea;
    public Level activeLevel;

    public LevelAreaAppenderConfig(){
        this.enabled = false;
        this.activeArea = 0;
        this.activeLevel = Level.ERROR;
    }

    public LevelAreaAppenderConfig(boolean enabled, long area, Level level){
        this.enabled = enabled;
        this.activeArea = area;
        this.activeLevel = level;
    }

    @Override
    public boolean shouldLog(LogMessage msg) {

        Level level = msg.getTypedParam("LEVEL", Level.class);
        // A message with no LEVEL parameter is judged by the enabled flag and area alone.
        return this.isEnabled() && this.isAreaActive(msg.getArea()) && (level == null || this.isLevelActive(level));
    }

    @Override
    public boolean isAreaActive(long area) {
        return Area.areasOverlap(activeArea,area);
    }

    @Override
    public boolean isEnabled(){
        return this.enabled;
    }

    @Override
    public boolean isLevelActive(Level newLevel) {
        // A null level counts as active; otherwise its value must not exceed activeLevel's.
        return newLevel == null || newLevel.getValue() <= activeLevel.getValue();
    }
}
