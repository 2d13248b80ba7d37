/*
 * Wraps one private SharedPreferences file, and every instance reads and writes that same file, so
 * a value stored through one instance is seen by any other.
 */
package com.selvilia.faw2020.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's settings, kept in SharedPreferences. */
public class Setting_preference {
    private static final String PREFS = "setting_preference";
    private static final String LAST_CATEGORY = "last_category";
    private static final String LARGE_TEXT = "large_text";

    private final SharedPreferences preferences;

    public Setting_preference(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The home-list index of the last opened top-level category. */
    public int getLastCategory() {
        // Gives 0 when nothing was stored yet, the same value as the category at index 0.
        return preferences.getInt(LAST_CATEGORY, 0);
    }

    public void updateLastCategory(int position) {
        // apply writes to disk in the background but updates memory at once, so the next get
        // returns the new value.
        preferences.edit().putInt(LAST_CATEGORY, position).apply();
    }

    public boolean isLargeText() {
        return preferences.getBoolean(LARGE_TEXT, false);
    }

    public void updateLargeText(boolean largeText) {
        preferences.edit().putBoolean(LARGE_TEXT, largeText).apply();
    }
}
