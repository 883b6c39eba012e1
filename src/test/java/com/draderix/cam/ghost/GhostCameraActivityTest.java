/*
 * Starts the start screen through the launcher intent and checks its buttons, its launch counter
 * in shared preferences, the link button, and the photo-album pick that leads to the ghost screen.
 */
package com.draderix.cam.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import java.awt.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GhostCameraActivityTest {

	/**
	 * Resolving the MAIN/LAUNCHER intent through the package manager requires the manifest to mark
	 * an activity of this package as the launcher entry.
	 */
	static GhostCameraActivity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.draderix.cam.ghost");
		return Phone.open(launcher);
	}

	/** The README's start command runs this one. */
	@Test
	public void startScreenShowsItsButtonsAndCountsLaunches() throws Exception {
		GhostCameraActivity activity = launch();
		for (int id : new int[] { R.id.takePhotoBtn, R.id.photoAlbumBtn, R.id.moreAppsBtn, R.id.adView }) {
			assertTrue(activity.findViewById(id).isShown());
		}
		// A second launch creates a new activity over the same preferences, so the counter read
		// through the first activity must be 2.
		launch();
		assertEquals(2, activity.getSharedPreferences("GHOST_CAMERA_TANI", Context.MODE_PRIVATE)
				.getInt("RUN_TIMES", 0));
		System.out.println("Started " + activity.getLocalClassName() + " from the launcher: its screen is up");
	}

	@Test
	public void moreAppsOpensTheMarketSearch() throws Exception {
		GhostCameraActivity activity = launch();
		activity.findViewById(R.id.moreAppsBtn).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://market.android.com/search?q=sample+studio&so=1&c=apps"), intent.getData());
	}

	@Test
	public void aPickedPhotoOpensTheGhostScreenAndACancelledPickDoesNothing() throws Exception {
		Phone.Media media = Phone.Media.register();
		Uri photo = media.add(Phone.file(Phone.jpeg(400, 300, Color.GRAY)).getPath());
		GhostCameraActivity activity = launch();
		ShadowActivity shadow = shadowOf(activity);

		activity.findViewById(R.id.photoAlbumBtn).performClick();
		// The pick goes out wrapped in a chooser; the GET_CONTENT intent itself is the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadow.getNextStartedActivity();
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// Results are fed back against the chooser intent, the one the start screen actually
		// started; a cancelled pick must start nothing.
		shadow.receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());

		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
		// The started intent is really opened, so the ghost screen loads the photo through the
		// test media provider.
		ApplyGhostActivity ghostScreen = Phone.open(shadow.getNextStartedActivity());
		assertEquals(photo, ghostScreen.imageData);
		assertEquals(View.VISIBLE, ghostScreen.image.getVisibility());
		assertTrue(ghostScreen.image.getDrawable() != null);
	}
}
