/*
 * Turns broadcast actions into calls on the killer: notifications and auto-kill are switched on or
 * off, and the process list reloads when the app list changes. Each action is checked on its own,
 * and an unknown action does nothing.
 */
package it.valdatra.taskkiller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ControlReceiver extends BroadcastReceiver {

	private SimpleTaskKiller killer;
	
	ControlReceiver(SimpleTaskKiller killer) {
		this.killer = killer;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("notification_on".equals(intent.getAction())) {
			killer.showNotification();
		}
		if ("notification_off".equals(intent.getAction())) {
			killer.cancelNotification();
		}
		if ("auto_kill_on".equals(intent.getAction())) {
			killer.startAutoKillService();
		}
		if ("auto_kill_off".equals(intent.getAction())) {
			killer.stopAutoKillService();
		}
		if ("app_list_changed".equals(intent.getAction())) {
			killer.loadProcesses(false);
		}
	}
}
