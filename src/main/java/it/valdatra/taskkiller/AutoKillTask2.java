/*
 * Timer step for KillerService that counts cycles and kills all processes on every Nth run, N
 * being auto_kill_frequency; the next cycle is always scheduled, kill or not.
 */
package it.valdatra.taskkiller;

import java.util.TimerTask;

final class AutoKillTask2 extends TimerTask {
	
	private KillerService service;
	
	AutoKillTask2(KillerService service) {
		super();
		this.service = service;
	}
	
	@Override
	public final void run() {
		int selectedFrequency = Integer.valueOf(Settings.getInstance(service.getApplicationContext()).getString("auto_kill_frequency", "1"));
		
		boolean autoKill = false;
		// A frequency of 0 never kills here; with 3, cycleCount goes 1, 2, 3, and the third run
		// resets it to 0 and kills.
		if (selectedFrequency > 0) {
			service.cycleCount++;
			
			if (service.cycleCount >= selectedFrequency) {
				service.cycleCount = 0;
				autoKill = true;
			}
		}
		if (autoKill) {
			service.killAll();
			service.notifyAppListChanged();
		}
		service.scheduleNextCycle();
	}
}
