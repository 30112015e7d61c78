package it.valdatra.taskkiller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class KillerScreenReceiver extends BroadcastReceiver {
	private KillerService service;
	
	KillerScreenReceiver(KillerService service) {
		super();
		this.service = service;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Reacts to the local "screen_off" action sent by ScreenOffReceiver, not the system
		// action. The kill runs before the main screen is told to reload.
		if ("screen_off".equals(intent.getAction())) {
			service.killAll();
			service.notifyAppListChanged();
		}
	}
}
