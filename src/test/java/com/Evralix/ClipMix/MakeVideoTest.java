package com.Evralix.ClipMix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MakeVideoTest {

	@Test
	public void photosBecomeAVideoInTheClipMixFolder() throws Exception {
		NextActivity editor = Host.editor(Host.photo("a", "red", "320x240"), Host.photo("b", "blue", "320x240"));
		assertEquals(2, editor.linear.getChildCount());

		editor.save.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent player = Host.awaitStarted(editor);

		File video = new File(player.getStringExtra("filenew"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ClipMix"), video.getParentFile());
		assertEquals(1, player.getIntExtra("value", 0));
		assertEquals(1.0, Host.seconds(video), 0.1);
		assertEquals("320,240", Host.probe(video, "stream=width,height"));
	}
}
