/*
 * Reads and writes single values in the app's default SharedPreferences through one lazily created
 * shared instance. Each call takes a Context, fetches the default preferences for it into a static
 * field, and every write is committed with apply, which updates memory at once and persists in the
 * background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class AppPreferences {

    /**
     * Both static fields are overwritten at the start of each call, so no method depends on a
     * value left by an earlier call.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    private static AppPreferences aPreferences;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AppPreferences getInstance() {
        if (aPreferences == null)
            aPreferences = new AppPreferences();

        return aPreferences;
    }


    public boolean getBoolean(Context cxt, String key, boolean defaultValue) {
        preferences = PreferenceManager.getDefaultSharedPreferences(cxt);
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(Context cxt, String key, int defaultValue) {
        preferences = PreferenceManager.getDefaultSharedPreferences(cxt);
        return preferences.getInt(key, defaultValue);
    }

    public String getString(Context cxt, String key, String defaultValue) {
        preferences = PreferenceManager.getDefaultSharedPreferences(cxt);
        return preferences.getString(key, defaultValue);
    }

    public void remove(Context cxt, String key) {
        preferences = PreferenceManager.getDefaultSharedPreferences(cxt);
        editor = preferences.edit();
        // Only an existing key is removed; for a missing key the editor is left unused and nothing
        // is applied.
        if (preferences.contains(key)) editor.remove(key).apply();
    }

    public void putBoolean(Context cxt, String key, boolean value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(cxt);
        editor = preferences.edit();
        editor.putBoolean(key, value).apply();
    }

    public void putInt(Context cxt, String key, int value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(cxt);
        editor = preferences.edit();
        editor.putInt(key, value).apply();
    }

    public void putString(Context cxt, String key, String value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(cxt);
        editor = preferences.edit();
        editor.putString(key, value).apply();
    }

}
