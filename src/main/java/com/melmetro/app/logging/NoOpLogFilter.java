/*
 * A logger config that keeps its area and level settings but reports logging as off, whatever
 * enabled flag it was given.
 */
package com.melmetro.app.logging;

import com.melmetro.logging.Level;

public class NoOpLogFilter
  extends AreaLevelLoggerConfig
{
  public NoOpLogFilter(boolean enabled, long allowedAreas, Level allowedLevelFlags)
  {
    super(enabled, allowedAreas, allowedLevelFlags);
  }
  
  @Override
  public boolean isLoggingEnabled()
  {
    return false;
  }
}
