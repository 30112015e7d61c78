/*
 * Pushes the IgnoreListActivity's appList into the adapter of its ignore-list grid. The list is
 * read when the runnable runs, not when it is built, so each run shows whatever list is current
 * then.
 */
package it.valdatra.taskkiller;

import android.widget.GridView;

import it.valdatra.taskkiller.adapter.BasicProcessListAdapter;

final class AdapterRefreshRunnable implements Runnable {
		
		private IgnoreListActivity activity;
		
		AdapterRefreshRunnable(IgnoreListActivity activity) {
			this.activity = activity;			
		}
		@Override
		public final void run() {
			GridView ignoreListGridView;
			BasicProcessListAdapter adapter;
			
			ignoreListGridView = (GridView)activity.findViewById(R.id.ignoreListGridView);
			adapter = (BasicProcessListAdapter)ignoreListGridView.getAdapter();
			
			adapter.setProcesses(activity.appList);	
		}
	}
