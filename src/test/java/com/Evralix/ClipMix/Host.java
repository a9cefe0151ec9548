package com.Evralix.ClipMix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.function.Consumer;

/** The host's part in the tests: photos and music made by ffmpeg, the picker's answer, the waits. */
final class Host {

	static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(out, 0, process.waitFor());
		return out.trim();
	}

	/** A JPEG of one colour, size "WxH", in the Pictures folder. */
	static File photo(String name, String color, String size) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file = new File(dir, name + ".jpg");
		run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=" + color + ":s=" + size,
				"-frames:v", "1", file.toString());
		return file;
	}

	/** A sine tone of the given seconds, in the Music folder. */
	static File track(String name, int seconds) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		dir.mkdirs();
		File file = new File(dir, name + ".m4a");
		run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
				file.toString());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
		return file;
	}

	/** A one-second video in the ClipMix folder, where the app writes its own. */
	static File video(String name) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "ClipMix");
		dir.mkdirs();
		File file = new File(dir, name + ".mp4");
		run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=64x48:d=1", file.toString());
		return file;
	}

	static String probe(File video, String entries) throws Exception {
		return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", video.toString());
	}

	static double seconds(File media) throws Exception {
		return Double.parseDouble(probe(media, "format=duration"));
	}

	/** From the launcher's home screen through "make a video" to the picker, which gets the photos. */
	static AllFolder pick(int resultCode, File... photos) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.makevideo).performClick();
		AllFolder picker = Robolectric.buildActivity(AllFolder.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		Intent asked = shadowOf(picker).getNextStartedActivity();
		Intent chosen = new Intent();
		if (photos.length > 0) {
			ClipData clip = ClipData.newRawUri(null, Uri.fromFile(photos[0]));
			for (int i = 1; i < photos.length; i++)
				clip.addItem(new ClipData.Item(Uri.fromFile(photos[i])));
			chosen.setClipData(clip);
		}
		shadowOf(picker).receiveResult(asked, resultCode, chosen);
		return picker;
	}

	/** The editor, opened on the chosen photos; its AsyncTask work runs at once, on this thread. */
	static NextActivity editor(File... photos) {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AllFolder picker = pick(Activity.RESULT_OK, photos);
		return Robolectric.buildActivity(NextActivity.class, shadowOf(picker).getNextStartedActivity())
				.setup().get();
	}

	/** Opens MusicDisplay from the editor, lets the user act on it, and hands its result back. */
	static void music(NextActivity editor, Consumer<MusicDisplay> user) {
		editor.music.performClick();
		Intent asked = shadowOf(editor).getNextStartedActivity();
		MusicDisplay music = Robolectric.buildActivity(MusicDisplay.class, asked).setup().get();
		user.accept(music);
		shadowOf(editor).receiveResult(asked, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
	}

	static void pickFirst(MusicDisplay music) {
		shadowOf(music.getListView()).performItemClick(0);
	}

	/** Runs what the main looper holds, and returns the activity that it started. */
	static Intent started(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Saves the editor's video at the size of the given row of the size dialog. */
	static void save(NextActivity editor, int size) {
		editor.save.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(size);
	}
}
