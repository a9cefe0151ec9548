/*
 * Checks the video saved from two 320x240 photos: where it is written, its length and frame size,
 * the square row of the size dialog, and a mixed-in track. Also checks that a cancelled or empty
 * pick opens nothing.
 */
package com.Evralix.ClipMix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MakeVideoTest {

	File clipMix = new File(Environment.getExternalStorageDirectory(), "ClipMix");

	NextActivity editor() throws Exception {
		return Host.editor(Host.photo("a", "red", "320x240"), Host.photo("b", "blue", "320x240"));
	}

	@Test
	public void photosBecomeAVideoInTheClipMixFolder() throws Exception {
		NextActivity editor = editor();
		// The thumbnail strip gets one child per photo.
		assertEquals(2, editor.linear.getChildCount());

		Host.save(editor, 0);
		Intent player = Host.started(editor);

		File video = new File(player.getStringExtra("filenew"));
		assertEquals(clipMix, video.getParentFile());
		// Value 1 tells the player that this is a new video.
		assertEquals(1, player.getIntExtra("value", 0));
		// two photos at the default 0.5 s each
		assertEquals(1.0, Host.seconds(video), 0.1);
		// Row 0 keeps the photos' own 320x240 frame.
		assertEquals("320,240", Host.probe(video, "stream=width,height"));
	}

	@Test
	public void aCancelledOrEmptyPickGoesBackHome() throws Exception {
		AllFolder picker = Host.pick(Activity.RESULT_CANCELED, Host.photo("a", "red", "32x32"));
		assertTrue(picker.isFinishing());
		assertNull(shadowOf(picker).getNextStartedActivity());
		// RESULT_OK with no clip and no data still finishes without opening the editor.
		picker = Host.pick(Activity.RESULT_OK);
		assertTrue(picker.isFinishing());
		assertNull(shadowOf(picker).getNextStartedActivity());
	}

	@Test
	public void instagramSizeMakesSquareFrames() throws Exception {
		NextActivity editor = editor();
		Host.save(editor, 1);
		File video = new File(Host.started(editor).getStringExtra("filenew"));
		// Row 1 of the size dialog gives 1080-pixel square frames, whatever the shape of the
		// photos.
		assertEquals("1080,1080", Host.probe(video, "stream=width,height"));
	}

	@Test
	public void aChosenTrackIsMixedIn() throws Exception {
		Host.track("song", 5);
		NextActivity editor = editor();
		Host.music(editor, Host::pickFirst);

		Host.save(editor, 0);
		// the silent video that the first ffmpeg run left, with its real length told to the host
		File silent = new File(Environment.getExternalStorageDirectory(), "ClipMixtest").listFiles()[0];
		// The retriever here only reports metadata registered with it, so the silent video's
		// length, about 1000 ms, is added before the looper runs the mixing step.
		ShadowMediaMetadataRetriever.addMetadata(silent.toString(), MediaMetadataRetriever.METADATA_KEY_DURATION,
				String.valueOf(Math.round(Host.seconds(silent) * 1000)));
		File video = new File(Host.started(editor).getStringExtra("filenew"));

		assertEquals(clipMix, video.getParentFile());
		assertEquals("video\naudio", Host.probe(video, "stream=codec_type"));
		// The 5 s track is cut to the 1 s of video.
		assertEquals(1.0, Host.seconds(video), 0.2);
		// The silent intermediate file is removed once the mix is written.
		assertEquals(0, silent.getParentFile().list().length);
	}
}
