/*
 * Shows each entry of the ClipMix folder on external storage as a grid of video thumbnails with
 * names. Tapping a tile opens the player, and a long press offers to delete the file. onCreate
 * lists the folder once into two parallel lists: bare names in fileName and full paths in
 * subfolder. The adapter, the click handler and the delete dialog all read these lists by the same
 * grid position. Deleting removes the file and both list entries at that position, then redraws
 * the grid.
 */
package com.Evralix.ClipMix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class FolderActivity extends Activity {

	/**
	 * Assigned by the ImageAdapter constructor, not in onCreate.
	 */
	Context mContext;
	GridView gridView;
	String[] filecheck;
	SharedPreferences preferences;
	/**
	 * Bare file names; index i must match index i of subfolder, because grid positions index both
	 * lists.
	 */
	ArrayList<String> fileName = new ArrayList<String>();
	ArrayList<String> subfolder = new ArrayList<String>();
	SharedPreferences.Editor editor;

	Bitmap crop_bitmap;
	String file_name;
	String ptr;
	MediaPlayer md;
	ImageView back;
	ImageAdapter adapter;
	String name = null;
	String root;
	File[] mediaFiles;

	File[] subFiles;
	File imageDir;
	File imageDir1;

	@SuppressLint("ShowToast")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_actibity);

		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				// All emulators
				.addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE").build();
		adView.loadAd(adRequest);

		back = (ImageView) findViewById(R.id.back);
		gridView = (GridView) findViewById(R.id.gridView1);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Every file path in this class is this root plus /ClipMix/ plus a name, so moving the
		// folder means changing each of those concatenations.
		root = Environment.getExternalStorageDirectory().toString();
		imageDir = new File(root + "/ClipMix");

		if (imageDir.length() == 0) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.firstly_create), 1000).show();
		}

		// listFiles returns null when the folder does not exist or cannot be read; the length
		// check below then throws, and the catch leaves both lists empty, so the grid shows
		// nothing.
		mediaFiles = imageDir.listFiles();

		try {

			if (mediaFiles.length > 0) {

				for (File file : mediaFiles) {
					fileName.add(readFileName(file));
				}

				filecheck = imageDir.list();

				// Fills subfolder with full paths in the same order as the names above, so the two
				// lists stay aligned by index.
				for (int i = 0; i <= mediaFiles.length - 1; i++) {
					subFiles = imageDir.listFiles();
					subfolder.add(subFiles[i].toString());
				}

			} else {
				Toast.makeText(getBaseContext(), getResources().getString(R.string.firstly_create), Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The adapter keeps this same list object, so removals from subfolder appear after
		// notifyDataSetChanged.
		adapter = new ImageAdapter(this, subfolder);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// The position comes from the grid and indexes fileName; for example, tapping the
				// third tile opens root/ClipMix/ followed by the third name.
				String videoName = fileName.get(position);
				String file_dir = root + "/ClipMix/" + videoName;
				Intent intent = new Intent(FolderActivity.this,
						VideoPlayer.class);
				intent.putExtra("filenew", file_dir);
				// Value 2 tells VideoPlayer the file is already saved, so it hides Done and never
				// deletes the file on exit.
				intent.putExtra("value", 2);
				startActivity(intent);

			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				Show_Alert_box(
						view.getContext(),
						getResources().getString(R.string.deleted),
						position);
				// Returning true consumes the long press, so the item click does not fire as well.
				return true;
			}

		});
	}

	/**
	 * Binds each grid position to a row with the file name and a small thumbnail. getCount follows
	 * the path list while getView reads names from fileName, which relies on both lists having
	 * equal length.
	 */
	public class ImageAdapter extends BaseAdapter {

		BitmapFactory.Options options;
		Bitmap bitmap;
		ArrayList<String> videoPaths;
		LayoutInflater inflater;

		public ImageAdapter(FolderActivity activity,
				ArrayList<String> paths) {

			videoPaths = paths;
			mContext = activity;

			options = new BitmapFactory.Options();
			options.inSampleSize = 5;

		}

		@Override
		public int getCount() {
			return videoPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is not reused, so each call inflates a new row and decodes a new
			// thumbnail.
			View row = getLayoutInflater().inflate(R.layout.item, parent, false);

			ImageView imageView = (ImageView) row.findViewById(R.id.slide);
			TextView textview = (TextView) row.findViewById(R.id.textslide);

			String videoName = fileName.get(position);

			textview.setText(videoName);

			// createVideoThumbnail returns null for a file it cannot decode, which leaves the
			// image empty while the name still shows.
			bitmap = ThumbnailUtils.createVideoThumbnail(root + "/ClipMix/" + videoName,
					MediaStore.Images.Thumbnails.MICRO_KIND);
			imageView.setImageBitmap(bitmap);

			return row;
		}

	}

	public String readFileName(File file) {

		return file.getName();
	}

	@SuppressLint("NewApi")
	@TargetApi(10)
	public static Bitmap getVideoFrame(String videoPath) {
		return ThumbnailUtils.createVideoThumbnail(videoPath,
				MediaStore.Images.Thumbnails.MINI_KIND);

	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();

	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	public void Show_Alert_box(Context context, String message, final int pos) {

		final AlertDialog alertDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// Any exception while deleting is swallowed, and the grid refresh after
						// the try still runs.
						try {
							String videoName = fileName.get(pos);
							String file_dir = (root + "/ClipMix/" + videoName);
							File videoFile = new File(file_dir);
							// Entries are removed only when the file existed and was deleted.
							// Otherwise the lists are unchanged, and the grid is refreshed either way.
							if (videoFile.exists()) {

								if (videoFile.delete()) {
									fileName.remove(pos);
									subfolder.remove(pos);
								}

							} else {
								Toast.makeText(getApplicationContext(),
										"not exist", Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
						}
						adapter.notifyDataSetChanged();
						gridView.invalidateViews();

					}
				});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						alertDialog.dismiss();

					}
				});

		alertDialog.setMessage(message);
		alertDialog.show();
	}

	/**
	 * Removes a directory tree depth first, deleting files and subdirectories before their parent,
	 * since File.delete fails on a non-empty directory; failed deletions are ignored, so parts of
	 * the tree may remain.
	 */
	static public void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		if (files != null) { // null when folder is not a readable directory
			for (File f : files) {
				if (f.isDirectory()) {
					FolderActivity.deleteFolder(f);
				} else {
					f.delete();
				}
			}
		}
		folder.delete();
	}

}
