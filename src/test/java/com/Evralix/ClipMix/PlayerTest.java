/*
 * Checks the player screen reached after saving. It plays the given file, registers a new video
 * with the media store on done, deletes an unsaved new video on leaving, and shares through a
 * content URI. The value extra sets the mode: 1 for a new video with done shown, 2 for a saved one
 * with done hidden and nothing deleted.
 */
package com.Evralix.ClipMix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Builds the player straight from an intent, with any video and mode.
	 */
	static VideoPlayer player(File video, int value) {
		Intent intent = new Intent().putExtra("filenew", video.toString()).putExtra("value", value);
		return Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
	}

	@Test
	public void itPlaysTheNewVideo() throws Exception {
		NextActivity editor = Host.editor(Host.photo("a", "red", "320x240"));
		Host.save(editor, 0);
		Intent intent = Host.started(editor);
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
		// The intent made by a real save must load that path and start playing.
		assertEquals(intent.getStringExtra("filenew"), shadowOf(player.video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(player.video).getCurrentVideoState());
		assertEquals(View.VISIBLE, player.done.getVisibility());
	}

	@Test
	public void doneSavesTheVideoOnceAndBackThenKeepsIt() throws Exception {
		File video = Host.video("new");
		VideoPlayer player = player(video, 1);
		player.done.performClick();
		// A second done adds no row: there is exactly one insert into the external video table,
		// with the file path as DATA.
		player.done.performClick();
		ContentResolver resolver = player.getApplication().getContentResolver();
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(resolver).getInsertStatements();
		assertEquals(1, inserts.size());
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		assertEquals(video.getPath(), inserts.get(0).getContentValues().getAsString(MediaStore.Video.Media.DATA));
		assertEquals("Save", ShadowToast.getTextOfLatestToast());
		// After done the video counts as saved, so back leaves the file in place.
		player.back.performClick();
		assertTrue(video.exists());
	}

	@Test
	public void backWithoutDoneDeletesOnlyANewVideo() throws Exception {
		File fresh = Host.video("fresh");
		// Both the back icon and the back key delete a new video that is not yet saved, so a fresh
		// file is made for the second check.
		player(fresh, 1).back.performClick();
		assertFalse(fresh.exists());
		fresh = Host.video("fresh");
		player(fresh, 1).onBackPressed();
		assertFalse(fresh.exists());

		File saved = Host.video("saved");
		VideoPlayer player = player(saved, 2);
		assertEquals(View.INVISIBLE, player.done.getVisibility());
		player.back.performClick();
		// In mode 2, neither way out deletes the file.
		player.onBackPressed();
		assertTrue(saved.exists());
	}

	@Test
	public void shareShowsAndHidesTheRowOfTargets() throws Exception {
		VideoPlayer player = player(Host.video("new"), 1);
		player.share.performClick();
		// The first tap opens the row with an ExpandCollapseAnimation of type 0; idling runs it to
		// the end.
		assertEquals(0, ((ExpandCollapseAnimation) player.sharelayout.getAnimation()).mType);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, player.sharelayout.getVisibility());
		assertEquals(R.drawable.cancel, shadowOf(player.share.getDrawable()).getCreatedFromResId());

		player.share.performClick();
		// The second tap closes it with type 1, which leaves the row GONE, and the icon returns to
		// share.
		assertEquals(1, ((ExpandCollapseAnimation) player.sharelayout.getAnimation()).mType);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, player.sharelayout.getVisibility());
		assertEquals(R.drawable.share, shadowOf(player.share.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void eachTargetGetsTheVideoThroughTheFileProvider() throws Exception {
		File video = Host.video("new");
		VideoPlayer player = player(video, 1);
		View[] targets = { player.whatsapp, player.facebook, player.twiter, player.mail, player.insta };
		String[] packages = { "com.whatsapp", "com.facebook.katana", "com.twitter.android", "com.google.android.gm",
				"com.instagram.android" };
		for (int i = 0; i < targets.length; i++) {
			targets[i].performClick();
			Intent sent = shadowOf(player).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals("video/*", sent.getType());
			assertEquals(packages[i], sent.getPackage());
			// The target app can read the video only through this grant on the content URI.
			assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals("content", stream.getScheme());
			// The URI comes from the app's file provider authority and still ends in the file's
			// folder and name.
			assertEquals("com.Evralix.ClipMix.myfileprovider", stream.getAuthority());
			assertTrue(stream.getPath().endsWith("/ClipMix/new.mp4"));
		}
	}
}
