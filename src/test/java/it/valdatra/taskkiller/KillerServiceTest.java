/*
 * Tests the auto-kill service that the main screen starts when auto_kill_enable is set. start
 * launches with a chosen auto_kill_frequency and builds the service from the very intent the
 * screen started, which also proves the screen asked for it. The timed test runs AutoKillTask2
 * twice by hand and expects kills only on the second pass. The screen-off test expects kills on
 * ACTION_SCREEN_OFF only when the frequency is "0".
 */
package it.valdatra.taskkiller;

import static it.valdatra.taskkiller.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;

import it.valdatra.taskkiller.model.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleTaskKiller.class, instrumentedPackages = "it.valdatra.taskkiller")
public class KillerServiceTest {

	private SimpleTaskKiller main;

	/** Launches the main screen with auto kill on, and starts the service that it asks for. */
	private KillerService start(String frequency) {
		standard();
		prefs().edit().putBoolean("auto_kill_enable", true).putString("auto_kill_frequency", frequency).commit();
		main = launch().get();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(KillerService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) passes no flags and start id 1, as a first start would.
		return Robolectric.buildService(KillerService.class, started).create().startCommand(0, 1).get();
	}

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@Test
	public void timedTaskKillsEveryNthCycleAndReloadsTheList() {
		KillerService service = start("2");
		List<ProcessInfo> before = listed(main);
		List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>(activityManager().getRunningAppProcesses());
		// Adds this app's own process with its real pid, which the kill pass must spare.
		running.add(proc(app().getPackageName(), android.os.Process.myPid(), 300));
		shadowOf(activityManager()).setProcesses(running);

		new AutoKillTask2(service).run();
		idle();
		assertFalse(ShadowProcess.wasKilled(12));
		// assertSame proves that the first pass left the main list object in place, with no
		// reload.
		assertSame(before, listed(main));

		new AutoKillTask2(service).run();
		idle();
		assertTrue(ShadowProcess.wasKilled(12));
		assertTrue(ShadowProcess.wasKilled(13));
		// The spared processes are foreground 11, system 14, the package-less daemon 15, ignored
		// 16 and this app. Only background 12 and service 13 are killed.
		for (int spared : new int[] { 11, 14, 15, 16, android.os.Process.myPid() }) {
			assertFalse(ShadowProcess.wasKilled(spared));
		}
		assertNotSame(before, listed(main));
	}

	@Test
	public void screenOffKillsOnlyWithFrequencyZero() {
		start("1");
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertFalse(ShadowProcess.wasKilled(12));

		// The service picks up the new frequency on the next broadcast without being restarted.
		prefs().edit().putString("auto_kill_frequency", "0").commit();
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertTrue(ShadowProcess.wasKilled(12));
		assertFalse(ShadowProcess.wasKilled(11));
	}
}
