/*
 * Robolectric uses this shadow's md5 in place of SimpleTaskKiller's own in every test class that
 * lists it in @Config shadows.
 */
package it.valdatra.taskkiller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Test-only: md5 answers "" (as when MD5 is unavailable), so tests begin behind the package check. */
@Implements(SimpleTaskKiller.class)
public class ShadowSimpleTaskKiller extends ShadowActivity {
	@Implementation
	protected static String md5(String s) {
		return "";
	}
}
