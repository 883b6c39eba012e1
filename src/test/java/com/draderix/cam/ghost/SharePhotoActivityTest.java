/*
 * Saves a ghost photo through the ghost screen, then opens the share screen with the very intent
 * that save produced. It checks that sharing, viewing and deleting all act on the saved file.
 */
package com.draderix.cam.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePhotoActivityTest {

	@Test
	public void theSavedPhotoIsSharedViewedAndDeleted() throws Exception {
		Intent saved = ApplyGhostActivityTest.save(ApplyGhostActivityTest.openPhoto(400, 300));
		SharePhotoActivity activity = Phone.open(saved);
		// The file Uri compared below is built from the same IMAGE_DATA path that the share screen
		// reads.
		File file = new File(saved.getStringExtra("IMAGE_DATA"));
		assertTrue(file.exists());

		activity.shareBtn.performClick();
		// Sharing goes through a chooser, so the send intent is read from the chooser's
		// EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

		activity.viewBtn.performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals("image/jpeg", view.getType());

		activity.deleteBtn.performClick();
		assertFalse(file.exists());
		assertTrue(activity.isFinishing());
	}
}
