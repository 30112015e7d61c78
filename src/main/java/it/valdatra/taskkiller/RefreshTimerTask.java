package it.valdatra.taskkiller;

import java.util.TimerTask;

/** Updates the application list of an IgnoreListActivity.
 */
final class RefreshTimerTask extends TimerTask {
	IgnoreListActivity activity;

	RefreshTimerTask(IgnoreListActivity actv) {
		super();
		this.activity = actv;
	}
	@Override
	public final void run() {
		activity.runOnUiThread(new RefreshRunnable(this));		
	}
}
