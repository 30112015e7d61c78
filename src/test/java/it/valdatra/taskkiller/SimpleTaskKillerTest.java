/*
 * Tests the main screen end to end on the Device setup. It covers which processes are listed and
 * how the rows look, the memory and battery lines, killing checked rows, refresh, the row context
 * menu, the options menu, back and touch, the status notification, and the start after boot. Each
 * test resets the broadcast manager, sets up apps, processes and preferences, then launches.
 * Assertions read the adapter's list, or the grid's children once idle has let it lay them out.
 */
package it.valdatra.taskkiller;

import static it.valdatra.taskkiller.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Debug;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleTaskKiller.class, instrumentedPackages = "it.valdatra.taskkiller")
public class SimpleTaskKillerTest {

	@Before
	public void setUp() throws Exception {
		// Without this, receivers registered by a previous test's screen would still get this
		// test's local broadcasts.
		reset();
	}

	@Test
	public void launcherStartListsProcessesByRules() {
		standard();
		SimpleTaskKiller activity = launch().get();

		assertEquals(SimpleTaskKiller.class.getName(),
				app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()).getComponent().getClassName());
		// The default settings list user apps only, leaving out System, the package-less daemon
		// and the ignored app. The rows keep the order in which the processes were given.
		assertEquals(Arrays.asList("Foreground", "Background", "Service"), names(listed(activity)));
		idle();
		// The rows exist as grid children only after idle lets the grid lay out.
		assertEquals(3, grid(activity).getChildCount());
		TextView first = (TextView) grid(activity).getChildAt(0).findViewById(R.id.procName);
		TextView second = (TextView) grid(activity).getChildAt(1).findViewById(R.id.procName);
		// The foreground row (importance 100) is drawn green, rgb(0, 167, 0), and the background
		// row is drawn black.
		assertEquals(Color.rgb(0, 167, 0), first.getCurrentTextColor());
		assertEquals(Color.BLACK, second.getCurrentTextColor());
		// The memory label is hidden while show_memory is off.
		assertEquals(android.view.View.GONE, grid(activity).getChildAt(0).findViewById(R.id.procMem).getVisibility());
	}

	/** Test-only: every process reports 20480 + 8192 + 4096 KB of PSS. */
	@Implements(ActivityManager.class)
	public static class ShadowMemoryActivityManager extends ShadowActivityManager {
		/**
		 * Returns one entry whatever pids are asked for, so every row shows the same size.
		 */
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			info.dalvikPss = 20480;
			info.nativePss = 8192;
			info.otherPss = 4096;
			return new Debug.MemoryInfo[] { info };
		}
	}

	@Test
	@Config(shadows = ShadowMemoryActivityManager.class)
	public void showSettingsChangeTheGroupsAndMemoryLabel() {
		standard();
		// Turning show_services off drops Service, show_processes adds the package-less daemon and
		// show_systems adds System. The ignored app stays hidden.
		prefs().edit().putBoolean("show_processes", true).putBoolean("show_systems", true)
				.putBoolean("show_services", false).putBoolean("show_memory", true).commit();
		SimpleTaskKiller activity = launch().get();

		assertEquals(Arrays.asList("Foreground", "Background", "System", "daemon"), names(listed(activity)));
		idle();
		TextView mem = (TextView) grid(activity).getChildAt(0).findViewById(R.id.procMem);
		// The PSS parts sum to 20480 + 8192 + 4096 = 32768 KB, and 32768 / 1024 = 32, printed with
		// one decimal as 32.0MB.
		assertEquals("32.0MB", mem.getText().toString());
	}

	@Test
	public void memoryLineUpdatesEveryFiveSeconds() throws Exception {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = 1600000000L;
		shadowOf(activityManager()).setMemoryInfo(info);
		ActivityController<SimpleTaskKiller> controller = launch();
		SimpleTaskKiller activity = controller.get();
		TextView tvMem = (TextView) activity.findViewById(R.id.tvMem);
		// 1600000000 / 1048576 = 1525.88, shown truncated as 1525 MB.
		assertEquals("Free memory: 1525 MB", tvMem.getText().toString());

		info.availMem = 3000L * 1048576L;
		shadowOf(activityManager()).setMemoryInfo(info);
		// The update timer runs on wall-clock time, so the test really sleeps past one 5-second
		// period and then idles to run the posted text change.
		Thread.sleep(5500);
		idle();
		assertEquals("Free memory: 3000 MB", tvMem.getText().toString());

		// After destroy the timer must stop, so the new value leaves the text at 3000 MB.
		controller.destroy();
		info.availMem = 2000L * 1048576L;
		shadowOf(activityManager()).setMemoryInfo(info);
		Thread.sleep(5500);
		idle();
		assertEquals("Free memory: 3000 MB", tvMem.getText().toString());
	}

	@Test
	public void batteryLineShowsTheLevel() {
		// The sticky broadcast is sent before launch, so registering for ACTION_BATTERY_CHANGED
		// delivers the level at once.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 85));
		SimpleTaskKiller activity = launch().get();
		idle();
		assertEquals("Battery: 85%", ((TextView) activity.findViewById(R.id.tvBat)).getText().toString());
	}

	@Test
	public void killSelectedKillsCheckedRowsAndWarnsWhenStillRunning() {
		standard();
		SimpleTaskKiller activity = launch().get();
		idle();
		// Background and Service start checked (importance outside 100/130/200); check Foreground, uncheck Background.
		grid(activity).getChildAt(0).findViewById(R.id.procCheckbox).performClick();
		grid(activity).getChildAt(1).findViewById(R.id.procCheckbox).performClick();

		// The checked rows are now Foreground (11) and Service (13). Both are killed, and
		// Background (12) is spared.
		activity.findViewById(R.id.killSelectedButton).performClick();

		assertTrue(ShadowProcess.wasKilled(11));
		assertFalse(ShadowProcess.wasKilled(12));
		assertTrue(ShadowProcess.wasKilled(13));
		// The shadow keeps only the last package passed to killBackgroundProcesses, here com.svc.
		assertEquals("com.svc", shadowOf(activityManager()).getBackgroundPackage());
		// The shadow's process list is not changed by the kills, so the screen still finds those
		// processes running and warns.
		assertEquals("Some processes could not be killed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshKeepsChecksByPid() {
		standard();
		SimpleTaskKiller activity = launch().get();
		idle();
		// Unchecks Background (pid 12), which started checked.
		grid(activity).getChildAt(1).findViewById(R.id.procCheckbox).performClick();
		// Service moves to the new pid 23, while the other two keep their pids.
		shadowOf(activityManager()).setProcesses(Arrays.asList(proc("com.fg", 11, 100), proc("com.bg", 12, 400), proc("com.svc", 23, 300)));

		activity.findViewById(R.id.refreshButton).performClick();

		// Background stays unchecked because its pid 12 is unchanged. Service at the new pid 23 is
		// checked again by the default importance rule.
		assertFalse(listed(activity).get(1).isSelected());
		assertTrue(listed(activity).get(2).isSelected());
		assertEquals("List refreshed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowContextMenuKillsSwitchesIgnoresAndOpensDetails() {
		standard();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ResolveInfo bgMain = new ResolveInfo();
		bgMain.activityInfo = new ActivityInfo();
		bgMain.activityInfo.packageName = "com.bg";
		bgMain.activityInfo.name = "com.bg.Main";
		// Gives com.bg a launcher activity, so the switch item has a target; the other packages
		// resolve to none.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(launcher, bgMain);
		SimpleTaskKiller activity = launch().get();
		idle();

		// Before any long click no row is chosen, so the item is not handled.
		assertFalse(activity.onContextItemSelected(new RoboMenuItem(1)));
		// Long-clicking row 1 picks Background for the context items below.
		grid(activity).getChildAt(1).performLongClick();
		// Item 1 kills pid 12 and also kills com.bg's background processes.
		activity.onContextItemSelected(new RoboMenuItem(1));
		assertTrue(ShadowProcess.wasKilled(12));
		assertEquals("com.bg", shadowOf(activityManager()).getBackgroundPackage());

		activity.onContextItemSelected(new RoboMenuItem(2));
		// Item 2 starts com.bg's launcher activity.
		assertEquals("com.bg.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Item 4 opens the system app-details page, with the package given as a package: URI.
		activity.onContextItemSelected(new RoboMenuItem(4));
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.bg", details.getDataString());

		// Item 3 ignores the app by label: the Background preference is set and the row leaves the
		// list at once.
		activity.onContextItemSelected(new RoboMenuItem(3));
		assertTrue(prefs().getBoolean("Background", false));
		assertEquals(Arrays.asList("Foreground", "Service"), names(listed(activity)));

		// Row 1 is now Service, which has no launcher activity, so switching shows a toast
		// instead.
		grid(activity).getChildAt(1).performLongClick();
		activity.onContextItemSelected(new RoboMenuItem(2));
		assertEquals("No application to switch to", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionsMenuItemsStartTheirScreens() {
		ActivityController<SimpleTaskKiller> controller = launch();
		SimpleTaskKiller activity = controller.get();
		ShadowActivity shadow = shadowOf(activity);

		shadow.clickMenuItem(R.id.settings);
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		// Settings is started for a result with request code 3, which is how its return reaches
		// the main screen.
		assertEquals(3, settings.requestCode);
		shadow.clickMenuItem(R.id.services);
		// Running services opens the system Settings' RunningServices screen by its explicit
		// class.
		assertEquals("com.android.settings.RunningServices", shadow.getNextStartedActivity().getComponent().getClassName());
		shadow.clickMenuItem(R.id.rate);
		assertEquals("https://play.google.com/store/apps/details?id=it.valdatra.taskkiller", shadow.getNextStartedActivity().getDataString());
		shadow.clickMenuItem(R.id.email);
		// Email and share are wrapped in a chooser, so the real intent is in the EXTRA_INTENT
		// extra.
		Intent email = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("support@developer.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		shadow.clickMenuItem(R.id.share);
		Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
		shadow.clickMenuItem(R.id.exit);
		// Exit finishes the activity, unlike back, which only moves the task behind others.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void optionsMenuToastsWhenNoAppTakesTheIntent() {
		SimpleTaskKiller activity = launch().get();
		// checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
		// resolves. The screen catches that and shows a toast.
		shadowOf(app()).checkActivities(true);

		shadowOf(activity).clickMenuItem(R.id.services);
		assertEquals("This feature is not supported on this device", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(R.id.share);
		assertEquals("No application found to send it", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backMovesTaskToBackAndTouchHighlightsRow() {
		standard();
		SimpleTaskKiller activity = launch().get();
		idle();
		android.view.View row = grid(activity).getChildAt(0);
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// ACTION_DOWN paints the row pale yellow, 0xFFFFFFA0, and ACTION_UP turns it back to
		// white.
		assertEquals(Color.argb(0xFF, 0xff, 0xff, 0xA0), ((ColorDrawable) row.getBackground()).getColor());
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());

		// Back moves the task behind others instead of finishing, so the screen stays alive.
		activity.onBackPressed();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void notificationIsPostedAndCancelledOnDestroy() {
		ActivityController<SimpleTaskKiller> controller = launch();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 opens the main screen through its content PendingIntent.
		Notification notification = shadowOf(nm).getNotification(1);
		assertEquals(SimpleTaskKiller.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		controller.destroy();
		assertNull(shadowOf(nm).getNotification(1));
		// After destroy the screen's receiver is gone, so notification_on posts nothing.
		LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("notification_on"));
		idle();
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void notificationIsNotPostedWhenSwitchedOff() {
		// With show_notification off before launch, no notification is posted at all.
		prefs().edit().putBoolean("show_notification", false).commit();
		launch();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void bootStartsTheAppInTheBackground() {
		// The broadcast goes to the whole app, so the manifest-declared BootReceiver handles it.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(SimpleTaskKiller.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("from_boot", false));

		// Building the screen from that intent, which carries from_boot, sends its task to the
		// back straight away.
		SimpleTaskKiller activity = Robolectric.buildActivity(SimpleTaskKiller.class, started).setup().get();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}
}
