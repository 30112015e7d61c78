/*
 * Tests the ignore-list screen, reached the way a user reaches it: the main screen's menu, then
 * settings, then the intent of the ignore_list preference. Setup installs four apps, one of them a
 * system app and one already ignored by label. It then waits in real time for the progress dialog
 * to close. The tests check the sorted rows and their checks, that toggling a row writes the label
 * preference the main list honours, and that Up finishes the screen.
 */
package it.valdatra.taskkiller;

import static it.valdatra.taskkiller.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.GridView;

import it.valdatra.taskkiller.adapter.BasicProcessListAdapter;
import it.valdatra.taskkiller.model.ProcessInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleTaskKiller.class, instrumentedPackages = "it.valdatra.taskkiller")
public class IgnoreListActivityTest {

	private IgnoreListActivity screen;

	@Before
	public void openFromSettings() throws Exception {
		reset();
		install("com.zeta", "Zeta", 0);
		install("com.alpha", "Alpha", 0);
		install("com.sys", "System", ApplicationInfo.FLAG_SYSTEM);
		install("com.ign", "Ignored", 0);
		prefs().edit().putBoolean("Ignored", true).commit();
		SimpleTaskKiller main = launch().get();
		shadowOf(main).clickMenuItem(R.id.settings);
		Intent opened = shadowOf(main).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
		Intent entry = settings.getPreferenceScreen().findPreference("ignore_list").getIntent();
		screen = Robolectric.buildActivity(IgnoreListActivity.class, entry).setup().get();
		idle();
		// Checking that the dialog is showing first proves the wait below saw the load finish,
		// rather than a load that never started.
		assertTrue(screen.progressDialog.isShowing());
		// The load runs on a timer thread after 500 ms, then posts to the UI thread.
		long end = System.currentTimeMillis() + 5000;
		// Polls every 50 ms for up to 5 seconds, idling the looper each time so that the posted
		// result can run. On timeout setup goes on, and the tests then fail at their own
		// assertions.
		while (screen.progressDialog.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
	}

	private List<ProcessInfo> rows() {
		return ((BasicProcessListAdapter) ((GridView) screen.findViewById(R.id.ignoreListGridView)).getAdapter()).getProcesses();
	}

	@Test
	public void listsNonSystemAppsSortedWithIgnoredChecked() {
		assertFalse(screen.progressDialog.isShowing());
		// This app itself appears under "Task Killer", while System, which has FLAG_SYSTEM, is
		// left out. Rows are in label order.
		assertEquals(Arrays.asList("Alpha", "Ignored", "Task Killer", "Zeta"), names(rows()));
		assertFalse(rows().get(0).isSelected());
		assertTrue(rows().get(1).isSelected());
	}

	@Test
	public void checkingRowsStoresTheLabelForTheMainList() throws Exception {
		GridView grid = (GridView) screen.findViewById(R.id.ignoreListGridView);
		// Child 1 is Ignored, which this click unchecks, and child 3 is Zeta, which the next click
		// checks; this follows the order asserted above.
		grid.getChildAt(1).findViewById(R.id.procCheckbox).performClick();
		grid.getChildAt(3).findViewById(R.id.procCheckbox).performClick();
		assertFalse(prefs().getBoolean("Ignored", false));
		assertTrue(prefs().getBoolean("Zeta", false));

		// With both apps running, only Ignored appears in a relaunched main list. This shows that
		// the main list hides apps by the stored label.
		shadowOf(activityManager()).setProcesses(Arrays.asList(proc("com.ign", 21, 400), proc("com.zeta", 22, 400)));
		// Drops the first main screen's local receivers before the second launch.
		reset();
		assertEquals(Arrays.asList("Ignored"), names(listed(launch().get())));
	}

	@Test
	public void upFinishesTheScreen() {
		// A click on the home view must finish this screen rather than start another.
		screen.findViewById(android.R.id.home).performClick();
		assertTrue(screen.isFinishing());
	}
}
