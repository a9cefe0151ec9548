/*
 * Checks that the package's launch intent resolves to an activity that builds the home screen, and
 * that its two buttons open the photo picker and the saved-videos grid.
 */
package com.Evralix.ClipMix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The start: the manifest's launcher entry opens the home screen and both of its entries. */
	@Test
	public void launcherOpensTheHomeScreen() throws Exception {
		// The class is taken from the manifest's launcher entry rather than a hard-coded name, so
		// a changed launcher target is caught here.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.Evralix.ClipMix");
		Activity home = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		home.findViewById(R.id.makevideo).performClick();
		assertEquals(AllFolder.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.myvideos).performClick();
		assertEquals(FolderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
