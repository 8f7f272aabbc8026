package com.galvaria.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Typed access to one SharedPreferences file. Doubles are stored as their long bits and JSON
 * objects as strings.
 */
public abstract class Settings {

    protected final Context ctx;
    private final SharedPreferences prefs;

    protected Settings(Context ctx, String prefsFileName) {
        this.ctx = ctx;
        // MODE_PRIVATE makes the file readable only by this app.
        prefs = ctx.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    }

    boolean containsField(String key) {
        return prefs.contains(key);
    }

    /**
     * Each typed getter throws ClassCastException when the key holds a value of another type.
     */
    String getFieldAsString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    boolean getFieldAsBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    int getFieldAsInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    long getFieldAsLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    double getFieldAsDouble(String key, double defaultValue) {
        // contains is checked first because a missing key would otherwise read as bits 0, which is
        // 0.0. Read with getFieldAsLong, the stored bits show raw: 1.0 comes back as
        // 4607182418800017408.
        return prefs.contains(key) ? Double.longBitsToDouble(prefs.getLong(key, 0)) : defaultValue;
    }

    JSONObject getFieldAsObject(String key, JSONObject defaultValue) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return defaultValue;
        }
        try {
            // A stored string that is not a JSON object is logged and treated as missing.
            return new JSONObject(json);
        } catch (JSONException e) {
            Timber.e(e, "Stored value of %s is not a JSON object", key);
            return defaultValue;
        }
    }

    /**
     * A null value removes the field.
     */
    void putField(String key, String value) {
        // apply writes to disk in the background; reads made right after already see the new
        // value.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * @return true if the stored value changed (a missing field counts as a change)
     */
    boolean putField(String key, boolean value) {
        // The default is the opposite of value, so a missing key always counts as a change and the
        // first write returns true.
        boolean changed = prefs.getBoolean(key, !value) != value;
        prefs.edit().putBoolean(key, value).apply();
        return changed;
    }

    void putField(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    void putField(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    void putField(String key, double value) {
        prefs.edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }

    /**
     * A null value removes the field.
     */
    void putField(String key, JSONObject value) {
        putField(key, value == null ? null : value.toString());
    }

    /**
     * Removes every field of this settings file.
     */
    public void cleanAll() {
        // Clears only this file; other preference files are untouched.
        prefs.edit().clear().apply();
    }
}
