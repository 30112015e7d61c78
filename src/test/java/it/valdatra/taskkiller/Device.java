/*
 * Builds the device state that the Robolectric tests share. It installs packages through the
 * shadow PackageManager, feeds RunningAppProcessInfo entries to the shadow ActivityManager and
 * writes default preferences. It also launches the main screen and reads back the process rows
 * that its grid adapter holds. Tests call reset first, then set up apps, processes and
 * preferences, then launch. idle drains the main looper so that posted work runs.
 */
package it.valdatra.taskkiller;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;

import it.valdatra.taskkiller.model.ProcessInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: installed apps, running processes and preferences of the Robolectric device. */
final class Device {

	/** The support library's broadcast manager is a static singleton: drop the previous test's receivers. */
	static void reset() throws Exception {
		// Clearing the static field makes the next getInstance build a fresh manager. The field
		// name must match the support library's private field, or getDeclaredField throws
		// NoSuchFieldException.
		java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/**
	 * The label is stored as nonLocalizedLabel, and the tests key ignore preferences by this
	 * label. For example, putBoolean("Ignored", true) marks com.ign as ignored.
	 */
	static void install(String pkg, String label, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.processName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	static ActivityManager.RunningAppProcessInfo proc(String name, int pid, int importance) {
		// Each process runs one package whose name equals the process name. The importance values
		// follow the RunningAppProcessInfo constants: 100 is foreground, 300 is service and 400 is
		// background.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(name, pid, new String[] { name });
		p.importance = importance;
		return p;
	}

	static ActivityManager activityManager() {
		return (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
	}

	/** Foreground (100), Background (400), Service (300), a system app, a process with no app, an ignored app. */
	static void standard() {
		install("com.fg", "Foreground", 0);
		install("com.bg", "Background", 0);
		install("com.svc", "Service", 0);
		install("com.sys", "System", ApplicationInfo.FLAG_SYSTEM);
		install("com.ign", "Ignored", 0);
		prefs().edit().putBoolean("Ignored", true).commit();
		// Distinct pids 11 to 16 let tests check ShadowProcess.wasKilled per app. "daemon" has no
		// installed package to match it.
		shadowOf(activityManager()).setProcesses(Arrays.asList(proc("com.fg", 11, 100), proc("com.bg", 12, 400),
				proc("com.svc", 13, 300), proc("com.sys", 14, 400), proc("daemon", 15, 400), proc("com.ign", 16, 400)));
	}

	/** Starts the main screen as the launcher does. */
	static ActivityController<SimpleTaskKiller> launch() {
		// Using the manifest's launcher intent makes tests fail if SimpleTaskKiller is no longer
		// the launcher entry. setup runs the activity through create, start and resume.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return Robolectric.buildActivity(SimpleTaskKiller.class, launch).setup();
	}

	static GridView grid(SimpleTaskKiller activity) {
		return (GridView) activity.findViewById(R.id.procListGridView);
	}

	static List<ProcessInfo> listed(SimpleTaskKiller activity) {
		// The cast assumes that the grid's adapter is a ProcessListAdapter. Tests compare the
		// returned object with assertSame to tell whether the list was reloaded.
		return (List<ProcessInfo>) ((it.valdatra.taskkiller.adapter.ProcessListAdapter) grid(activity).getAdapter()).getProcesses();
	}

	static List<String> names(List<ProcessInfo> list) {
		List<String> names = new ArrayList<>();
		for (ProcessInfo p : list) {
			names.add(p.getName());
		}
		return names;
	}

	static void idle() {
		// Runs the main-looper tasks due within the next 100 ms of fake clock time, which covers
		// posted work and short delays.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}
}
