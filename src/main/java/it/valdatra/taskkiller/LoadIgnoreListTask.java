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
	protected final Object doInBackground(Object... params) {
		activity.loadApplicationList();
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		activity.showList();			
	}
	
}
