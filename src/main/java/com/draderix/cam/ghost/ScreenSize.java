package com.draderix.cam.ghost;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The display's size in pixels, recorded by the start screen.
 */
public class ScreenSize {
	static int width;
	static int height;

	public static void init(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		width = displayMetrics.widthPixels;
		height = displayMetrics.heightPixels;
	}
}
