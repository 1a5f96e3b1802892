/*
 * Wraps one SharedPreferences file opened in MODE_PRIVATE. Getters return the default when a key
 * is absent, and they throw ClassCastException if the key holds another type. Each put opens its
 * own editor and applies it: memory updates at once, so a following get sees the value, while the
 * disk write happens later.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's preferences: the file named after the package, the one that the
 * screens also open directly with getSharedPreferences(getPackageName(), MODE_PRIVATE).
 */
public class PreferenceStore {

    /**
     * Within a process, getSharedPreferences returns one shared instance per name, so every
     * PreferenceStore and direct caller sees the same state.
     */
    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Each put is a separate edit, so several puts are not applied together as one unit.
     */
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
