/*
 * Shows the preferences declared in R.xml.settings and listens to their store only while resumed.
 * A change to either of two boolean keys becomes a local broadcast named after the new value, and
 * changes to other keys send nothing.
 */
package it.valdatra.taskkiller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Edits the default shared preferences that Settings.getInstance binds. A change of
 * show_notification or auto_kill_enable is sent on to the main screen's ControlReceiver once the
 * new value is stored.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.xml.settings);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered only between onResume and onPause, so a change made while the
		// screen is paused is not broadcast.
		this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		String action = null;
		if ("show_notification".equals(key)) {
			// The defaults apply only when the key is absent: show_notification then counts as on
			// and auto_kill_enable as off. For example, a cleared auto_kill_enable sends
			// auto_kill_off.
			action = prefs.getBoolean(key, true) ? "notification_on" : "notification_off";
		} else if ("auto_kill_enable".equals(key)) {
			action = prefs.getBoolean(key, false) ? "auto_kill_on" : "auto_kill_off";
		}
		if (action != null) {
			// LocalBroadcastManager delivers only to receivers registered in this app's process.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
		}
	}
}
