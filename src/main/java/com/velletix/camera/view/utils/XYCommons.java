package com.velletix.camera.view.utils;

import java.util.Map;

/**
 * Typed reads from a config map, with a default for a missing key or a value of another type.
 */
public class XYCommons {
    public static boolean getBoolean(Map<String, Object> map, String key, boolean defaultValue) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static int getInt(Map<String, Object> map, String key, int defaultValue) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
}
