/*
 * Matches log messages against a log configuration to find the rule that applies. findMatchingRule
 * first tries the business event entries, keyed by the message's event_type. It then tries the UI
 * event entries, keyed by screen, action and element. It returns the first entry whose rule set
 * also passes matchesRules. isLevelActive lets every level through, so this filter selects by
 * rules and not by level.
 */
package com.melmetro.app.logging;

import com.melmetro.app.fetchers.api.skapi.BusinessEventEntry;
import com.melmetro.app.fetchers.api.skapi.ClientEventMatchRule;
import com.melmetro.app.fetchers.api.skapi.LogConfig;
import com.melmetro.app.fetchers.api.skapi.UIEventEntry;
import com.melmetro.app.util.StringUtils;
import com.melmetro.logging.Level;
import com.melmetro.logging.LogMessage;

import androidx.annotation.Nullable;

import java.util.Map;

public class LogConfigFilter
  extends LevelAreaAppenderConfig
{
  @Nullable
  public LogConfig logConfig;
  
  public LogConfigFilter(boolean enabled, long allowedAreas, LogConfig logConfig)
  {
    this.enabled = enabled;
    activeArea = allowedAreas;
    this.logConfig = logConfig;
  }
  
  public final boolean booleanValuesEqual(String param1, String param2)
  {
    // Boolean.valueOf is true only for a case-insensitive "true", so a rule value of "TRUE"
    // matches a param of "true". The boxed results are the shared TRUE and FALSE constants, so ==
    // compares their values.
    return Boolean.valueOf(param1) == Boolean.valueOf(param2);
  }
  
  public final boolean matchesRules(ClientEventMatchRule rule, LogMessage logMessage)
  {
    for (Map.Entry<String, String> entry : rule.rules.entrySet()) {
      // Rule entries with an empty value or an empty key are skipped, so a rule with no usable
      // entries matches every message.
      if (!StringUtils.isEmpty(entry.getValue()))
      {
        String ruleKey = entry.getKey();
        if (!StringUtils.isEmpty(ruleKey))
        {
          String paramValue = logMessage.getStringParam(ruleKey);
          if (paramValue == null) {
            return false;
          }
          // Only params that are exactly "true" or "false" are compared as booleans; any other
          // value must equal the rule value exactly.
          if ((paramValue.equals("true")) || (paramValue.equals("false")))
          {
            if (!booleanValuesEqual(paramValue, entry.getValue())) {
              return false;
            }
          }
          else if (!paramValue.equals(entry.getValue())) {
            return false;
          }
        }
      }
    }
    return true;
  }
  
  @Nullable
  public ClientEventMatchRule findMatchingRule(LogMessage message)
  {
    if (logConfig == null) {
      return null;
    }
    Integer eventType = message.getTypedParam("event_type", Integer.class);
    if (eventType != null) {
      // This loop is skipped when the message has no event_type. The first entry with the same
      // type whose rules pass wins.
      for (BusinessEventEntry entry : logConfig.businessEventEntries) {
        if ((eventType.intValue() == entry.eventType.intValue()) && (matchesRules(entry.matchRule, message))) {
          return entry.matchRule;
        }
      }
    }
    Integer elementValue = message.getTypedParam("element", Integer.class);
    Integer screenValue = message.getTypedParam("screen", Integer.class);
    Integer actionValue = message.getTypedParam("action", Integer.class);
    for (UIEventEntry entry : logConfig.uiEventEntries)
    {
      Integer entryScreen = entry.screen;
      // A null screen, action or element on an entry matches anything. A set value must equal the
      // message's value, which fails when the message lacks that param.
      if ((entryScreen == null) || (entryScreen.equals(screenValue)))
      {
        if (((entryScreen = entry.action) == null) || (entryScreen.equals(actionValue)))
        {
          if (((entryScreen = entry.element) != null) && 
            (!entryScreen.equals(elementValue))) {
            continue;
          }
          if (matchesRules(entry.matchRule, message)) {
            return entry.matchRule;
          }
        }
      }
    }
    return null;
  }
  
  @Override
  public final boolean isLevelActive(Level level)
  {
    return true;
  }
  
  public LogConfig getLogConfig()
  {
    return logConfig;
  }
  
  public void setLogConfig(LogConfig logConfig)
  {
    this.logConfig = logConfig;
  }
}
