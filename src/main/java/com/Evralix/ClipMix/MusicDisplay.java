/*
 * Builds a one-line list from the plain files in the shared Music directory, adding each file to
 * tracks and its name to the adapter in the same order, so a list position indexes both.
 */
package com.Evralix.ClipMix;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the audio files of the Music folder. A tap hands the track to NextActivity through its
 * static selectedMusic and returns RESULT_OK.
 */
public class MusicDisplay extends ListActivity {

	ArrayList<File> tracks = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<String> names = new ArrayList<String>();
		// listFiles gives null when the directory is missing or unreadable; the list then stays
		// empty and no row can be tapped.
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					tracks.add(file);
					names.add(file.getName());
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		NextActivity.selectedMusic = tracks.get(position).getAbsolutePath();
		setResult(RESULT_OK);
		finish();
	}
}
