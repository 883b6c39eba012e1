/*
 * Walks from the start screen to the camera screen and takes a shot with a camera shadow that
 * returns fixed JPEG bytes. It then follows the saved shot into the ghost screen, with media rows
 * going to a test provider registered for this test.
 */
package com.draderix.cam.ghost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TakePhotoActivityTest.ShotCamera.class)
public class TakePhotoActivityTest {

	/** Plays the phone's camera: a shot stops the preview and hands the JPEG callback real bytes. */
	@Implements(Camera.class)
	public static class ShotCamera extends ShadowCamera {
		/**
		 * Set by the test before shooting; it is static because Robolectric, not the test, makes
		 * each shadow instance.
		 */
		static byte[] shot;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// Stops the preview first, as a device does on a shot, then calls the JPEG callback at
			// once on the same thread, so the file is saved before performClick returns.
			stopPreview();
			jpeg.onPictureTaken(shot, null);
		}
	}

	@Test
	public void aShotIsSavedAndTheGhostButtonTakesItToTheGhostScreen() throws Exception {
		Phone.Media media = Phone.Media.register();
		ShotCamera.shot = Phone.jpeg(400, 300, Color.BLUE);
		GhostCameraActivity start = GhostCameraActivityTest.launch();
		start.findViewById(R.id.takePhotoBtn).performClick();
		TakePhotoActivity activity = Phone.open(shadowOf(start).getNextStartedActivity());

		activity.ghostPickBtn.performClick();
		// With no shot saved yet, photoUri is null, so the ghost button must start nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		SurfaceView preview = (SurfaceView) ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The activity only gets its holder from surfaceCreated, so each registered callback is
		// fired by hand to start the preview.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		ShotCamera camera = Shadow.extract(activity.camera);
		assertTrue(camera.isPreviewing());

		activity.shutterBtn.performClick();
		assertFalse(camera.isPreviewing());
		String path = media.paths.get(0);
		assertTrue(path, path.matches(".*/Ghost Camera Photos/Photo_\\d+\\.jpg"));
		// The saved file must hold exactly the bytes the camera handed over.
		assertArrayEquals(ShotCamera.shot, Files.readAllBytes(new File(path).toPath()));

		activity.shutterBtn.performClick();
		assertTrue(camera.isPreviewing());

		activity.ghostPickBtn.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The shot was the provider's first row, id 1, so this is the Uri its insert returned.
		assertEquals(Uri.parse("content://media/external/images/media/1"), intent.getParcelableExtra("PHOTO_URI"));
		assertTrue(activity.isFinishing());
		ApplyGhostActivity ghostScreen = Phone.open(intent);
		assertNotNull(ghostScreen.image.getDrawable());

		activity.onPause();
		assertTrue(camera.isReleased());
	}
}
