package com.Evralix.ClipMix;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Asks the system for the photos, writes them as image0.jpg, image1.jpg, ... into one folder and
 * opens the editor on that folder.
 */
public class AllFolder extends Activity {

	// NextActivity takes its photo count and thumbnail strip from here.
	static Bitmap[] photoicon = new Bitmap[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ArrayList<Uri> uris = new ArrayList<Uri>();
		if (resultCode == RESULT_OK && data != null) {
			ClipData clip = data.getClipData();
			if (clip != null) {
				for (int i = 0; i < clip.getItemCount(); i++) {
					uris.add(clip.getItemAt(i).getUri());
				}
			} else if (data.getData() != null) {
				uris.add(data.getData());
			}
		}

		File folder = new File(Environment.getExternalStorageDirectory() + "/Imagetovideocheck");
		folder.mkdirs();
		// The editor and the ffmpeg pattern image%d.jpg read image0.jpg onward, so only the
		// photos that decode are numbered, without gaps.
		ArrayList<Bitmap> icons = new ArrayList<Bitmap>();
		for (Uri uri : uris) {
			try {
				InputStream in = getContentResolver().openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap == null)
					continue;
				FileOutputStream out = new FileOutputStream(new File(folder, "image" + icons.size() + ".jpg"));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				icons.add(Bitmap.createScaledBitmap(bitmap, 150, 150, true));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!icons.isEmpty()) {
			photoicon = icons.toArray(new Bitmap[0]);
			Intent intent = new Intent(this, NextActivity.class);
			intent.putExtra("filenew", folder.toString());
			startActivity(intent);
		}
		finish();
	}
}
