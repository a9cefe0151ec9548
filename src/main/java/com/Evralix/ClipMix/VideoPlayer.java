/*
 * Plays one video whose path arrives in the filenew extra and lets the user keep it, share it or
 * discard it. The value extra picks the mode: 2 marks an already saved file, and any other value
 * (default 1) marks a fresh result. A fresh result is deleted when the user leaves by the back
 * arrow or the back key, unless Done was pressed first. Done records the file in the media store.
 * The share buttons send it as a FileProvider URI to fixed target packages, from a panel that the
 * share icon expands and collapses.
 */
package com.Evralix.ClipMix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

public class VideoPlayer extends Activity implements View.OnClickListener

{

	VideoView video;
	MediaController media;
	Intent intent;
	String path;
	int value, maxValue;
	ImageView back, mail, twiter, facebook, whatsapp, insta, play, share;
	TextView done;
	ProgressDialog dialog;
	/**
	 * True once the file must be kept, either because it came from the folder grid or because Done
	 * was pressed; every deletion path checks it.
	 */
	boolean savecheck = false;
	String packagename = "com.Evralix.ClipMix.myfileprovider";
	/**
	 * Whether the share panel is currently expanded; flipped each time the share case runs.
	 */
	private boolean mActive = false;

	LinearLayout sharelayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);

		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				// All emulators
				.addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE").build();
		adView.loadAd(adRequest);

		sharelayout = (LinearLayout) findViewById(R.id.sharelayout);
		dialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
		whatsapp = (ImageView) findViewById(R.id.whatsapp);
		facebook = (ImageView) findViewById(R.id.facebook);
		twiter = (ImageView) findViewById(R.id.twiter);
		mail = (ImageView) findViewById(R.id.mail);
		insta = (ImageView) findViewById(R.id.insta);
		back = (ImageView) findViewById(R.id.back);
		share = (ImageView) findViewById(R.id.share);

		whatsapp.setOnClickListener(this);
		facebook.setOnClickListener(this);
		twiter.setOnClickListener(this);
		mail.setOnClickListener(this);
		insta.setOnClickListener(this);
		share.setOnClickListener(this);

		back = (ImageView) findViewById(R.id.back);
		play = (ImageView) findViewById(R.id.play);
		video = (VideoView) findViewById(R.id.videoview);
		done = (TextView) findViewById(R.id.done);
		intent = getIntent();
		path = intent.getStringExtra("filenew");
		// A missing extra defaults to 1, which is handled as an unsaved file.
		value = intent.getIntExtra("value", 1);

		if (value == 2) {

			savecheck = true;
			done.setVisibility(View.INVISIBLE);
		}

		// The play button starts hidden because playback begins right below.
		play.setVisibility(View.GONE);

		video.setVideoPath(path);
		video.start();
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				play.setVisibility(View.GONE);
				if (!video.isPlaying())
					video.start();
			}
		});

		// The controller is attached only once the media is prepared.
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				media = new MediaController(VideoPlayer.this);
				video.setMediaController(media);
				media.setAnchorView(video);

			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// An unsaved video is removed from storage before the screen closes.
				if (!savecheck) {

					File f = new File(path);
					if (f.exists())
						f.delete();

				}
				finish();

			}
		});

		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The flag makes Done act only once: a second tap inserts no duplicate media store
				// row, and later exits no longer delete the file.
				if (!savecheck) {
					savecheck = true;
					File fnew = new File(path);
					ContentValues values = new ContentValues();
					// The row holds the absolute path in DATA and the file's modification time, in
					// milliseconds since the epoch, as DATE_TAKEN.
					values.put(MediaStore.Video.Media.DATA, fnew.getPath());
					values.put(MediaStore.Video.Media.DATE_TAKEN,
							fnew.lastModified());
					VideoPlayer.this
							.getApplication()
							.getContentResolver()
							.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									values);
					// Notifies content observers registered on this file URI of the change.
					VideoPlayer.this.getApplication().getContentResolver()
							.notifyChange(Uri.parse("file://" + fnew.getPath()), null);

					Toast.makeText(VideoPlayer.this, "Save", Toast.LENGTH_SHORT).show();

				}

			}
		});
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	@TargetApi(10)
	public int lengthofvideo(String path) throws IOException {

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path);

		// duration in milliseconds
		String duration = retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		retriever.release();
		long timeInmillisec = Long.parseLong(duration);
		return (int) timeInmillisec;
	}

	/**
	 * super finishes the activity; the file is then deleted unless it was saved or came from the
	 * grid.
	 */
	public void onBackPressed() {
		super.onBackPressed();

		if (!savecheck) {
			File f = new File(path);
			if (f.exists())
				f.delete();

		}

	}

	/**
	 * Reports whether a package is installed by asking PackageManager for its info;
	 * NameNotFoundException means it is not installed.
	 */
	private boolean checkapp(String pac) {

		boolean app_installed = false;
		try {
			getPackageManager().getApplicationInfo(pac, 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}

		return app_installed;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.back:
			finish();

			break;
		case R.id.share:

			ExpandCollapseAnimation a;

			// Mode 1 is passed while the panel is open and 0 while it is closed, and the icon
			// switches between share and cancel to match the new state.
			if (mActive) {
				a = new ExpandCollapseAnimation(sharelayout, 200, 1);
				mActive = false;
				share.setImageResource(R.drawable.share);
			} else {
				a = new ExpandCollapseAnimation(sharelayout, 200, 0);
				mActive = true;
				share.setImageResource(R.drawable.cancel);
			}

			sharelayout.startAnimation(a);

			break;

		case R.id.whatsapp:
			Intent whatsapp = new Intent(Intent.ACTION_SEND);
			whatsapp.setType("video/*");
			whatsapp.putExtra(Intent.EXTRA_SUBJECT, "Video");
			 // Each share case wraps the file in a content URI from the FileProvider whose
			 // authority is the app package plus .myfileprovider, grants the receiver read access
			 // and limits the intent to one package. getUriForFile throws IllegalArgumentException
			 // if the path is outside the provider's configured roots, and startActivity throws
			 // ActivityNotFoundException when the target package is not installed.
			 Uri fileUri = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".myfileprovider", new File(path));
	            whatsapp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            whatsapp.putExtra(Intent.EXTRA_STREAM, fileUri);
			whatsapp.setPackage("com.whatsapp");
			startActivity(whatsapp);

			break;

		case R.id.facebook:
			Intent facebook = new Intent(Intent.ACTION_SEND);
			facebook.setType("video/*");
			facebook.putExtra(Intent.EXTRA_SUBJECT, "Video");
			 Uri fileUri1 = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".myfileprovider", new File(path));
	            facebook.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            facebook.putExtra(Intent.EXTRA_STREAM, fileUri1);
			facebook.setPackage("com.facebook.katana");
			startActivity(facebook);

			break;

		case R.id.twiter:
			Intent twiter = new Intent(Intent.ACTION_SEND);
			twiter.setType("video/*");
			twiter.putExtra(Intent.EXTRA_SUBJECT, "Video");
			 Uri twiterIntentUri = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".myfileprovider", new File(path));
	            twiter.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            twiter.putExtra(Intent.EXTRA_STREAM, twiterIntentUri);
			twiter.setPackage("com.twitter.android");
			startActivity(twiter);

			break;

		case R.id.mail:

			Intent mail = new Intent(Intent.ACTION_SEND);
			mail.setType("video/*");
			mail.putExtra(Intent.EXTRA_SUBJECT, "Video");
			// Same steps as the cases above, aimed at the mail package.
			Uri fileUri3 = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".myfileprovider", new File(path));
            mail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mail.putExtra(Intent.EXTRA_STREAM, fileUri3);
			mail.setPackage("com.google.android.gm");
			startActivity(mail);

			break;

		case R.id.insta:

			Intent insta = new Intent(Intent.ACTION_SEND);
			insta.setType("video/*");
			insta.putExtra(Intent.EXTRA_SUBJECT, "Video");
			 Uri fileUri4 = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".myfileprovider", new File(path));
	            insta.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            insta.putExtra(Intent.EXTRA_STREAM, fileUri4);
			insta.setPackage("com.instagram.android");
			startActivity(insta);

			break;

		}

	}

	@Override
	protected void onResume() {
		// Playback restarts whenever the screen returns to the foreground and the video is not
		// already playing.
		super.onResume();
		if (!video.isPlaying())
			video.start();
	}

}
