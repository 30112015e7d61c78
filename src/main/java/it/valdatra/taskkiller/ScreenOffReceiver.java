/*
 * On the system screen-off broadcast, sends a local "screen_off" broadcast, but only when
 * auto-kill is enabled and its frequency is 0, a value AutoKillTask2 never kills on.
 */
package it.valdatra.taskkiller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public final class ScreenOffReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Reads IgnoreListStore.instance directly, so if no Settings.getInstance call has bound
		// preferences yet, the defaults apply and nothing is sent.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) &&
			IgnoreListStore.instance.getBoolean("auto_kill_enable", false) &&
			Integer.valueOf(IgnoreListStore.instance.getString("auto_kill_frequency", "1")) == 0) {
			
			Intent intentLocal = new Intent("screen_off");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intentLocal);
		}
	}
}
