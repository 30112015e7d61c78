package it.valdatra.taskkiller;

import android.os.AsyncTask;

/**
 * Loads the application list off the UI thread. onPostExecute then calls showList on the UI
 * thread.
 */
final class LoadIgnoreListTask extends AsyncTask {
	
	private IgnoreListActivity activity;
	
	LoadIgnoreListTask(IgnoreListActivity actv) {
		this.activity = actv;
	}	
	
	@Override
	protected final Object doInBackground(Object... arg0) {
		activity.getProcessList();
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		activity.showList();			
	}
	
}
