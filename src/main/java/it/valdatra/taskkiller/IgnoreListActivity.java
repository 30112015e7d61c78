/*
 * Lists installed non-system applications in a grid and records each check as a boolean in
 * IgnoreListStore, keyed by the application's label, which KillerService reads to skip those
 * applications. onCreate installs an empty BasicProcessListAdapter and shows a progress dialog. A
 * one-shot Timer then calls loadApplicationList off the UI thread, which fills appList and queues
 * an AdapterRefreshRunnable. showList then queues the dialog's dismissal.
 */
package it.valdatra.taskkiller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import it.valdatra.taskkiller.adapter.BasicProcessListAdapter;
import it.valdatra.taskkiller.model.ProcessInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IgnoreListActivity extends Activity implements View.OnClickListener {

	ProgressDialog progressDialog;	

	/**
	 * The box's tag holds its row index in the adapter's process list, so one index updates both
	 * the in-memory selection and the stored flag keyed by the label.
	 */
	public void cbClicked(View v) {

		CheckBox box = (CheckBox)v;
		
		GridView gridView = (GridView) findViewById(R.id.ignoreListGridView);

		List<ProcessInfo> processes = ((BasicProcessListAdapter) gridView.getAdapter()).getProcesses();

		processes.get((Integer)v.getTag()).setSelected(box.isChecked());

		IgnoreListStore.instance.putBoolean(processes.get((Integer)v.getTag()).getName(), box.isChecked());
	}

	@Override
	public void onClick(View view) {
		this.finish();
	}
	
	/**
	 * Replaced with a new list on each loadApplicationList run, which happens on the timer thread;
	 * it holds ProcessInfo entries.
	 */
	ArrayList appList;
	private Timer timer;

	// Builds the list of installed non-system applications, marking the ignored ones
	final void loadApplicationList() {
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> installed = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		appList = new ArrayList<>();
		for (int idx = 0; idx < installed.size(); idx++) {
			ProcessInfo pi = new ProcessInfo();
			try {
				// The label falls back to the process name when missing; if any lookup throws, the
				// empty catch drops that application from the list.
				ApplicationInfo ai = pm.getApplicationInfo(installed.get(idx).packageName, 0);
				pi.setName(pm.getApplicationLabel(ai) != null
						? pm.getApplicationLabel(ai).toString()
						: installed.get(idx).processName);
				pi.setIcon(pm.getApplicationIcon(ai));
				// system applications are not listed
				if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
					if (IgnoreListStore.instance.getBoolean(pi.getName(), false)) {
						pi.setSelected(true);
					}
					appList.add(pi);
				}
			} catch (Exception e) {
			}
		}
		// Uses ProcessInfo's own Comparable order, applied once after all entries are added.
		Collections.sort(appList);
		runOnUiThread(new AdapterRefreshRunnable(this));
	}

	/**
	 * Posted to the UI thread because it is called from the timer thread.
	 */
	final void showList() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
			}
		});
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// The action bar and its up arrow exist only from Honeycomb (API 11) on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
    		getActionBar().setDisplayHomeAsUpEnabled(true);
        }

		ImageView home = (ImageView)findViewById(android.R.id.home);
		if (home != null)
		{
                home.setOnClickListener(this);
		}
		
	    setContentView(R.layout.settings_ignore_list);
	    
        GridView gridView = (GridView) findViewById(R.id.ignoreListGridView);
        gridView.setAdapter(new BasicProcessListAdapter(this));
        
        runOnUiThread(new Runnable() {
            public void run() {
               progressDialog = new ProgressDialog(IgnoreListActivity.this);
               progressDialog.setIndeterminate(true);
               progressDialog.show();
            }
          });
        
        timer = new Timer();
		if (timer != null)
		{
			// Loading runs on the timer thread after 500 ms. loadApplicationList queues the adapter
			// update before showList queues the dismissal, so the list is filled before the dialog
			// closes. The timer is then cancelled, so its thread ends.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					loadApplicationList();
					showList();
					timer.cancel();
				}
			}, 500L);
		}        
    }

}
