/*
 * Drives the ghost-placing screen with real photos served through the test media provider. It
 * checks the layout, transparency, touch gestures, the rotate buttons, the ghost picker, the error
 * toasts, and the save that leads to the share screen. Photos are one-colour JPEGs in temp files,
 * and the screen opens from the APPLY_GHOST intent with the row's Uri in PHOTO_URI. Native
 * graphics mode lets the saved image be decoded and its pixels read.
 */
package com.draderix.cam.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.GridView;
import java.awt.Color;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplyGhostActivityTest {

	static ApplyGhostActivity open(Uri photo) throws Exception {
		return Phone.open(new Intent("android.intent.action.APPLY_GHOST").putExtra("PHOTO_URI", photo));
	}

	/**
	 * Registers a fresh media provider on each call, so the photo always becomes row 1 of that
	 * provider.
	 */
	static ApplyGhostActivity openPhoto(int width, int height) throws Exception {
		Phone.Media media = Phone.Media.register();
		return open(media.add(Phone.file(Phone.jpeg(width, height, new Color(0x303030))).getPath()));
	}

	/**
	 * Builds one event from x,y pairs, so two pairs make a two-pointer event with ids 0 and 1. An
	 * odd trailing value is dropped by the integer division.
	 */
	static void touch(View view, int action, float... xy) {
		int count = xy.length / 2;
		PointerProperties[] properties = new PointerProperties[count];
		PointerCoords[] coords = new PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static float[] values(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		return values;
	}

	/** Presses OK and waits for the save thread to start the share screen. */
	static Intent save(ApplyGhostActivity activity) throws Exception {
		activity.okBtn.performClick();
		// Polls up to 200 times at 50 ms, about ten seconds, for the background save to finish the
		// activity. It then idles the main looper so that anything posted to it from the save
		// thread runs, and returns null if nothing was started.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theGhostFadesDragsPinchesAndRotatesOverThePhoto() throws Exception {
		ApplyGhostActivity activity = openPhoto(2000, 1500);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, activity.imageLayout.getLayoutParams().width);
		assertEquals(width * 3 / 4, activity.imageLayout.getLayoutParams().height);
		assertNotNull(activity.ghostImage.getDrawable());

		activity.transparency.setProgress(100);
		assertEquals(100, activity.ghostImage.getImageAlpha());

		View ghost = activity.ghostImage;
		// A drag from (10,10) to (40,50) must translate the ghost by (30,40).
		touch(ghost, MotionEvent.ACTION_DOWN, 10, 10);
		touch(ghost, MotionEvent.ACTION_MOVE, 40, 50);
		touch(ghost, MotionEvent.ACTION_UP, 40, 50);
		assertEquals(30, values(activity.matrix)[Matrix.MTRANS_X], 0.01);
		assertEquals(40, values(activity.matrix)[Matrix.MTRANS_Y], 0.01);

		touch(ghost, MotionEvent.ACTION_DOWN, 0, 0);
		// The second pointer's index goes into the action bits. Pointers 100 apart that spread to
		// 150 apart must scale the ghost by 150/100 = 1.5, equally on both axes.
		touch(ghost, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0);
		touch(ghost, MotionEvent.ACTION_MOVE, 0, 0, 150, 0);
		assertEquals(1.5, values(activity.matrix)[Matrix.MSCALE_X], 0.01);
		assertEquals(values(activity.matrix)[Matrix.MSCALE_X], values(activity.matrix)[Matrix.MSCALE_Y], 0.01);

		activity.rotateRightBtn.performClick();
		float[] turned = values(activity.matrix);
		// The angle is read as atan2 of the skew and scale terms, which cancels out the 1.5 scale.
		// One right press gives +5 degrees, and two left presses then give -5.
		assertEquals(5, Math.toDegrees(Math.atan2(turned[Matrix.MSKEW_Y], turned[Matrix.MSCALE_X])), 0.01);
		activity.rotateLeftBtn.performClick();
		activity.rotateLeftBtn.performClick();
		turned = values(activity.matrix);
		assertEquals(-5, Math.toDegrees(Math.atan2(turned[Matrix.MSKEW_Y], turned[Matrix.MSCALE_X])), 0.01);

		activity.cancelBtn.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aGhostPickedFromTheGridReplacesTheGhostWithAFreshMatrix() throws Exception {
		ApplyGhostActivity activity = openPhoto(400, 300);
		// Rotating first makes the matrix non-identity, so the identity check after the pick shows
		// that the pick reset it.
		activity.rotateRightBtn.performClick();

		activity.addGhostBtn.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select ghost!", shadowOf(dialog).getTitle());
		GridView grid = dialog.findViewById(R.id.ghostGridView);
		assertEquals(80, grid.getAdapter().getCount());

		// Position 4 is the fifth cell, so the ghost must now be g5; the id passed is the
		// adapter's, which is the drawable id.
		View item = grid.getAdapter().getView(4, null, grid);
		grid.performItemClick(item, 4, grid.getAdapter().getItemId(4));
		assertFalse(dialog.isShowing());
		assertTrue(activity.matrix.isIdentity());
		assertEquals(R.drawable.g5, shadowOf(activity.ghostImage.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aPhotoWithoutAPathOrASizeGivesAToastAndCloses() throws Exception {
		Phone.Media media = Phone.Media.register();
		// First a row with a null path, then a file whose bytes are not an image; both must end in
		// the same toast and close the screen.
		ApplyGhostActivity activity = open(media.add(null));
		assertEquals("Cannot process selected image!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		ShadowToast.reset();
		activity = open(media.add(Phone.file("not a photo".getBytes()).getPath()));
		assertEquals("Cannot process selected image!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void okSavesThePhotoWithTheGhostAndOpensTheShareScreen() throws Exception {
		ApplyGhostActivity activity = openPhoto(2000, 1500);
		activity.transparency.setProgress(200);
		Bitmap ghost = ((BitmapDrawable) activity.ghostImage.getDrawable()).getBitmap();
		int ghostColor = ghost.getPixel(ghost.getWidth() / 2, ghost.getHeight() / 2);
		// The 2000x1500 photo is expected to be saved at 1000x750, so a point on screen maps into
		// the saved image by 1000 over the on-screen photo width.
		float scale = 1000f / activity.image.getWidth();

		Intent share = save(activity);
		// The photo and the ghost still draw under the progress dialog.
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		activity.image.draw(canvas);
		activity.ghostImage.draw(canvas);
		assertEquals("android.intent.action.SHARE_IMAGE", share.getAction());
		String path = share.getStringExtra("IMAGE_DATA");
		assertTrue(path, path.matches(".*/Ghost Camera Photos/Ghost_\\d+\\.jpg"));

		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(1000, saved.getWidth());
		assertEquals(750, saved.getHeight());
		int shown = saved.getPixel((int) (ghost.getWidth() / 2 * scale), (int) (ghost.getHeight() / 2 * scale));
		int[] shifts = { 16, 8, 0 };
		for (int shift : shifts) {
			// At alpha 200 of 255, each channel blends the ghost at 200/255 and the 0x30 photo
			// channel at 55/255. For a ghost channel of 0xff this gives (51000 + 2640)/255, about
			// 210. The tolerance of 12 absorbs JPEG loss, and the corner pixel must stay the bare
			// photo colour.
			int expected = (((ghostColor >> shift) & 0xff) * 200 + 0x30 * 55) / 255;
			assertEquals(expected, (shown >> shift) & 0xff, 12);
			assertEquals(0x30, (saved.getPixel(990, 740) >> shift) & 0xff, 12);
		}
	}

	@Test
	public void aSaveThatFailsClosesTheProgressAndSaysSo() throws Exception {
		File photo = Phone.file(Phone.jpeg(400, 300, Color.GRAY));
		ApplyGhostActivity activity = open(Phone.Media.register().add(photo.getPath()));
		// Deleting the file after the screen has opened leaves the save with no photo at that
		// path.
		photo.delete();

		assertNull(save(activity));
		assertFalse(activity.progress.isShowing());
		assertEquals("Cannot save image!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
