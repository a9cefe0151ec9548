/*
 * Lets the user review a set of photos, rotate them, apply colour-lookup filters, preview them as
 * a timed slideshow with optional music, and render them into an MP4 with ffmpeg. onCreate loads
 * the frames into the parallel photo and photonew arrays: photonew holds the unfiltered version
 * that filters start from, and photo holds what is shown and exported. Saving runs startmake,
 * which writes each photo as image<i>.jpg into a frames folder. MyAsyncTask1 then runs compress to
 * encode them; when a track is chosen, MyAsyncTask follows and saveandconvert muxes the music into
 * the final file before VideoPlayer is opened. The per-frame time choice, stored under the
 * "textstyle" preference, sets both the preview animation duration and the ffmpeg frame rate.
 */
package com.Evralix.ClipMix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsic3DLUT;
import android.renderscript.Type;
import android.view.View;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NextActivity extends Activity implements View.OnClickListener
{
	ProgressDialog progressBar;
	LinearLayout linear;
	/**
	 * Static hand-off read in onResume: when check is 1, file names an edited image to load into
	 * the selected slot, and check is reset to 0 once read.
	 */
	static String file = null;
	static int check = 0;
	MediaMetadataRetriever media;
	MediaPlayer mediaplayer;
	MediaPlayer audioplayer;
	AlertDialog alert;
	Dialog dialogstyle;
	LoadJNI vk1;
	LoadJNI vknew;
	File newDir;
	File filevideo;
	File filevideo1;
	File f;
	File fnew;
	Handler handler;
	ProgressDialog progress;
	ImageView back, play, stop, save, music1;
	RelativeLayout imageslayout;
	ImageView imageori;
	TranslateAnim anim;
	int a = 0;
	/**
	 * Set by the size dialog: true scales every exported frame to 1080x1080, false keeps each
	 * photo's own size.
	 */
	boolean instacheck=false;

	/**
	 * Filter buttons: index 0 restores the unfiltered photo, and index i from 1 to 10 applies
	 * mLut3D[i - 1].
	 */
	RelativeLayout layoutfilter[] = new RelativeLayout[11];
	/**
	 * Path of the chosen track, or null when none is chosen; null makes compress write straight to
	 * the final file and skips the mux step.
	 */
	String musicPath = null;
	int maxValue ;
	/**
	 * Number of frames, taken from the shared thumbnail array; every per-photo array and loop in
	 * this class is sized by it.
	 */
	int length = AllFolder.photoicon.length;
	int selected = 0;
	/**
	 * Countdown index used by the preview animation, running from length - 1 downward.
	 */
	int k;
	int value;
	/**
	 * Per-frame time choice 0 to 4. It maps to 500, 1000, 2000, 3000 or 4000 ms in the preview and
	 * to ffmpeg rates of 2, 1, 1/2, 1/3 or 1/4 frames per second in compress.
	 */
	int time ;
	
	/**
	 * Index into mLut3D chosen by the last filter button; Background reads it when it runs.
	 */
	int mFilter = 0;
	int mLut3D[] = new int[]{R.drawable.peach,R.drawable.lut_x_process,R.drawable.dacho,R.drawable.ceremony,R.drawable.lut_vintage,R.drawable.lut_bleach,R.drawable.lut_blue_crush,R.drawable.lut_bw_contrast,R.drawable.lut_instant,R.drawable.lut_punch};

	SharedPreferences pref;
	SharedPreferences.Editor editor;

	/**
	 * Shown and exported frames. photonew keeps each frame before filtering so that filters
	 * replace rather than stack, while rotation and onResume update both arrays.
	 */
	Bitmap photo[];
	Bitmap photonew[];
	Bitmap photoicon[];
	public static String selectedMusic;
	Intent intent;

	ImageView[] image;
	LinearLayout music;
	LinearLayout timeimage, rotation, filter;
	LinearLayout filternew;
	HorizontalScrollView filterhorizontal;
	
	
	String path, path1;
	Uri selectedImage;
	
	Bitmap mBitmap;
	Bitmap mLutBitmap;
	Bitmap mOutputBitmap;
	/**
	 * RenderScript state reused across Background runs; mRs is created in onCreate, and the 3D LUT
	 * script is created on first use.
	 */
	RenderScript mRs;
    Allocation mAllocIn;
    Allocation mAllocOut;
    Allocation mAllocCube;
    ScriptIntrinsic3DLUT mScriptlut;
    
    
    
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nextactivity);

		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
				.build();
		mAdView.loadAd(adRequest);
		
		handler = new Handler();

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		editor = pref.edit();
		// The saved time choice defaults to 0 (500 ms per frame) when it was never set.
		time = pref.getInt("textstyle", 0);

		imageslayout = (RelativeLayout) findViewById(R.id.mainlayout);

		linear = (LinearLayout) findViewById(R.id.linear1);
		imageori = (ImageView) findViewById(R.id.imageori);
		stop = (ImageView) findViewById(R.id.stop);
		back = (ImageView) findViewById(R.id.back);
		save = (ImageView) findViewById(R.id.save);
		music = (LinearLayout) findViewById(R.id.music);
		play = (ImageView) findViewById(R.id.play);
		timeimage = (LinearLayout) findViewById(R.id.time);
		rotation = (LinearLayout) findViewById(R.id.rotation);
		filter = (LinearLayout) findViewById(R.id.filter);
		progress= new ProgressDialog((this), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		mRs = RenderScript.create(NextActivity.this);

		filterhorizontal =(HorizontalScrollView)findViewById(R.id.filterhorizontal);
		music1 = (ImageView) findViewById(R.id.music1);

		photo = new Bitmap[length];
		photonew = new Bitmap[length];
		photoicon = new Bitmap[length];

		image = new ImageView[length];

		intent = getIntent();
		path = intent.getStringExtra("filenew");

		int i;
		// Frames are read as image0.jpg to image<length-1>.jpg from the folder passed in the
		// "filenew" extra; both arrays start out holding the same Bitmap objects.
		for (i = 0; i <= length - 1; i++) {
			String path1 = path + "/image" + i + ".jpg";
			photo[i] = photonew[i] = BitmapFactory.decodeFile(path1);
		}
		try {
			// Creates the Imagetovideocheck folder under external storage; failures are only
			// logged.
			path1 = Environment.getExternalStorageDirectory()
					+ "/Imagetovideocheck";
			File dir = new File(path1);
			if (!dir.exists()) {
				dir.mkdirs();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		photoicon = AllFolder.photoicon;

		// Each thumbnail's view id is its index, which onClick relies on to map a tap back to
		// selected.
		for (i = 0; i <= length - 1; i++) {
			image[i] = new ImageView(this);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 5, 10, 5);
			image[i].setLayoutParams(params);
			image[i].setImageBitmap(photoicon[i]);
			image[i].setId(i);
			linear.addView(image[i]);
			linear.findViewById(i).setOnClickListener(this);

		}

		vknew = new LoadJNI();
		vk1 = new LoadJNI();

		// Used as a per-frame timer with no movement: its duration is how long each frame shows,
		// and its start, repeat and end callbacks drive the frame changes and the music.
		anim = new TranslateAnim(0f, 0f, 0f, 0f);
		// Maps time 0 to 4 to 500 to 4000 ms; any other stored value leaves the animation's
		// default duration.
		if (time == 0)
			anim.setDuration(500);
		else if (time == 1)
			anim.setDuration(1000);
		else if (time == 2)
			anim.setDuration(2000);
		else if (time == 3)
			anim.setDuration(3000);
		else if (time == 4)
			anim.setDuration(4000);

		
		anim.getFillAfter();

		// Sets MainActivity.editorLeft to 1 before finishing, the same as onBackPressed.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				MainActivity.editorLeft = 1;
				finish();

			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				filterhorizontal.setVisibility(View.GONE);
				filtercheck = true;
				// Stops any running preview first and rebuilds a playing player, so that a later
				// preview starts the track from the beginning.
				if (anim.hasStarted()==true) {
					play.setVisibility(View.VISIBLE);
					stop.setVisibility(View.GONE);
					imageslayout.clearAnimation();
					if (mediaplayer != null) {
						if (mediaplayer.isPlaying()) {
							mediaplayer.stop();
							mediaplayer.release();
							mediaplayer = new MediaPlayer();
							try {
								mediaplayer.setDataSource(musicPath);
								mediaplayer.prepare();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				final CharSequence[] items = {"Default Size","Instagram Size"};
				AlertDialog.Builder builder = new AlertDialog.Builder(NextActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				builder.setTitle("Select Size of Video");
				// Item 0 exports at the original size and item 1 at 1080x1080; both start the
				// export through startmake.
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				        if(item==0)
				        {
							instacheck = false;
							startmake();

				        }
				        else if(item==1)
				        {
				        	instacheck = true;
							startmake();
							
				        }
				        alert.dismiss();
				    }
				});
				
				alert = builder.create();
				alert.show();
			}
		});

		music.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filterhorizontal.setVisibility(View.GONE);
				filtercheck = true;

				// Opens the track picker with request code 200, which onActivityResult handles,
				// and stops any running preview.
				Intent intent = new Intent(NextActivity.this,
						MusicDisplay.class);
				startActivityForResult(intent, 200);
				if (anim.hasStarted()==true) {
					play.setVisibility(View.VISIBLE);
					stop.setVisibility(View.GONE);
					imageslayout.clearAnimation();
					if (mediaplayer != null) {
						if (mediaplayer.isPlaying()) {
							mediaplayer.stop();
							mediaplayer.release();
							mediaplayer = new MediaPlayer();
							try {
								mediaplayer.setDataSource(musicPath);
								mediaplayer.prepare();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					play.setVisibility(View.VISIBLE);
					stop.setVisibility(View.GONE);

				}
			}
		});

		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filterhorizontal.setVisibility(View.GONE);
				filtercheck = true;
				// Starts the preview. The repeat count of length - 1, together with the countdown
				// in onAnimationRepeat, steps through the frames.
				imageslayout.startAnimation(anim);
				k = length - 1;
				anim.setRepeatCount(k);
			}
		});

		rotation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filterhorizontal.setVisibility(View.GONE);
				filtercheck = true;

				// Turns the selected frame 90 degrees clockwise in both arrays, so a later filter
				// applies to the rotated image; repeated taps accumulate.
				Matrix matrix = new Matrix();
				matrix.postRotate(90);

				Matrix matrix1 = new Matrix();
				matrix1.postRotate(90);

				photo[selected] = Bitmap.createBitmap(photo[selected], 0, 0,
						photo[selected].getWidth(), photo[selected].getHeight(), matrix, true);
				photonew[selected] = Bitmap.createBitmap(photonew[selected], 0, 0,photonew[selected].getWidth(), photonew[selected].getHeight(), matrix1, true);
				imageori.setImageBitmap(photo[selected]);
			}
		});

		// setting filter
		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// filtercheck true means the filter strip is hidden. Each tap flips both the strip
				// and the flag, while every other button hides the strip and resets the flag to
				// true.
				if (filtercheck) {
					filterhorizontal.setVisibility(View.VISIBLE);
					filtercheck = false;
				} else {
					filterhorizontal.setVisibility(View.GONE);
					filtercheck = true;
				}

			}
		});

		stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the preview and rebuilds a playing MediaPlayer from musicPath, so the
				// next play starts the track from the beginning.
				filterhorizontal.setVisibility(View.GONE);
				filtercheck = true;
				play.setVisibility(View.VISIBLE);
				stop.setVisibility(View.GONE);
				imageslayout.clearAnimation();
				if (mediaplayer != null) {
					if (mediaplayer.isPlaying()) {
						mediaplayer.stop();
						mediaplayer.release();
						mediaplayer = new MediaPlayer();
						try {
							mediaplayer.setDataSource(musicPath);
							mediaplayer.prepare();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				play.setVisibility(View.VISIBLE);
				stop.setVisibility(View.GONE);

			}
		});

		timeimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filterhorizontal.setVisibility(View.GONE);
				filtercheck = true;
				customdialogstyle();

			}
		});

		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The prepared track, if any, starts together with the preview, and the play
				// button is swapped for stop.
				if (mediaplayer != null)
					mediaplayer.start();
				play.setVisibility(View.GONE);
				stop.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Shows frames from the highest index downward, restarting the animation each
				// time. With length 3, k goes 2 then 1, showing photo[2] and then photo[1]; the
				// next repeat, at k = 0, clears the animation.
				if (k >= 1) {
					imageori.setImageBitmap(photo[k]);
					imageslayout.startAnimation(animation);
					selected = k;
					k--;
				} 

				else {
					imageslayout.clearAnimation();
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the preview ends, a playing player is rebuilt so the track restarts on the
				// next preview.
				play.setVisibility(View.VISIBLE);
				stop.setVisibility(View.GONE);
				
				if (mediaplayer != null) {
					if (mediaplayer.isPlaying()) {
						mediaplayer.stop();
						mediaplayer.release();
						mediaplayer = new MediaPlayer();
						try {
							mediaplayer.setDataSource(musicPath);
							mediaplayer.prepare();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		});
		// Looks up the eleven filter buttons; index 0 is the unfiltered option and is highlighted
		// at the end of onCreate.
		layoutfilter[0] = (RelativeLayout) findViewById(R.id.layoutfilter0);
		layoutfilter[1] = (RelativeLayout) findViewById(R.id.layoutfilter1);
		layoutfilter[2] = (RelativeLayout) findViewById(R.id.layoutfilter2);
		layoutfilter[3] = (RelativeLayout) findViewById(R.id.layoutfilter3);
		layoutfilter[4] = (RelativeLayout) findViewById(R.id.layoutfilter4);
		layoutfilter[5] = (RelativeLayout) findViewById(R.id.layoutfilter5);
		layoutfilter[6] = (RelativeLayout) findViewById(R.id.layoutfilter6);
		layoutfilter[7] = (RelativeLayout) findViewById(R.id.layoutfilter7);
		layoutfilter[8] = (RelativeLayout) findViewById(R.id.layoutfilter8);
		layoutfilter[9] = (RelativeLayout) findViewById(R.id.layoutfilter9);
		layoutfilter[10] = (RelativeLayout) findViewById(R.id.layoutfilter10);

		layoutfilter[0].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removecolor();
				layoutfilter[0].setBackgroundColor((getResources()
						.getColor(R.color.st1)));
				// Restores the selected frame to its unfiltered version, keeping any rotation.
				photo[selected] = photonew[selected];
				imageori.setImageBitmap(photo[selected]);

			}
		});
		layoutfilter[1].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removecolor();
				layoutfilter[1].setBackgroundColor((getResources()
						.getColor(R.color.st1)));
				// Each of buttons 1 to 10 clears the highlights, marks itself and runs Background
				// with mFilter set one below its own index.
				mFilter = 0;
				 new Background().execute();
				
			}
		});
		layoutfilter[2].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removecolor();
				layoutfilter[2].setBackgroundColor((getResources()
						.getColor(R.color.st1)));
				mFilter = 1;
				 new Background().execute();
				
			}
		});
		layoutfilter[3].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removecolor();
				layoutfilter[3].setBackgroundColor((getResources()
						.getColor(R.color.st1)));
				mFilter = 2;
				 new Background().execute();
				
			}
		});
		layoutfilter[4].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removecolor();
				layoutfilter[4].setBackgroundColor((getResources()
						.getColor(R.color.st1)));
				mFilter = 3;
				 new Background().execute();
				
			}
		});
		layoutfilter[5].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removecolor();
				layoutfilter[5].setBackgroundColor((getResources()
						.getColor(R.color.st1)));
				mFilter = 4;
				 new Background().execute();
				
			}
		});
		layoutfilter[6].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removecolor();
				layoutfilter[6].setBackgroundColor((getResources()
						.getColor(R.color.st1)));
				mFilter = 5;
				 new Background().execute();
				
			}
		});
		layoutfilter[7].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removecolor();
				layoutfilter[7].setBackgroundColor((getResources()
						.getColor(R.color.st1)));
				mFilter = 6;
				 new Background().execute();
				
			}
		});
		layoutfilter[8].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removecolor();
				layoutfilter[8].setBackgroundColor((getResources()
						.getColor(R.color.st1)));
				mFilter = 7;
				 new Background().execute();
				
			}
		});
		layoutfilter[9].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removecolor();
				layoutfilter[9].setBackgroundColor((getResources()
						.getColor(R.color.st1)));
				mFilter = 8;
				 new Background().execute();
				
			}
		});
		layoutfilter[10].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removecolor();
				layoutfilter[10].setBackgroundColor((getResources()
						.getColor(R.color.st1)));
				mFilter = 9;
				 new Background().execute();
				
			}
		});
			// Starts with the unfiltered option highlighted.
			layoutfilter[0].setBackgroundColor((getResources()
					.getColor(R.color.st1)));
	}
	boolean filtercheck=true;
	

	private void filtercheck1() {
	}

	/**
	 * Clears the highlight on all eleven filter buttons, so only the one marked next stays
	 * coloured.
	 */
	public void removecolor()
	{
		layoutfilter[0].setBackgroundColor((getResources()
				.getColor(R.color.transparent)));
		layoutfilter[1].setBackgroundColor((getResources()
				.getColor(R.color.transparent)));
		layoutfilter[2].setBackgroundColor((getResources()
				.getColor(R.color.transparent)));
		layoutfilter[3].setBackgroundColor((getResources()
				.getColor(R.color.transparent)));
		layoutfilter[4].setBackgroundColor((getResources()
				.getColor(R.color.transparent)));
		layoutfilter[5].setBackgroundColor((getResources()
				.getColor(R.color.transparent)));
		layoutfilter[6].setBackgroundColor((getResources()
				.getColor(R.color.transparent)));
		layoutfilter[7].setBackgroundColor((getResources()
				.getColor(R.color.transparent)));
		layoutfilter[8].setBackgroundColor((getResources()
				.getColor(R.color.transparent)));
		layoutfilter[9].setBackgroundColor((getResources()
				.getColor(R.color.transparent)));
		layoutfilter[10].setBackgroundColor((getResources()
				.getColor(R.color.transparent)));
		
	}	
	@Override
	protected void onResume() {
		super.onResume();
		// check 0 only refreshes the main view and the thumbnail for the selected frame.
		if (check == 0) {
			imageori.setImageBitmap(photo[selected]);
			image[selected].setImageBitmap(photoicon[selected]);

		} else if (check == 1) {
			check = 0;
			if (file == null) {

				imageori.setImageBitmap(photo[selected]);
				image[selected].setImageBitmap(photoicon[selected]);

			}

			 else {

				// Loads the edited image into both arrays, which drops any filter and earlier
				// rotation for that frame. It then rebuilds a 150x150 thumbnail and deletes the
				// file so it is not loaded again.
				Bitmap bitmap = BitmapFactory.decodeFile(file);
				photonew[selected] = photo[selected] = bitmap;
				photoicon[selected] = Bitmap.createScaledBitmap(photo[selected], 150, 150,
						true);
				imageori.setImageBitmap(photo[selected]);
				image[selected].setImageBitmap(photoicon[selected]);
				File f = new File(file);
				if (f.exists())
					f.delete();
			}
		}

		// A playing track is stopped and its player rebuilt on resume; both branches of the
		// hasEnded test do the same thing.
		if (mediaplayer != null) {

			if (anim.hasEnded()==true) {
				if (mediaplayer != null) {
					if (mediaplayer.isPlaying()) {
						mediaplayer.stop();
						mediaplayer.release();
						mediaplayer = new MediaPlayer();
						try {
							mediaplayer.setDataSource(musicPath);
							mediaplayer.prepare();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			else {
				if (mediaplayer != null) {
					if (mediaplayer.isPlaying()) {
						mediaplayer.stop();
						mediaplayer.release();
						mediaplayer = new MediaPlayer();
						try {
							mediaplayer.setDataSource(musicPath);
							mediaplayer.prepare();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		
	}

	@Override
	public void onClick(View v) {
		// selected is the index of the photo that rotation, filters and onResume all act on.
		for (int i = 0; i <= length - 1; i++) {
			if (v.getId() == i) {
				selected = i;
				imageori.setImageBitmap(photo[i]);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful result changes the track; for request 200 the old player is released
		// before the new one is prepared from musicPath.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				// The chosen track path is read from the static selectedMusic, not from the result Intent.
				musicPath = selectedMusic;
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.music);
				music1.setImageBitmap(bitmap);
				if (mediaplayer != null)
					mediaplayer.release();
				mediaplayer = new MediaPlayer();
				try {
					mediaplayer.setDataSource(musicPath);
					mediaplayer.prepare();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPause() {
		// Pausing keeps the player's position; onResume later rebuilds the player only if it is
		// still playing.
		if (mediaplayer != null) {
			if (mediaplayer.isPlaying()) {
				mediaplayer.pause();
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops and releases the player so its native resources are freed; it must not be used
		// after this.
		super.onDestroy();
		if (mediaplayer != null) {
			if (mediaplayer.isPlaying()) {
				mediaplayer.stop();
			}
			mediaplayer.release();
		}
	}

	@Override
	public void onBackPressed() {

		if (mediaplayer != null) {
			if (mediaplayer.isPlaying()) {
				mediaplayer.stop();
			}
		}
		MainActivity.editorLeft = 1;
		finish();
	}

	/**
	 * Walks directories recursively and deletes only files whose full path ends in "FIR"; the
	 * directories themselves are kept.
	 */
	public void delete(File f) throws IOException {
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				delete(c);
			}
		} else if (f.getAbsolutePath().endsWith("FIR")) {
			if (!f.delete()) {
				new FileNotFoundException("Failed to delete file: " + f);
			}
		}

	}

	/**
	 * Second export stage, run only when music is chosen. It muxes the track into the silent
	 * video, removes the temporary video and opens VideoPlayer on the final file with "value" 1,
	 * reusing the progressBar created in startmake.
	 */
	class MyAsyncTask extends AsyncTask<String, String, Void> {

		String result = "";
		InputStream inputStream = null;

		@Override
		protected void onPreExecute() {

			progressBar.setMessage(getResources().getString(R.string.loading2));
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				saveandconvert();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {

			// f is the silent intermediate video in ClipMixtest; only fnew is kept.
			if (f.exists()) {
				f.delete();
			}
			if(progressBar.isShowing())
			{
				progressBar.dismiss();
			}
			Intent intent = new Intent(NextActivity.this,VideoPlayer.class);
			intent.putExtra("filenew", fnew.toString());
			intent.putExtra("value", 1);
			startActivity(intent);

		}
	}
	
	/**
	 * Encodes newDir/image0.jpg onward into an MP4 with ffmpeg through vknew. When music will be
	 * added it writes to f, the temporary file in ClipMixtest; otherwise it writes straight to
	 * fnew in ClipMix.
	 */
	public void compress() {
		

		String folderurl = Environment.getExternalStorageDirectory().toString();

		filevideo = new File(folderurl + "/ClipMix");

		if (!filevideo.exists()) {
			filevideo.mkdirs();
		}

		filevideo1 = new File(folderurl + "/ClipMixtest");

		if (!filevideo1.exists()) {
			filevideo1.mkdirs();
		}
		// Both names use the current time in milliseconds; they may differ by a tick, but they
		// live in different folders.
		String videoname = "out" + System.currentTimeMillis() + ".mp4";
		String videoname1 = "out" + System.currentTimeMillis() + ".mp4";
		String commandStr;

		f = new File(filevideo1, videoname);
		fnew = new File(filevideo, videoname1);

		try {

			// ffmpeg runs with the app's private files directory as its work folder.
			String workFolder = getApplicationContext().getFilesDir()
					.getAbsolutePath();

			// without music the frames go straight to the final file, otherwise to a temporary one
			if (musicPath == null) {
				// A time value outside 0 to 4 matches no branch, so no video is written.
				if (time == 0) {
					// -r before -i sets the input frame rate, so each image lasts 1 / rate
					// seconds. Rate 2 gives 0.5 s per frame, matching the 500 ms preview; -y
					// overwrites an existing output.
					commandStr = "ffmpeg -y -r 2 -i " + newDir.toString()
							+ "/image%d.jpg -preset ultrafast "
							+ fnew.toString();

					vknew.run(GeneralUtils.utilConvertToComplex(commandStr),
							workFolder, NextActivity.this);
				}

				else if (time == 1) {
					commandStr = "ffmpeg -y -r 1 -i " + newDir.toString()
							+ "/image%d.jpg -preset ultrafast "
							+ fnew.toString();

					vknew.run(GeneralUtils.utilConvertToComplex(commandStr),
							workFolder, NextActivity.this);
				}

				else if (time == 2) {
					// Rate 1/2 gives 2 s per frame; for example, 5 frames make a 10 s video.
					commandStr = "ffmpeg -y -r 1/2 -i " + newDir.toString()
							+ "/image%d.jpg -preset ultrafast "
							+ fnew.toString();

					vknew.run(GeneralUtils.utilConvertToComplex(commandStr),
							workFolder, NextActivity.this);
				}

				else if (time == 3) {
					commandStr = "ffmpeg -y -r 1/3 -i " + newDir.toString()
							+ "/image%d.jpg -preset ultrafast "
							+ fnew.toString();

					vknew.run(GeneralUtils.utilConvertToComplex(commandStr),
							workFolder, NextActivity.this);
				}

				else if (time == 4) {
					commandStr = "ffmpeg -y -r 1/4 -i " + newDir.toString()
							+ "/image%d.jpg -preset ultrafast "
							+ fnew.toString();

					vknew.run(GeneralUtils.utilConvertToComplex(commandStr),
							workFolder, NextActivity.this);
				}

				
			} else {

				// Same rates as above, but the output is the temporary file f, which
				// saveandconvert later muxes with the track.
				if (time == 0) {
					commandStr = "ffmpeg -y -r 2 -i " + newDir.toString()
							+ "/image%d.jpg -preset ultrafast "
							+ f.toString();

					vknew.run(GeneralUtils.utilConvertToComplex(commandStr),
							workFolder, NextActivity.this);
				}

				else if (time == 1) {
					commandStr = "ffmpeg -y -r 1 -i " + newDir.toString()
							+ "/image%d.jpg -preset ultrafast "
							+ f.toString();

					vknew.run(GeneralUtils.utilConvertToComplex(commandStr),
							workFolder, NextActivity.this);
				}

				else if (time == 2) {
					commandStr = "ffmpeg -y -r 1/2 -i " + newDir.toString()
							+ "/image%d.jpg -preset ultrafast "
							+ f.toString();

					vknew.run(GeneralUtils.utilConvertToComplex(commandStr),
							workFolder, NextActivity.this);
				}

				else if (time == 3) {
					commandStr = "ffmpeg -y -r 1/3 -i " + newDir.toString()
							+ "/image%d.jpg -preset ultrafast "
							+ f.toString();

					vknew.run(GeneralUtils.utilConvertToComplex(commandStr),
							workFolder, NextActivity.this);
				}

				else if (time == 4) {
					commandStr = "ffmpeg -y -r 1/4 -i " + newDir.toString()
							+ "/image%d.jpg -preset ultrafast "
							+ f.toString();

					vknew.run(GeneralUtils.utilConvertToComplex(commandStr),
							workFolder, NextActivity.this);
				}

			}

			
		} catch (Throwable e) {
			
			// Any failure, including one from the native runner, is only logged, and the task's
			// onPostExecute still runs.
			e.printStackTrace();
		}

	}

	/**
	 * First export stage, started by startmake. It runs compress off the UI thread, then either
	 * finishes the export or chains MyAsyncTask to add music.
	 */
	class MyAsyncTask1 extends AsyncTask<String, String, Void> {

		String result = "";
		InputStream inputStream = null;

		@Override
		protected void onPreExecute() {
			progressBar.setMessage(getResources().getString(R.string.loading1));
			progressBar.setCancelable(false);

		}

		@Override
		protected Void doInBackground(String... params) {

			compress();

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {

			// Without music, the dialog is dismissed, the frames folder is emptied and removed,
			// and VideoPlayer is opened on fnew. f was not written in this branch.
			if (musicPath == null) {
				progressBar.dismiss();
				if (f.exists()) {
					f.delete();
				}
				if (newDir.isDirectory()) {
		            String[] children = newDir.list();
		            for (int i = 0; i < children.length; i++) {
		                new File(newDir, children[i]).delete();
		            }
		        }
				newDir.delete();
				Intent intent = new Intent(NextActivity.this,VideoPlayer.class);
				intent.putExtra("filenew", fnew.toString());
				intent.putExtra("value", 1);
				startActivity(intent);

			} else {

				// With music, the progress dialog stays up: MyAsyncTask dismisses it, and
				// saveandconvert cleans up the frames folder.
				new MyAsyncTask().execute("bc");

			}

		}
	}

	/**
	 * Compares the track length with the silent video's length, both in milliseconds, then runs
	 * ffmpeg through vk1 to copy the video stream and encode the track as AAC into fnew. A 6000 ms
	 * video with a 180000 ms track takes the -shortest branch and ends at about 6 s; with a 4000
	 * ms track, the first branch keeps the whole video and the audio stops after 4 s.
	 */
	protected void saveandconvert() throws IOException {
		// The track is prepared only to read its duration and is released right away.
		MediaPlayer mp = MediaPlayer.create(this, Uri.parse(musicPath));
		int duration2 = mp.getDuration();
		mp.release();
		int duration1 = lengthofvideo(f.toString());

		
		try {

			String workFolder1 = getApplicationContext().getFilesDir().getAbsolutePath();
			String[] complexCommand = null;
			if (duration1 >= duration2) {

				// "-strict experimental" permits encoders that ffmpeg marks as experimental.
				complexCommand = new String[] { "ffmpeg", "-i",
						f.toString(), "-i",
						 musicPath, "-c:v", "copy",
						"-c:a", "aac", "-strict", "experimental",
						fnew.toString() };
				vk1.run(complexCommand, workFolder1, getApplicationContext());
			} else 
			{
				// music is longer than the video: cut it at the end of the video
				complexCommand = new String[] { "ffmpeg", "-y", "-i",
						f.toString(), "-i",
						 musicPath, "-c:v", "copy",
						"-c:a", "aac", "-strict", "experimental", "-shortest",
						fnew.toString() };
				vk1.run(complexCommand, workFolder1, getApplicationContext());

			}
			// The JPEG frames are deleted after muxing, then the folder itself; File.delete fails
			// on a folder that still holds files, so the folder must be emptied first.
			if (newDir.isDirectory()) {
	            String[] children = newDir.list();
	            for (int i = 0; i < children.length; i++) {
	                new File(newDir, children[i]).delete();
	            }
	        }

			newDir.delete();

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public int lengthofvideo(String path) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path);
		String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		retriever.release();
		long timeInmillisec = Long.parseLong( time );
		return (int) timeInmillisec;
	}

	@SuppressLint("InlinedApi")
	public void customdialogstyle() {

		dialogstyle = new Dialog(this);

		dialogstyle.setContentView(R.layout.styledialog);

		dialogstyle.setTitle("Select time for each frame");

		dialogstyle.setCancelable(true);

		RelativeLayout style1 = (RelativeLayout) dialogstyle.findViewById(R.id.style1);
		RelativeLayout style2 = (RelativeLayout) dialogstyle.findViewById(R.id.style2);
		RelativeLayout style3 = (RelativeLayout) dialogstyle.findViewById(R.id.style3);
		RelativeLayout style4 = (RelativeLayout) dialogstyle.findViewById(R.id.style4);
		RelativeLayout style5 = (RelativeLayout) dialogstyle.findViewById(R.id.style5);

		final ImageView style1icon = (ImageView) dialogstyle.findViewById(R.id.style1icon);
		final ImageView style2icon = (ImageView) dialogstyle.findViewById(R.id.style2icon);
		final ImageView style3icon = (ImageView) dialogstyle.findViewById(R.id.style3icon);
		final ImageView style4icon = (ImageView) dialogstyle.findViewById(R.id.style4icon);
		final ImageView style5icon = (ImageView) dialogstyle.findViewById(R.id.style5icon);

		// Rereads the stored value so the mark reflects what was last saved.
		time = pref.getInt("textstyle", 0);

		if (time == 0) {
			style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
		}

		else if (time == 1) {
			style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
		}

		else if (time == 2) {
			style3icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
		}

		else if (time == 3) {
			style4icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
		}

		else if (time == 4) {
			style5icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
		}

		style1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				removeicon(style1icon, style2icon, style3icon,
						style4icon, style5icon);
				style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
				// Option 1 stores 0 (500 ms in preview, 2 frames per second in the video); options
				// 2 to 5 store 1 to 4, with 1000 to 4000 ms.
				editor.putInt("textstyle", 0);
				editor.apply();
				time = 0;
				anim.setDuration(500);
				dialogstyle.dismiss();
				// The field is cleared after dismissal, and the next call builds a fresh dialog.
				dialogstyle = null;

				
			}
		});

		style2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				removeicon(style1icon, style2icon, style3icon,
						style4icon, style5icon);
				style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
				editor.putInt("textstyle", 1);
				editor.apply();
				time = 1;
				anim.setDuration(1000);
				dialogstyle.dismiss();
				dialogstyle = null;

				
			}
		});

		style3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				removeicon(style1icon, style2icon, style3icon,
						style4icon, style5icon);
				style3icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
				editor.putInt("textstyle", 2);
				editor.apply();
				time = 2;
				anim.setDuration(2000);
				dialogstyle.dismiss();
				dialogstyle = null;

				
			}
		});

		style4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				removeicon(style1icon, style2icon, style3icon,
						style4icon, style5icon);
				style4icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
				editor.putInt("textstyle", 3);
				editor.apply();
				time = 3;
				anim.setDuration(3000);
				dialogstyle.dismiss();
				dialogstyle = null;

				
			}
		});

		style5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				removeicon(style1icon, style2icon, style3icon,
						style4icon, style5icon);
				style5icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
				editor.putInt("textstyle", 4);
				editor.apply();
				time = 4;
				anim.setDuration(4000);
				dialogstyle.dismiss();
				dialogstyle = null;

				
			}
		});

		dialogstyle.show();
	}

	/**
	 * Marks all five options off, so the caller can then mark exactly one on.
	 */
	public void removeicon(ImageView image1, ImageView image2,
			ImageView image3, ImageView image4, ImageView image5){
		
		image1.setImageDrawable(getResources().getDrawable(R.drawable.off));
		image2.setImageDrawable(getResources().getDrawable(R.drawable.off));
		image3.setImageDrawable(getResources().getDrawable(R.drawable.off));
		image4.setImageDrawable(getResources().getDrawable(R.drawable.off));
		image5.setImageDrawable(getResources().getDrawable(R.drawable.off));
	}
	
	/**
	 * Runs on the UI thread from the size dialog. It writes every photo as newDir/image<i>.jpg at
	 * JPEG quality 90, numbered from 0 so ffmpeg's image%d.jpg pattern reads them in order, then
	 * starts MyAsyncTask1.
	 */
	private void startmake()
	{
		
		String folderurl = Environment.getExternalStorageDirectory().toString();

		newDir = new File(folderurl + "/ClipMix_test");
		if (!newDir.exists()) {
			// mkdir creates only the last folder level, directly under external storage.
			newDir.mkdir();
		}
		// Both export tasks update and dismiss this dialog, so it must exist before MyAsyncTask1
		// runs.
		progressBar = new ProgressDialog(NextActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressBar.setMessage(getResources().getString(R.string.loading));
		progressBar.show();
		progressBar.setCancelable(false);
		for (int i = 0; i <= length - 1; i++) {

			String fotoname = "image" + i + ".jpg";
			File file1 = new File(newDir, fotoname);
			
			imageori.setImageBitmap(photo[i]);
			
			Bitmap photo1;
			// The Instagram option stretches every frame to 1080x1080 without keeping its aspect
			// ratio, so a 1920x1080 photo is squeezed horizontally; otherwise the frame keeps its
			// size.
			if(instacheck)
				photo1 = Bitmap.createScaledBitmap(photo[i], 1080, 1080, false);
			else
				photo1 = Bitmap.createScaledBitmap(photo[i], photo[i].getWidth(), photo[i].getHeight(), false);
			
			// A frame that fails to write is skipped without notice, and the export goes on.
			try {
				FileOutputStream out = new FileOutputStream(file1);
				photo1.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
			} catch (Exception e) {
			}
		}
		new MyAsyncTask1().execute("abc");
	}
	
	/**
	 * Deletes the entries directly inside the named folder under external storage; non-empty
	 * subfolders and the folder itself are left.
	 */
	private void deletefiles(String directoryname) {
		File dir  = new File(Environment.getExternalStorageDirectory() + "/" + directoryname);
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				new File(dir, children[i]).delete();
			}
		}
	}

	/**
	 * Applies the 3D colour lookup mLut3D[mFilter] to the unfiltered frame photonew[index] with
	 * RenderScript's ScriptIntrinsic3DLUT in the background, then stores the result in
	 * photo[index]. Because it always starts from photonew, choosing another filter replaces the
	 * previous one.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	class Background extends AsyncTask<Void, Void, Void>
    {
        // The photo the filter was chosen for, kept in case another thumbnail is tapped meanwhile.
        final int index = selected;

        @Override
        protected Void doInBackground(Void... v)
        {
			if (mScriptlut == null) 
            {
                mScriptlut = ScriptIntrinsic3DLUT.create(mRs,Element.U8_4(mRs));
            }

            mBitmap = photonew[index];

            // A new output bitmap with the source's size and config is made on each run, so
            // earlier results held in photo stay intact.
            mOutputBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(),mBitmap.getConfig());

            mAllocIn = Allocation.createFromBitmap(mRs, mBitmap);
            mAllocOut = Allocation.createFromBitmap(mRs, mOutputBitmap);

            // The LUT image is read as a row of tiles, and w / h is used as the side for all three
            // axes; for example, a 256x16 image gives 16.
            mLutBitmap = BitmapFactory.decodeResource(getResources(),mLut3D[mFilter]);

            int w = mLutBitmap.getWidth();
            int h = mLutBitmap.getHeight();
            int redDim = w / h;
            int greenDim = redDim;
            int blueDim = redDim;

            int[] pixelsIntArray = new int[w * h];
            int[] lutRGBA = new int[w * h];

            mLutBitmap.getPixels(pixelsIntArray, 0, w, 0, 0, w, h);
            // rearrange the LUT image into a cube of red x green x blue entries
            int i = 0;
            for (int r = 0; r < redDim; r++)
            {
                for (int g = 0; g < greenDim; g++)
                {
                    // Pixel (x, y) sits at x + y * w, so p + b * h reads column r + b * h of row
                    // g: blue picks a tile h pixels wide, red the column within it, green the row.
                    // For w 256, h 16, r 1, g 2, b 3 this gives 1 + 512 + 48 = 561, which is row
                    // 2, column 49; lutRGBA fills with blue varying fastest, then green, then red.
                    int p = r + g * w;
                    for (int b = 0; b < blueDim; b++)
                    {
                        lutRGBA[i++] = pixelsIntArray[p + b * h];
                    }
                }
            }

            Type.Builder tb = new Type.Builder(mRs, Element.U8_4(mRs));
            // For a strip of h tiles each h by h, w * h equals redDim cubed; for example, 256 * 16
            // = 4096 = 16^3, so the flat array fills the cube exactly.
            tb.setX(redDim).setY(greenDim).setZ(blueDim);
            Type t = tb.create();

            mAllocCube = Allocation.createTyped(mRs, t);
            mAllocCube.copyFromUnchecked(lutRGBA);

            // The script maps every input pixel through the cube into mAllocOut, which is then
            // copied back into mOutputBitmap.
            mScriptlut.setLUT(mAllocCube);

            mScriptlut.forEach(mAllocIn, mAllocOut);

            mAllocOut.copyTo(mOutputBitmap);

			return null;

        }

        @Override
        protected void onPostExecute(Void result) 
        {
        	// Runs on the UI thread: the filtered bitmap replaces only photo[index], and the main
        	// view shows whichever frame is selected now.
        	photo[index] =mOutputBitmap;
    		imageori.setImageBitmap(photo[selected]); 
        }

    }

	
    
}
