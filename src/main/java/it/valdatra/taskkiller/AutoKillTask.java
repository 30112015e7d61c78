package it.valdatra.taskkiller;

import java.util.TimerTask;

/**
 * Runs startRefresh on the Timer's own thread, not the UI thread.
 */
final class AutoKillTask extends TimerTask {

	private SimpleTaskKiller killer;
	
	AutoKillTask(SimpleTaskKiller killer) {
		this.killer = killer;
	}
	
	@Override
	public final void run() {
		killer.startRefresh();
	}
}
