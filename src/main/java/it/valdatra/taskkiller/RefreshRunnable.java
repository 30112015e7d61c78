/*
 * Starts a new LoadIgnoreListTask for the timer task's activity each run, since an AsyncTask
 * instance can execute only once.
 */
package it.valdatra.taskkiller;

final class RefreshRunnable implements Runnable {
	
	private RefreshTimerTask task;
	
	RefreshRunnable(RefreshTimerTask task) {
		this.task = task;
	}
	@Override
	public final void run() {
		new LoadIgnoreListTask(task.activity).execute();
	}	
}
