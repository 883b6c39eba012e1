/*
 * Runs the camera behind a live preview and saves each shot as a JPEG file, which it also
 * registers with MediaStore. The camera is held only between onResume and onPause, and the preview
 * surface only between surfaceCreated and surfaceDestroyed. startPreview is called from both of
 * those starts and runs only once both exist. The shutter alternates between taking a shot and
 * restarting the preview, and the ghost button passes the last saved shot's content Uri on to the
 * ghost screen.
 */
package com.draderix.cam.ghost;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Camera screen: a live preview, a shutter that saves the shot to "Ghost Camera Photos" and
 * MediaStore, and a ghost button that takes the shot to the ghost screen.
 */
public class TakePhotoActivity extends Activity implements OnClickListener,
		SurfaceHolder.Callback, PictureCallback {
	Camera camera;
	SurfaceHolder holder;
	ImageButton ghostPickBtn;
	ImageButton shutterBtn;
	/**
	 * True while the preview runs; the shutter reads it to choose between shooting and restarting
	 * the preview.
	 */
	boolean previewing;
	/**
	 * Content Uri of the last saved shot. It stays null until a save succeeds, which keeps the
	 * ghost button inert until then.
	 */
	Uri photoUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_view);

		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		preview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		((FrameLayout) findViewById(R.id.camera_preview)).addView(preview);

		ghostPickBtn = (ImageButton) findViewById(R.id.ghostPickBtn);
		shutterBtn = (ImageButton) findViewById(R.id.shutter);

		ghostPickBtn.setOnClickListener(this);
		shutterBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			// Nulling the field after release keeps startPreview and a later onPause from touching
			// a released camera.
			camera.release();
			camera = null;
		}
	}

	/** Previews on the surface once both the camera and the surface exist. */
	private void startPreview() {
		if (camera == null || holder == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			previewing = true;
		} catch (IOException e) {
			Log.i("ERROR", e.getMessage());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
			int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Cleared so that a later onResume does not preview onto a destroyed surface; the next
		// surfaceCreated restarts the preview.
		holder = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shutter:
			// The preview rests on the shot; the next press goes back to the live preview.
			if (previewing) {
				// Cleared before the shot, since taking a picture stops the preview.
				previewing = false;
				camera.takePicture(null, null, this);
			} else {
				startPreview();
			}
			break;
		case R.id.ghostPickBtn:
			if (photoUri != null) {
				Intent intent = new Intent("android.intent.action.APPLY_GHOST");
				intent.putExtra("PHOTO_URI", photoUri);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera c) {
		try {
			File fPath = new File(Environment.getExternalStorageDirectory()
					+ "/Ghost Camera Photos/");
			if (!fPath.exists()) {
				fPath.mkdirs();
			}
			// Named by the current time in milliseconds, giving for example Photo_1234.jpg, so
			// successive shots get distinct files unless two land in the same millisecond.
			File file = new File(fPath + "/Photo_"
					+ Calendar.getInstance().getTimeInMillis() + ".jpg");

			OutputStream fOut = new FileOutputStream(file);
			try {
				fOut.write(data);
			} finally {
				fOut.close();
			}

			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getPath());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			photoUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (IOException e) {
			Log.i("ERROR", e.getMessage());
		}
	}
}
