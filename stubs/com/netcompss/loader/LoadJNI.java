// Stand-in for the ffmpeg library for Android, which no registry serves: run hands the command
// (its first word is "ffmpeg") to the machine's ffmpeg as a process, waits for it to end and logs
// what it printed.
package com.netcompss.loader;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class LoadJNI {

	public void run(String[] args, String workFolder, Context ctx) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(args).directory(new File(workFolder))
				.redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while ((line = reader.readLine()) != null) {
			Log.i("ffmpeg", line);
		}
		Log.i("ffmpeg", "exit code " + process.waitFor());
	}
}
