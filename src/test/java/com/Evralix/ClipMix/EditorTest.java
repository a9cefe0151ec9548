/*
 * Drives the editor through the same path a user takes, from the home screen through the photo
 * picker to the editor, and checks what is shown and what the saved video holds. Photos, music and
 * videos are made with ffmpeg through Host and measured with ffprobe, so every test needs those
 * tools on the path. Main-looper tasks are run by hand, which lets the preview tests step frame by
 * frame and count elapsed uptime. The three photos have distinct sizes, so a test can tell by
 * width which photo a tool changed.
 */
package com.Evralix.ClipMix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	NextActivity editor() throws Exception {
		return Host.editor(Host.photo("a", "red", "320x240"), Host.photo("b", "blue", "200x100"),
				Host.photo("c", "green", "64x64"));
	}

	/** The editor with a five-second track chosen in MusicDisplay. */
	NextActivity editorWithMusic() throws Exception {
		Host.track("song", 5);
		NextActivity editor = editor();
		// pickFirst taps row 0, the only track, so the editor receives song.m4a and prepares its
		// player.
		Host.music(editor, Host::pickFirst);
		return editor;
	}

	/**
	 * The bitmap now in the large view; the cast assumes that the view holds a BitmapDrawable.
	 */
	static Bitmap shown(NextActivity editor) {
		return ((BitmapDrawable) editor.imageori.getDrawable()).getBitmap();
	}

	/**
	 * A tile's background colour; a tile that is not chosen reads 0.
	 */
	static int tileColor(NextActivity editor, int tile) {
		return ((ColorDrawable) editor.layoutfilter[tile].getBackground()).getColor();
	}

	@Test
	public void tappingAThumbnailShowsThatPhotoForTheTools() throws Exception {
		NextActivity editor = editor();
		editor.image[1].performClick();
		assertSame(editor.photo[1], shown(editor));
		// Rotation acts on the tapped photo only: photo 1 goes from 200x100 to width 100, while
		// photo 0 keeps width 320.
		editor.rotation.performClick();
		assertEquals(100, editor.photo[1].getWidth());
		assertEquals(320, editor.photo[0].getWidth());
	}

	@Test
	public void rotatingTurnsThePhotoInTheViewAndTheVideo() throws Exception {
		NextActivity editor = editor();
		editor.rotation.performClick();
		assertEquals(240, shown(editor).getWidth());
		assertEquals(320, shown(editor).getHeight());
		// Two quarter turns bring 320x240 back to width 320; the third click leaves it 240 wide
		// and 320 high, and the video must match that.
		editor.rotation.performClick();
		assertEquals(320, shown(editor).getWidth());
		editor.rotation.performClick();

		Host.save(editor, 0);
		File video = new File(Host.started(editor).getStringExtra("filenew"));
		assertEquals("240,320", Host.probe(video, "stream=width,height"));
	}

	@Test
	public void aFilterTileReplacesThePhotoAndTileZeroRestoresIt() throws Exception {
		NextActivity editor = editor();
		Bitmap unfiltered = editor.photo[0];
		editor.filter.performClick();
		assertEquals(View.VISIBLE, editor.filterhorizontal.getVisibility());

		editor.layoutfilter[4].performClick();
		// Idling the looper lets the filter work finish before the bitmaps are compared.
		Host.started(editor);
		assertSame(editor.mOutputBitmap, editor.photo[0]);
		assertSame(editor.photo[0], shown(editor));
		assertEquals(320, editor.photo[0].getWidth());
		int chosen = editor.getResources().getColor(R.color.st1);
		// Only the chosen tile is highlighted with st1; the other ten read 0.
		for (int tile = 0; tile < 11; tile++)
			assertEquals(tile == 4 ? chosen : 0, tileColor(editor, tile));

		// Tile 0 restores the very bitmap that was held before filtering, not a copy.
		editor.layoutfilter[0].performClick();
		assertSame(unfiltered, editor.photo[0]);
		assertSame(unfiltered, shown(editor));
		assertEquals(chosen, tileColor(editor, 0));
	}

	@Test
	public void eachTileRunsItsOwnLut() throws Exception {
		NextActivity editor = editor();
		int[] luts = { R.drawable.peach, R.drawable.lut_x_process, R.drawable.dacho, R.drawable.ceremony,
				R.drawable.lut_vintage, R.drawable.lut_bleach, R.drawable.lut_blue_crush, R.drawable.lut_bw_contrast,
				R.drawable.lut_instant, R.drawable.lut_punch };
		for (int tile = 1; tile <= 10; tile++) {
			editor.layoutfilter[tile].performClick();
			Host.started(editor);
			// Tile n uses luts[n - 1]; comparing one pixel of the loaded LUT with the decoded
			// resource shows which LUT ran.
			int expected = BitmapFactory.decodeResource(editor.getResources(), luts[tile - 1]).getPixel(0, 0);
			assertEquals("tile " + tile, expected, editor.mLutBitmap.getPixel(0, 0));
		}
	}

	@Test
	public void theFilterButtonTogglesTheStripAndEveryOtherButtonHidesIt() throws Exception {
		NextActivity editor = editor();
		editor.filter.performClick();
		editor.filter.performClick();
		assertEquals(View.GONE, editor.filterhorizontal.getVisibility());
		// Each round reopens the strip first, so each of the six buttons is shown to hide it.
		for (View other : new View[] { editor.rotation, editor.timeimage, editor.play, editor.stop, editor.music,
				editor.save }) {
			editor.filter.performClick();
			assertEquals(View.VISIBLE, editor.filterhorizontal.getVisibility());
			other.performClick();
			assertEquals(View.GONE, editor.filterhorizontal.getVisibility());
		}
	}

	/**
	 * Whether the dialog marks this time row with the on icon.
	 */
	static boolean on(Dialog dialog, int row) {
		int[] icons = { R.id.style1icon, R.id.style2icon, R.id.style3icon, R.id.style4icon, R.id.style5icon };
		ImageView icon = dialog.findViewById(icons[row]);
		return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.on;
	}

	static void chooseTime(NextActivity editor, int row) {
		int[] rows = { R.id.style1, R.id.style2, R.id.style3, R.id.style4, R.id.style5 };
		editor.timeimage.performClick();
		ShadowDialog.getLatestDialog().findViewById(rows[row]).performClick();
	}

	@Test
	public void theChosenTimeIsKeptAndSetsTheVideosLength() throws Exception {
		NextActivity editor = editor();
		// Row 3 is 3000 ms per photo, so three photos make 9 s of video; the row index itself is
		// stored under textstyle.
		chooseTime(editor, 3);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(editor).getInt("textstyle", -1));

		Host.save(editor, 0);
		File video = new File(Host.started(editor).getStringExtra("filenew"));
		assertEquals(9.0, Host.seconds(video), 0.1);
	}

	@Test
	public void theFiveTimeRows() throws Exception {
		NextActivity editor = editor();
		long[] millis = { 500, 1000, 2000, 3000, 4000 };
		for (int row = 0; row < 5; row++) {
			chooseTime(editor, row);
			assertEquals(millis[row], editor.anim.getDuration());
			editor.timeimage.performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Reopening the dialog after each choice must show that row alone as on.
			for (int other = 0; other < 5; other++)
				assertEquals(other == row, on(dialog, other));
			dialog.dismiss();
		}
	}

	@Test
	public void thePreviewShowsEachPhotoForTheChosenTimeWithTheMusic() throws Exception {
		NextActivity editor = editorWithMusic();
		editor.play.performClick();
		long start = SystemClock.uptimeMillis();
		// One task starts the preview: stop replaces play and the music begins.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(View.VISIBLE, editor.stop.getVisibility());
		assertEquals(View.GONE, editor.play.getVisibility());
		assertTrue(editor.mediaplayer.isPlaying());

		List<Bitmap> seen = new ArrayList<Bitmap>();
		// Steps the looper until stop hides again, noting each distinct photo that appears in
		// view.
		while (editor.stop.getVisibility() == View.VISIBLE) {
			if (!seen.contains(shown(editor)))
				seen.add(shown(editor));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(3, seen.size());
		// 0.5 s a photo, and a frame or two to restart each one
		assertEquals(1500, SystemClock.uptimeMillis() - start, 100);
		assertEquals(View.VISIBLE, editor.play.getVisibility());
		assertFalse(editor.mediaplayer.isPlaying());
		// the photo left in view is the one that rotate and the filters act on
		assertSame(editor.photo[editor.selected], shown(editor));
	}

	@Test
	public void stopHaltsThePreviewAndTheMusic() throws Exception {
		NextActivity editor = editorWithMusic();
		editor.play.performClick();
		shadowOf(Looper.getMainLooper()).runOneTask();
		editor.stop.performClick();
		// Stop must clear the running animation, put play back and pause the music.
		assertNull(editor.imageslayout.getAnimation());
		assertEquals(View.VISIBLE, editor.play.getVisibility());
		assertEquals(View.GONE, editor.stop.getVisibility());
		assertFalse(editor.mediaplayer.isPlaying());
	}

	@Test
	public void aChosenTrackShowsTheMusicIconAndIsPrepared() throws Exception {
		NextActivity editor = editorWithMusic();
		assertNotNull(editor.music1.getDrawable());
		// The path handed over by MusicDisplay is the one the editor keeps.
		assertTrue(editor.musicPath.endsWith("song.m4a"));
		editor.mediaplayer.start();
		assertTrue(editor.mediaplayer.isPlaying());
	}

	@Test
	public void leavingMusicDisplayByBackOrWithNoTracksChangesNothing() throws Exception {
		NextActivity editor = editor();
		Host.music(editor, music -> {
			// With an empty Music folder the list has no rows, so back is the only way out.
			assertEquals(0, music.getListAdapter().getCount());
			music.onBackPressed();
		});
		assertNull(editor.music1.getDrawable());
		assertNull(editor.mediaplayer);

		Host.track("song", 5);
		// A track exists but back is pressed: no icon appears and no player is made.
		Host.music(editor, MusicDisplay::onBackPressed);
		assertNull(editor.music1.getDrawable());
		assertNull(editor.mediaplayer);
	}

	@Test
	public void leavingByTheIconOrTheKeyStopsTheMusicAndGoesHome() throws Exception {
		for (int key = 0; key < 2; key++) {
			// Reset on each round so that the assert sees the value set by this round's exit.
			MainActivity.editorLeft = 0;
			NextActivity editor = editorWithMusic();
			editor.mediaplayer.start();
			if (key == 0)
				editor.back.performClick();
			else
				editor.onBackPressed();
			assertEquals(1, MainActivity.editorLeft);
			assertTrue(editor.isFinishing());
			// the host then pauses the finished activity
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(editor);
			assertFalse(editor.mediaplayer.isPlaying());
		}
	}
}
