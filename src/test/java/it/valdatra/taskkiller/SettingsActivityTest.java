/*
 * Tests the settings screen as opened from the main screen's menu, with the main screen still
 * alive to receive the local broadcasts sent from settings. click finds a preference row by key
 * and clicks it, which toggles the preference and fires the change listener. The auto-kill toggle
 * starts and then stops KillerService. The notification toggle cancels and then reposts
 * notification 1. A show setting takes effect once the main screen gets its result back, and the
 * ignore_list row opens IgnoreListActivity.
 */
package it.valdatra.taskkiller;

import static it.valdatra.taskkiller.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimpleTaskKiller.class, instrumentedPackages = "it.valdatra.taskkiller")
public class SettingsActivityTest {

	private SimpleTaskKiller main;
	private SettingsActivity settings;

	@Before
	public void openSettingsFromTheMenu() throws Exception {
		reset();
		standard();
		main = launch().get();
		shadowOf(main).clickMenuItem(R.id.settings);
		Intent intent = shadowOf(main).getNextStartedActivity();
		settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	/** Clicks the row of the preference with this key, as a tap on the settings screen does. */
	private void click(String key) {
		// Every row whose key matches is clicked. A key with no matching row clicks nothing,
		// without any error.
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, 0);
			}
		}
		// idle lets the local broadcast sent by the listener reach the main screen's receiver.
		idle();
	}

	@Test
	public void autoKillToggleStartsAndStopsTheService() {
		// Clears any service start made during launch, so the next start read comes from the
		// toggle.
		shadowOf(app()).clearStartedServices();
		click("auto_kill_enable");
		assertTrue(prefs().getBoolean("auto_kill_enable", false));
		assertEquals(KillerService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		click("auto_kill_enable");
		assertEquals(KillerService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void notificationToggleCancelsAndPostsIt() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		click("show_notification");
		// The first click turns notification id 1 off, so the preference starts switched on.
		assertNull(shadowOf(nm).getNotification(1));
		click("show_notification");
		assertNotNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void showChangeIsListedOnReturn() {
		click("show_systems");
		// The System row appears only after the main screen receives the result of its settings
		// request. This is the path by which show changes reach it.
		shadowOf(main).receiveResult(new Intent(main, SettingsActivity.class), android.app.Activity.RESULT_CANCELED, null);
		assertTrue(names(listed(main)).contains("System"));
	}

	@Test
	public void ignoreListEntryOpensTheIgnoreList() {
		click("ignore_list");
		assertEquals(IgnoreListActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
