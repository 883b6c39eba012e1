package com.draderix.cam.ghost;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** Plays what a phone has and Robolectric lacks: the package manager's launch, the media provider, photos. */
class Phone {

	/** Resolves an intent through the package manager to the app's activity and runs that activity with it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull("no activity for " + intent, info);
		// The cast to T is unchecked, so a caller expecting another activity type gets a
		// ClassCastException at its assignment.
		Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
		// setup runs the activity through create, start and resume, so its views exist and its
		// onResume work has run before it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The media provider: keeps the DATA path of each inserted image under its row's Uri. */
	static class Media extends ContentProvider {
		List<String> paths = new ArrayList<>();

		static Media register() {
			Media media = new Media();
			ShadowContentResolver.registerProviderInternal("media", media);
			return media;
		}

		Uri add(String path) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, path);
			return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}

		@Override public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.Images.Media.DATA));
			// The row id is the list size after adding, so ids start at 1 and a null path still
			// takes an id.
			return ContentUris.withAppendedId(uri, paths.size());
		}

		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Returns the path for row id n from index n-1 and ignores the selection. MatrixCursor
			// needs one value per column, so the projection must name a single column.
			cursor.addRow(new Object[] { paths.get((int) ContentUris.parseId(uri) - 1) });
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A one-colour JPEG of the given size. */
	static byte[] jpeg(int width, int height, Color color) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	static File file(byte[] data) throws Exception {
		File file = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}
}
