/*
 * Wraps the default SharedPreferences, returning the given default for every read and dropping
 * writes until a Context has been supplied. getInstance binds the preferences to the single object
 * held in IgnoreListStore and returns it, so every caller reads and writes the same store.
 */
package it.valdatra.taskkiller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Settings {
	private SharedPreferences prefs;
		
	/**
	 * Rebinds prefs on every call, so reads through any reference work once some caller has passed
	 * a Context.
	 */
	public static Settings getInstance(Context context) {		
		IgnoreListStore.instance.prefs = PreferenceManager.getDefaultSharedPreferences(context);			
		return IgnoreListStore.instance;
	}
	public final String getString(String key, String defaultValue) {
		String result;

		result = defaultValue;
		if (prefs != null) {
			result = prefs.getString(key, defaultValue);
		}
		return result;
	}

	public final boolean getBoolean(String key, boolean defaultValue) {
		boolean result;

		result = defaultValue;
		if (prefs != null) {
			result = prefs.getBoolean(key, defaultValue);
		}
		return result;
	}

	/**
	 * commit writes the change synchronously on the calling thread.
	 */
	public final void putBoolean(String key, boolean value) {
		if (prefs != null) {
			SharedPreferences.Editor editable = prefs.edit();
			editable.putBoolean(key, value);
			editable.commit();
		}
	}
}
