/*
 * Lists the running app processes and lets the user select, kill, ignore, launch or inspect them.
 * loadProcesses builds the list from ActivityManager, filters it by the ignore list and the show_*
 * settings, carries checkbox selections over by pid and hands it to the ProcessListAdapter of
 * procListGridView. Every other action reads that adapter's list back by row position. onCreate
 * must bind Settings to preferences before anything reads IgnoreListStore.instance, and onDestroy
 * cancels the timer and unregisters the receivers it set up.
 */
package it.valdatra.taskkiller;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import com.google.ads.AdView;
import com.google.ads.AdRequest;

import it.valdatra.taskkiller.adapter.ProcessListAdapter;
import it.valdatra.taskkiller.model.ProcessInfo;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/** Activity that shows the list of running processes.
 * It also launches a timer that periodically updates the shown informations.
 */
public class SimpleTaskKiller extends Activity implements View.OnCreateContextMenuListener, View.OnTouchListener {
	/**
	 * Created in onCreate, cancelled and nulled in onDestroy; while it is null, scheduleRefresh
	 * schedules nothing.
	 */
	private Timer timer;
	/**
	 * Row index of the view whose context menu was last opened, taken from its tag; -1 means no
	 * row, and onContextItemSelected then does nothing.
	 */
	private int selectedPosition;
	/**
	 * Names from the latest kill, replaced on each kill; loadProcesses(true) warns when any of
	 * them is still listed.
	 */
	private ArrayList<String> killedNames;
	private BroadcastReceiver batteryReceiver;
	/**
	 * One receiver registered for five local actions in onCreate; the single unregister in
	 * onDestroy removes it from all of them.
	 */
	private BroadcastReceiver controlReceiver;
	/**
	 * Registered in code in onCreate, because ACTION_SCREEN_OFF is delivered only to receivers
	 * registered at runtime.
	 */
	private ScreenOffReceiver screenOffReceiver;
	
	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the default charset, two digits per
	 * byte, so 32 characters; if MD5 is unavailable it returns an empty string.
	 */
	private static String md5(String mds) {
		String response = "";
	    MessageDigest md = null;
	    try {
	        md = MessageDigest.getInstance("MD5");
	        md.update(mds.getBytes());
	        byte[] array = md.digest();
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < array.length; i++) {
	          // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" rather
	          // than "ffffffff".
	          String s = Integer.toHexString(array[i] & 0xFF);
	          while (s.length() < 2) { s = "0" + s; }
	          sb.append(s);
	        }
	        response = sb.toString();
	      } catch (NoSuchAlgorithmException e) {
	    }
	    return response;
	}
	
	/**
	 * Posts a MemoryUpdater to the UI thread, then schedules the next timer task; when called from
	 * onCreate the timer is still null, so only the later scheduleRefresh there schedules
	 * anything.
	 */
	final void startRefresh() {
		this.runOnUiThread(new MemoryUpdater(this));
		this.scheduleRefresh();
	} 
	
	/**
	 * Starts the launcher activity whose package equals the first package of the process at the
	 * given row; only the first match is started, and a toast appears when none matches.
	 */
	private void launchApp(int index) {
		List<ProcessInfo> processList = null;
		ProcessInfo selectedProcess = null;
		GridView appListGridView = (GridView)this.findViewById(R.id.procListGridView);
		ProcessListAdapter adapter = (ProcessListAdapter)appListGridView.getAdapter();
		
		processList = adapter.getProcesses();
		selectedProcess = processList.get(index);
		
		PackageManager pm = this.getPackageManager();		
		Intent mIntent = new Intent();
		mIntent.setAction(Intent.ACTION_MAIN);
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Lists every ACTION_MAIN and CATEGORY_LAUNCHER activity; the same intent object is then
		// reused with an explicit component added.
		List<ResolveInfo> list = pm.queryIntentActivities(mIntent, 0);
		boolean found = false;
		
		for (ResolveInfo ri : list) {
			if (ri.activityInfo.packageName.equals(selectedProcess.getPackages()[0])) {
				mIntent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
				this.startActivity(mIntent);
				found = true;
				break;
			}
		}
		
		if (!found) {
			Toast.makeText(this.getApplicationContext(), this.getString(R.string.no_application), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Rebuilds the process list and gives it to the adapter; fromKill true means it follows a
	 * kill, and a toast appears if any name in killedNames is still running.
	 */
	final void loadProcesses(boolean fromKill) {
	    PackageManager pckManager;
	    ApplicationInfo applicationInformation;
	    List<ActivityManager.RunningAppProcessInfo> procList;
	    ActivityManager actMan;
	    ProcessListAdapter listAdapter;
	    GridView appListGridView;
	    ProcessInfo procInfo;
	    Debug.MemoryInfo[] memInfo;  	
		int[] pidsToQuery;
		float kbUsed;
		List<ProcessInfo> currentList;
		List<ProcessInfo> processList;
		boolean checkPassed;
	
		actMan = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		procList = actMan.getRunningAppProcesses();
		
		pckManager = this.getPackageManager();
		// One-element array reused for each process, since getProcessMemoryInfo takes an array of
		// pids.
		pidsToQuery = new int[1];
		
		processList = new ArrayList<ProcessInfo>();
		
		for(int i=0; i < procList.size(); i++) {
			procInfo = new ProcessInfo();			
			
			try {
				applicationInformation = pckManager.getApplicationInfo(procList.get(i).processName, 0);
				procInfo.setName(pckManager.getApplicationLabel(applicationInformation) != null ? pckManager.getApplicationLabel(applicationInformation).toString() : procList.get(i).processName);
				
				// The ignore list is keyed by the application label, so one entry hides every
				// process with that label; processes whose info throws skip this check and cannot
				// be hidden this way.
				if (IgnoreListStore.instance.getBoolean(procInfo.getName(), false)) {
					continue;
				}
				procInfo.setIcon(pckManager.getApplicationIcon(applicationInformation));
				// FLAG_SYSTEM has the value 1, so comparing the masked flags with 1 tests that
				// bit.
				procInfo.setSystem((applicationInformation.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
				procInfo.setPriority(procList.get(i).importance);
				procInfo.setPid(procList.get(i).pid);
				procInfo.setPackages(procList.get(i).pkgList);
			} catch (Exception e) {
				// Fallback when the process name is not a readable package: raw process name, a
				// stock icon, and priority left unset.
				procInfo.setName(procList.get(i).processName);
				procInfo.setPid(procList.get(i).pid);
				procInfo.setIcon(this.getResources().getDrawable(R.drawable.unknown_proc_icon));
				procInfo.setPackages(procList.get(i).pkgList);
			}
			
			if (Settings.getInstance(this).getBoolean("show_memory", false)) {
				pidsToQuery[0] = procInfo.getPid();
				memInfo = actMan.getProcessMemoryInfo(pidsToQuery);
				if(memInfo != null){
					// PSS values are in kilobytes: dalvik 10240, native 5120 and other 2048 sum to
					// 17408 KB, which divided by 1024 gives 17.0 MB.
					kbUsed = (float)memInfo[0].dalvikPss + memInfo[0].nativePss;
					procInfo.setMemoryMb( (kbUsed + memInfo[0].otherPss)/1024);						
				}
			}
			
			// priority is left at 0 when the application info could not be read
			if (procInfo.getPriority() == 0){
				// The checks run in order, so each process lands in one branch: priority 0 depends
				// on show_processes and system apps on show_systems, both off by default; services
				// depend on show_services, on by default; anything else is always shown.
				if (Settings.getInstance(this).getBoolean("show_processes", false)) {
					processList.add(procInfo);
				}
			} else if (procInfo.isSystem()) {
				if (Settings.getInstance(this).getBoolean("show_systems", false)) {
					processList.add(procInfo);
				}
			} else if (procInfo.getPriority() == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
				if (Settings.getInstance(this).getBoolean("show_services", true)) {
					processList.add(procInfo);
				}
			} else {
				processList.add(procInfo);
			}
				
		}
		appListGridView = (GridView)this.findViewById(R.id.procListGridView);
		listAdapter = (ProcessListAdapter)appListGridView.getAdapter();
		
		currentList = listAdapter.getProcesses();
		
		// Copies each checkbox state to the new entry with the same pid, so a reload keeps the
		// user's selection; a process that came back under a new pid starts unselected.
		if (currentList != null) {
			for (int i = 0; i < processList.size(); i++) {
				for (int j = 0; j < currentList.size(); j++) {
					if (processList.get(i).getPid() == currentList.get(j).getPid()) {
						processList.get(i).setSelected(currentList.get(j).isSelected());
					}
				}
			}
		}
		
		// After killing a process named "Mail", a reloaded list that still holds an entry named
		// "Mail" makes the kill_failed toast appear.
		if (fromKill && killedNames != null && killedNames.size() > 0) {
			checkPassed = false;
			
			for (int i = 0; i < processList.size(); i++) {
				for (int j = 0; j < killedNames.size(); j++) {
					if (processList.get(i).getName().equals(killedNames.get(j))) {
						checkPassed = true;
					}					
				}
			}
			
			if (checkPassed) {
				Toast.makeText(this.getApplicationContext(), this.getString(R.string.kill_failed), Toast.LENGTH_LONG).show();
			}
		}
		
		// Replaces the adapter's list; row positions used by the click and menu handlers now refer
		// to this list.
		listAdapter.setProcesses(processList);
	}
	
	/**
	 * Runs one AutoKillTask five seconds from now; this is a single delay, not a repeating
	 * schedule.
	 */
	private void scheduleRefresh() {
		if (timer != null) {
			timer.schedule(new AutoKillTask(this), 5000);
		}
	}
	
	/**
	 * Starts KillerService only when auto_kill_enable is on, while stopAutoKillService stops it
	 * unconditionally.
	 */
	final void startAutoKillService() {
		if (IgnoreListStore.instance.getBoolean("auto_kill_enable", false)) {
			Intent intent = new Intent(this, KillerService.class);
			this.startService(intent);
		}
	}	
	
	/**
	 * Id 1 is the id that showNotification posts with.
	 */
	final void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
	}
	
	final void stopAutoKillService() {
		this.stopService(new Intent(this, KillerService.class));
	}
	
	/** Available memory in whole megabytes. */
	final float getAvailableMemoryMb() {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(memoryInfo);
		// availMem is in bytes and 1048576 is 1024 × 1024; long division drops the remainder
		// before the float return, so 1,600,000,000 bytes gives 1525.
		return memoryInfo.availMem / 1048576L;
	}
	
	/**
	 * Posts an ongoing, non-auto-cancelling notification with id 1 that reopens this activity,
	 * unless show_notification is off (on by default).
	 */
	final void showNotification() {
		if (IgnoreListStore.instance.getBoolean("show_notification", true)) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
												.setSmallIcon(R.drawable.ic_launcher)
												.setContentTitle(this.getString(R.string.notification_title))
												.setContentText(this.getString(R.string.notification_text))
												.setOngoing(true)
												.setAutoCancel(false);
			
			
			Intent resultIntent = new Intent(this, SimpleTaskKiller.class);
		
			// TaskStackBuilder in android.app exists from API 16, so older devices get a plain
			// activity PendingIntent; FLAG_UPDATE_CURRENT updates the extras of a matching
			// existing PendingIntent.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
				stackBuilder.addParentStack(SimpleTaskKiller.class);
				stackBuilder.addNextIntent(resultIntent);
				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
				
				mBuilder.setContentIntent(resultPendingIntent);
			} else {
				PendingIntent resultPendingIntent = PendingIntent.getActivity(
			this,
			0,
			resultIntent,
			PendingIntent.FLAG_UPDATE_CURRENT
		);
				mBuilder.setContentIntent(resultPendingIntent);
			}
			NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
			
			notificationManager.notify(1, mBuilder.getNotification());			
		}
	}
	
	/**
	 * The checkbox's tag holds its row position, and the checked state is stored on that
	 * ProcessInfo, where killSelected reads it and loadProcesses carries it across reloads.
	 */
	public void cbClicked(View view) {
		CheckBox selectedCheckBox;
		ProcessInfo selectedProcess;
		List<ProcessInfo> procList;
		GridView appListGridView;
		ProcessListAdapter adapter;
		Integer position;
		
		selectedCheckBox = (CheckBox)view;
		position = (Integer)view.getTag();
		
		appListGridView = (GridView)this.findViewById(R.id.procListGridView);
		adapter = (ProcessListAdapter)appListGridView.getAdapter();
		procList = adapter.getProcesses();
		
		selectedProcess = procList.get(position);		
		selectedProcess.setSelected(selectedCheckBox.isChecked());	
	}
	
	/**
	 * Kills every selected process in the adapter's list and records their names, then reloads
	 * with fromKill true so that any survivor triggers the kill_failed toast.
	 */
	public void killSelected(View view) {
		List<ProcessInfo> procList;		
		GridView appListGridView;
		ProcessListAdapter adapter;

		appListGridView = (GridView)this.findViewById(R.id.procListGridView);
		adapter = (ProcessListAdapter)appListGridView.getAdapter();
		
		procList = adapter.getProcesses();		
		ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		
		killedNames = new ArrayList<String>();
		for (int i = 0; i < procList.size(); i++) {
			
			if (procList.get(i).isSelected()){
				killedNames.add(procList.get(i).getName());				
				// Process.killProcess comes first, then each package of the process is passed to
				// killBackgroundProcesses.
				Process.killProcess(procList.get(i).getPid());
				
				String[] packagesToRestart = procList.get(i).getPackages();
				for (int j = 0; j < packagesToRestart.length; j++) {					
					am.killBackgroundProcesses(packagesToRestart[j]);
					// restartPackage is looked up by reflection; any failure, such as the method
					// being absent, is swallowed so the loop goes on with the next package.
					try {
						Method mt = am.getClass().getDeclaredMethod("restartPackage", String.class);						
						mt.setAccessible(true);
						mt.invoke(am, packagesToRestart[j]);
					} catch (Exception e) { }						
				}					
			}
		}		
		this.loadProcesses(true);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.loadProcesses(false);
	}	
	
	@Override
	public void onBackPressed() {	
		this.moveTaskToBack(true);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int selectedPos;
		List<ProcessInfo> procList;		
		GridView appListGridView;
		ProcessListAdapter adapter;
		boolean toReturn;
		
		toReturn = false;
		super.onContextItemSelected(item);
				
		if (this.selectedPosition != -1) {
			if (item.getItemId() == 1) {
				selectedPos = this.selectedPosition;
												
				appListGridView = (GridView)this.findViewById(R.id.procListGridView);
				adapter = (ProcessListAdapter)appListGridView.getAdapter();
				
				procList = adapter.getProcesses();		
				ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
				
				// Same kill steps as killSelected, for one row, with killedNames reset to that
				// single name.
				Process.killProcess(procList.get(selectedPos).getPid());
				
				String[] packagesToRestart = procList.get(selectedPos).getPackages();
							
				killedNames = new ArrayList<String>();
				killedNames.add(procList.get(selectedPos).getName());
			
				for (int j = 0; j < packagesToRestart.length; j++) {
					am.killBackgroundProcesses(packagesToRestart[j]);
					try {
						Method mt = am.getClass().getDeclaredMethod("restartPackage", String.class);
						mt.setAccessible(true);
						mt.invoke(am, packagesToRestart[j]);
					} catch (Exception e) { }						
				}				
				
				this.loadProcesses(true);				
			} else if (item.getItemId() == 3) {
				selectedPos = this.selectedPosition;
												
				appListGridView = (GridView)this.findViewById(R.id.procListGridView);
				adapter = (ProcessListAdapter)appListGridView.getAdapter();
				
				procList = adapter.getProcesses();
				
				ProcessInfo selectedProcess = procList.get(selectedPos);
				// Stored under the label; the reload right after filters the process out through
				// the ignore check in loadProcesses.
				IgnoreListStore.instance.putBoolean(selectedProcess.getName(), true);
				this.loadProcesses(false);
			} else if (item.getItemId() == 4) {
				selectedPos = this.selectedPosition;
												
				appListGridView = (GridView)this.findViewById(R.id.procListGridView);
				adapter = (ProcessListAdapter)appListGridView.getAdapter();
				
				procList = adapter.getProcesses();
				
				ProcessInfo selectedProcess = procList.get(selectedPos);
				
				// A process with no packages has no details screen to open, so the item does
				// nothing.
				if (selectedProcess.getPackages() != null && selectedProcess.getPackages().length != 0) {
					String packageToOpen = selectedProcess.getPackages()[0];			    	
			    													    				
					final int apiLevel = Build.VERSION.SDK_INT;
					final Intent intent = new Intent();
			    														    					
			    	// API 9 and later have a public details action that takes a package: URI;
			    	// older releases address the settings component directly, with the extra key
			    	// "pkg" on API 8 and the longer key below that.
			    	if( apiLevel >= Build.VERSION_CODES.GINGERBREAD ) {
			    		intent.setAction( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
			    		intent.setData( Uri.parse( "package:" + packageToOpen ) );
			    	} else {
			    		final String APP_PKG_NAME = apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName";
			    		intent.setAction( Intent.ACTION_VIEW );
			    		intent.setClassName( "com.android.settings", "com.android.settings.InstalledAppDetails" );
			    		intent.putExtra( APP_PKG_NAME, packageToOpen );
			    	}					
			      
					this.startActivity(intent);	
				}				
			} else if (item.getItemId() == 2) {
				this.launchApp(this.selectedPosition);	
			}			
			toReturn = true;
		}
		return toReturn;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Binds the shared Settings to the default preferences; before this, its getters return
		// defaults and writes are dropped.
		Settings.getInstance(this.getApplicationContext());
		
		// exits when the package name does not hash to the expected value
		String correct_hash = "034a9071f4e587aaf2a26de2e8db7910";
		String current_hash = md5(this.getApplicationContext().getPackageName());
		
		if (current_hash != null && current_hash.length() > 0 && !current_hash.equals(correct_hash)) {			
			System.exit(0);
		}
		
		Intent intent = this.getIntent();	
		
		// When started in a new task with the from_boot extra true, the activity goes straight to
		// the background.
		if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK) {
			if (intent.getBooleanExtra("from_boot", false)) {
				this.moveTaskToBack(true);
			}			
		}				
		this.setContentView(R.layout.app_list);
		
		batteryReceiver = new BatteryReceiver(this);
		// ACTION_BATTERY_CHANGED is sticky, so BatteryReceiver gets the current level right after
		// registering.
		this.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		controlReceiver = new ControlReceiver(this);	
		LocalBroadcastManager.getInstance(this).registerReceiver(controlReceiver, new IntentFilter("notification_on"));	
		LocalBroadcastManager.getInstance(this).registerReceiver(controlReceiver, new IntentFilter("notification_off"));
		LocalBroadcastManager.getInstance(this).registerReceiver(controlReceiver, new IntentFilter("auto_kill_on"));	
		LocalBroadcastManager.getInstance(this).registerReceiver(controlReceiver, new IntentFilter("auto_kill_off"));
		LocalBroadcastManager.getInstance(this).registerReceiver(controlReceiver, new IntentFilter("app_list_changed"));
		
		screenOffReceiver = new ScreenOffReceiver();
		IntentFilter screenOffFilter = new IntentFilter();
		screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(screenOffReceiver, screenOffFilter);
		
		GridView listGridView = (GridView)this.findViewById(R.id.procListGridView);
		ProcessListAdapter adapter = new ProcessListAdapter(this);
		
		listGridView.setAdapter(adapter);
		this.startRefresh();			
		this.loadProcesses(false);
		
		// The timer exists only from here on, so the scheduleRefresh just below is what schedules
		// the first AutoKillTask.
		timer = new Timer();
		this.scheduleRefresh();		
		
		AdRequest adRequest = new AdRequest();
		AdView adView = (AdView) this.findViewById(R.id.adView);
	    adView.loadAd(adRequest);	
		
	    this.showNotification();
	    this.startAutoKillService();
	    
		// No row is chosen until a context menu opens.
		this.selectedPosition = -1;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		this.selectedPosition = (Integer)v.getTag();
		
		GridView appListGridView = (GridView)this.findViewById(R.id.procListGridView);
		ProcessListAdapter adapter = (ProcessListAdapter)appListGridView.getAdapter();
		
		List<ProcessInfo> procList = adapter.getProcesses();
		ProcessInfo selectedProcess = procList.get(this.selectedPosition);
		
		menu.setHeaderTitle(selectedProcess.getName());
		menu.setHeaderIcon(selectedProcess.getIcon());
		menu.add(0, 1, 0, R.string.kill);
		menu.add(0, 2, 0, R.string.switch_to);		
		menu.add(0, 3, 0, R.string.ignore);
		menu.add(0, 4, 0, R.string.force_stop_detail);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Removes notification 1, unregisters the receivers and cancels the refresh timer.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.cancelNotification();
		this.unregisterReceiver(screenOffReceiver);		
		this.unregisterReceiver(batteryReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(controlReceiver);
		// Cancel, then null: a cancelled Timer throws IllegalStateException on schedule, and
		// scheduleRefresh skips a null timer.
		timer.cancel();
		timer = null;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 Intent intent = null;
		 
		 switch (item.getItemId()) {
			 case R.id.settings:
				this.openSettings(null);
				break;
			 case R.id.rate:
		    	intent = new Intent(Intent.ACTION_VIEW);
		    	intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=it.valdatra.taskkiller"));
		    	try {
		    		this.startActivity(intent);
		    	} catch (android.content.ActivityNotFoundException anfe) {
		    		
		    	}
		    	break;
			 case R.id.email:
		    	intent = new Intent();	        
		        intent.setAction(Intent.ACTION_SEND);
		        intent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.email_subject));
		        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@developer.example" });
		        intent.setType("text/plain");
		        try {
		        	this.startActivity(Intent.createChooser(intent, this.getString(R.string.email_title)));
		        } catch (ActivityNotFoundException ex) {
		            Toast.makeText(this.getApplicationContext(), R.string.share_no_prog_found, Toast.LENGTH_SHORT).show();
		        }		        
		        break;
			case R.id.share:
		    	intent = new Intent();	        
		        intent.setAction(Intent.ACTION_SEND);
		        intent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.share_subject));
		        intent.putExtra(Intent.EXTRA_TITLE, this.getString(R.string.share_subject));
		        intent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.share_text));		        
		        intent.setType("text/plain");
		        try {
		        	this.startActivity(Intent.createChooser(intent, this.getString(R.string.share_title)));
		        } catch (ActivityNotFoundException ex) {
		            Toast.makeText(this.getApplicationContext(), R.string.share_no_prog_found, Toast.LENGTH_SHORT).show();
		        }		        
		        break;
			case R.id.exit:
				this.finish();
				break;
			case R.id.services:
				// Addresses the running-services screen of the system settings app directly; where
				// that component is missing, the catch shows feature_not_supported.
				Intent servicesIntent = new Intent(Intent.ACTION_MAIN, null);
				servicesIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				servicesIntent.setComponent(new ComponentName("com.android.settings","com.android.settings.RunningServices"));
				servicesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try	{			    	
					this.startActivity(servicesIntent);
				} catch (Exception ex) {
					Toast.makeText(this.getApplicationContext(), this.getString(R.string.feature_not_supported), Toast.LENGTH_SHORT).show();
				}
				
				break;
		 }
		 return true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action;
    	
    	action = event.getAction();
    	switch (action) {
    	case MotionEvent.ACTION_DOWN:
    		v.setBackgroundColor(Color.argb(0xFF, 0xff, 0xff, 0xA0));
    		break;
    	default:
    		v.setBackgroundColor(Color.WHITE);
    	}
    	return false;
	}
	
	/**
	 * Opens SettingsActivity with request code 3, so onActivityResult reloads the list on return.
	 */
	public void openSettings(View view) {
		Intent intent;
    	intent = new Intent(this, SettingsActivity.class);
    	this.startActivityForResult(intent, 3);    	
	}
	
	/**
	 * Manual reload without the kill check, followed by a confirmation toast.
	 */
	public void refresh(View view) {
		this.loadProcesses(false);
		Toast.makeText(this.getApplicationContext(), this.getString(R.string.app_refreshed), Toast.LENGTH_SHORT).show();
	}
}
