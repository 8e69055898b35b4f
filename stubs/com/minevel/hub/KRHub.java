// Stand-in for the video player SDK's plugin hub (the SDK is not served by any registry): classes
// registered by group and type, made on demand.
package com.minevel.hub;

import java.util.HashMap;

public class KRHub {
    private final HashMap<String, HashMap<String, Class<?>>> groups = new HashMap<>();

    public synchronized void registerClassInGroup(Class<?> adapterClass, String group, String type) {
        HashMap<String, Class<?>> classes = groups.get(group);
        if (classes == null) {
            classes = new HashMap<>();
            groups.put(group, classes);
        }
        classes.put(type, adapterClass);
    }

    /** A new instance of the class registered for the type, or null. */
    public synchronized Object adapterForTypeInGroup(String type, String group) {
        HashMap<String, Class<?>> classes = groups.get(group);
        Class<?> adapterClass = classes == null ? null : classes.get(type);
        if (adapterClass == null) {
            return null;
        }
        try {
            return adapterClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The classes registered in the group, by type. */
    public synchronized HashMap<String, Object> adaptersForGroup(String group) {
        HashMap<String, Object> adapters = new HashMap<>();
        if (groups.get(group) != null) {
            adapters.putAll(groups.get(group));
        }
        return adapters;
    }
}
