/*
 * Shows a modal ProgressDialog with an empty title and the loading text, storing it in
 * activity.progressDialog, where ProgressDismissRunnable finds it.
 */
package it.valdatra.taskkiller;

import android.app.ProgressDialog;

final class ProgressDialogRunnable implements Runnable {
		
		private IgnoreListActivity activity;
		
		ProgressDialogRunnable(IgnoreListActivity activity) {
			this.activity = activity;
		}
		@Override
		public final void run() {
			activity.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading));
		}
}
