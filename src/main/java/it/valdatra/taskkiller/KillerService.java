/*
 * Runs as a sticky service that owns one Timer, on which AutoKillTask2 runs every 30 minutes, and
 * listens for a local "screen_off" broadcast through KillerScreenReceiver. killAll gathers the
 * running processes and drops those whose label is flagged in IgnoreListStore. It filters the rest
 * by the Settings display flags, then kills each remaining process and its packages. onDestroy
 * unregisters the receiver and cancels the timer.
 */
package it.valdatra.taskkiller;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import it.valdatra.taskkiller.model.ProcessInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class KillerService extends Service
{
	private Timer timer;
	private BroadcastReceiver screenOffReceiver; 

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Reset to zero each time onStartCommand creates a new timer.
	 */
	int cycleCount;	
	
	/**
	 * Each AutoKillTask2 run schedules the next, so a cycle is counted every 30 minutes
	 * (1,800,000 ms) on the same Timer until it is cancelled.
	 */
	final void scheduleNextCycle() {
		if (timer != null)
		{
			timer.schedule(new AutoKillTask2(this), 1800000L);
		}
	}

	/** Kills the processes that the list would show, sparing the foreground ones and its own. */
	final void killAll() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
		PackageManager pm = getPackageManager();
		List<ProcessInfo> list = new ArrayList<>();

		for (int idx = 0; idx < running.size(); idx++) {
			ProcessInfo pi = new ProcessInfo();
			try {
				// The process name is used as a package name; when the lookup throws, the catch
				// keeps only the name, pid, packages and a placeholder icon, and skips the
				// ignore-list check.
				ApplicationInfo ai = pm.getApplicationInfo(running.get(idx).processName, 0);
				pi.setName(pm.getApplicationLabel(ai) != null
						? pm.getApplicationLabel(ai).toString()
						: running.get(idx).processName);
				if (IgnoreListStore.instance.getBoolean(pi.getName(), false)) {
					continue;
				}
				pi.setIcon(pm.getApplicationIcon(ai));
				// FLAG_SYSTEM is bit value 1, so the masked value equals 1 only for system
				// applications.
				pi.setSystem((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
				pi.setPriority(running.get(idx).importance);
				pi.setPid(running.get(idx).pid);
				pi.setPackages(running.get(idx).pkgList);
			} catch (Exception e) {
				pi.setName(running.get(idx).processName);
				pi.setPid(running.get(idx).pid);
				pi.setIcon(getResources().getDrawable(R.drawable.unknown_proc_icon));
				pi.setPackages(running.get(idx).pkgList);
			}

			// Checked in order: priority 0, then the system flag, then service importance (300),
			// and anything else is always kept; only services are kept by default.
			if (pi.getPriority() == 0) {
				if (Settings.getInstance(this).getBoolean("show_processes", false)) {
					list.add(pi);
				}
			} else if (pi.isSystem()) {
				if (Settings.getInstance(this).getBoolean("show_systems", false)) {
					list.add(pi);
				}
			} else if (pi.getPriority() == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
				if (Settings.getInstance(this).getBoolean("show_services", true)) {
					list.add(pi);
				}
			} else {
				list.add(pi);
			}
		}

		// foreground (100), perceptible (130) and visible (200) processes are spared, and so is
		// this app's own process
		for (int idx = 0; idx < list.size(); idx++) {
			ProcessInfo pi = list.get(idx);
			if (pi.getPriority() != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& pi.getPriority() != ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE
					&& pi.getPriority() != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
					&& pi.getPid() != android.os.Process.myPid()) {
				// Each process is killed by pid, then every package it hosts goes to
				// killBackgroundProcesses and, by reflection, to restartPackage; a reflection
				// failure is ignored so later packages are still handled.
				android.os.Process.killProcess(pi.getPid());
				String[] packages = pi.getPackages();
				for (int p = 0; p < packages.length; p++) {
					am.killBackgroundProcesses(packages[p]);
					try {
						Method restartPackage = am.getClass()
								.getDeclaredMethod("restartPackage", String.class);
						restartPackage.setAccessible(true);
						restartPackage.invoke(am, packages[p]);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/** Tells an open main screen to reload its list. */
	final void notifyAppListChanged() {
		Intent intent = new Intent("app_list_changed");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		screenOffReceiver = new KillerScreenReceiver(this);

		// Only "screen_off" intents sent inside this app through LocalBroadcastManager reach this
		// receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(screenOffReceiver, new IntentFilter("screen_off"));	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(screenOffReceiver);
		timer.cancel();
		stopSelf();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start finds the timer set and schedules nothing, so a single cycle chain
		// runs; START_STICKY asks the system to recreate the service after it is killed.
		if (timer == null)
		{
			timer = new Timer();

			cycleCount = 0;

			scheduleNextCycle();
		}
		return START_STICKY;
	}
}
