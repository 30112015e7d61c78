/*
 * On the boot-completed broadcast, launches SimpleTaskKiller marked with the from_boot extra;
 * every other action is ignored.
 */
package it.valdatra.taskkiller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the main screen after boot. onCreate sees FLAG_ACTIVITY_NEW_TASK with from_boot and sends
 * the task straight to the background.
 */
public final class BootReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Intent start = new Intent(context, SimpleTaskKiller.class);
			// A receiver's Context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			start.putExtra("from_boot", true);
			context.startActivity(start);
		}
	}
}
