/*
 * Stand-in for the "comm" communications framework (net.toddm), which no package registry serves.
 * Written from how this program calls it: only the members the callers use, with working behaviour.
 */
package net.toddm.comm;

import java.util.Map;

/** A ConfigurationProvider that reads a map; the map is read live, so later changes to it count. */
public class MapConfigurationProvider implements ConfigurationProvider {

    private final Map<String, Object> values;

    public MapConfigurationProvider(Map<String, Object> values) {
        if (values == null) {
            throw new IllegalArgumentException("'values' can not be NULL");
        }
        this.values = values;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean(((String) value).trim());
        }
        return defaultValue;
    }
}
