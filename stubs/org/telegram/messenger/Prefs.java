// Stand-in for the host messenger's key-value settings, kept in SharedPreferences.
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    private static final String NAME = "prefs";

    private static SharedPreferences preferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The stored value typed like the default (Long, Integer, Boolean or String), else the default. */
    public static Object getValue(String key, Object defaultValue) {
        Object value = preferences().getAll().get(key);
        if (value == null || defaultValue == null || defaultValue.getClass().isInstance(value)) {
            return value != null ? value : defaultValue;
        }
        try {
            String text = value.toString();
            if (defaultValue instanceof Long) return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text);
            if (defaultValue instanceof Integer) return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text);
            if (defaultValue instanceof Boolean) return Boolean.parseBoolean(text);
            if (defaultValue instanceof String) return text;
        } catch (NumberFormatException e) {
            // an unreadable number gives the default
        }
        return defaultValue;
    }

    /** Stores a String, Long, Integer or Boolean; any other value is stored as its text. */
    public static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value == null) editor.remove(key);
        else editor.putString(key, value.toString());
        editor.apply();
    }
}
