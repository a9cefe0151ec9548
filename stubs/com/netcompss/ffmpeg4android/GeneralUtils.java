// Stand-in for the ffmpeg library for Android, which no registry serves: the part that turns a
// command line into the words that LoadJNI runs.
package com.netcompss.ffmpeg4android;

public class GeneralUtils {

	public static String[] utilConvertToComplex(String command) {
		return command.trim().split("\\s+");
	}
}
