/*
 * Checks the saved-videos grid: it lists what is in the ClipMix folder, plays a tapped video with
 * value 2, deletes a video only after confirmation, and shows a toast when there is nothing to
 * list. Each test reaches the grid from the home screen, as a user does, and the videos are
 * one-second clips made by Host.
 */
package com.Evralix.ClipMix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {

	/** My videos, opened from the home screen. */
	static FolderActivity myVideos() {
		// Follows the intent that MainActivity actually sends, so a wrong target on the home
		// screen fails here too.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myvideos).performClick();
		return Robolectric.buildActivity(FolderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static String name(FolderActivity folder, int cell) {
		// Builds a fresh cell view for the position and reads its label.
		TextView text = folder.gridView.getAdapter().getView(cell, null, folder.gridView).findViewById(R.id.textslide);
		return text.getText().toString();
	}

	@Test
	public void theGridShowsEachSavedVideoByName() throws Exception {
		Host.video("one");
		Host.video("two");
		FolderActivity folder = myVideos();
		assertEquals(2, folder.gridView.getAdapter().getCount());
		// The grid's order is not asserted, so the names are sorted first.
		List<String> names = Arrays.asList(name(folder, 0), name(folder, 1));
		Collections.sort(names);
		assertEquals(Arrays.asList("one.mp4", "two.mp4"), names);
	}

	@Test
	public void aTapPlaysTheVideoAsSaved() throws Exception {
		File video = Host.video("one");
		FolderActivity folder = myVideos();
		shadowOf(folder.gridView).performItemClick(0);
		Intent play = shadowOf(folder).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(video.toString(), play.getStringExtra("filenew"));
		// Value 2 marks a video that is already saved; MakeVideoTest sees 1 for a new one.
		assertEquals(2, play.getIntExtra("value", 0));
	}

	static AlertDialog longPress(FolderActivity folder) {
		// Calls the long-press listener directly with cell 0's view, then takes the dialog it
		// opened.
		folder.gridView.getOnItemLongClickListener().onItemLongClick(folder.gridView,
				folder.gridView.getAdapter().getView(0, null, folder.gridView), 0, 0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aLongPressDeletesOnOkAndKeepsOnCancel() throws Exception {
		File video = Host.video("one");
		FolderActivity folder = myVideos();
		longPress(folder).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idles the looper so that the button's work, and any list refresh, runs before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.exists());
		assertEquals(1, folder.gridView.getAdapter().getCount());

		longPress(folder).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(video.exists());
		assertEquals(0, folder.gridView.getAdapter().getCount());
	}

	@Test
	public void withNoVideosItSaysToCreateOneFirst() throws Exception {
		String firstly = RuntimeEnvironment.getApplication().getString(R.string.firstly_create);
		assertEquals(0, myVideos().gridView.getAdapter().getCount());
		assertEquals(firstly, ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// An empty ClipMix folder must behave the same as a missing one.
		new File(Environment.getExternalStorageDirectory(), "ClipMix").mkdirs();
		assertEquals(0, myVideos().gridView.getAdapter().getCount());
		assertEquals(firstly, ShadowToast.getTextOfLatestToast());
	}
}
