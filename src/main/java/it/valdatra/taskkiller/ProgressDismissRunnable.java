/*
 * Cancels the activity's progress dialog when one was shown; a null field means there is nothing
 * to close.
 */
package it.valdatra.taskkiller;

final class ProgressDismissRunnable implements Runnable {
	
	private IgnoreListActivity activity;
	
	ProgressDismissRunnable(IgnoreListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.progressDialog != null) {
			activity.progressDialog.cancel();
		}			
	}
}
