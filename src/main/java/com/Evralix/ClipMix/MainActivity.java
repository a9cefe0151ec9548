package com.Evralix.ClipMix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The home screen: make a new video from photos, or see the saved ones.
 */
public class MainActivity extends Activity {

	// Set to 1 by NextActivity when the editor is left.
	static int editorLeft = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.makevideo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, AllFolder.class));
			}
		});
		findViewById(R.id.myvideos).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, FolderActivity.class));
			}
		});
	}
}
