/*
 * Start screen offering three buttons: take a photo, pick one from the gallery, or open a store
 * search in a browser. A gallery pick returns through onActivityResult, which forwards the chosen
 * URI as PHOTO_URI to the apply-ghost action. onCreate also counts launches in private
 * preferences.
 */
package com.draderix.cam.ghost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class GhostCameraActivity extends Activity implements OnClickListener {
	ImageButton takePhotoBtn;
	ImageButton pickPhotoBtn;
	ImageButton moreAppsBtn;
	AdView adView;
	private static final int PICK_FROM_FILE = 1;
	private Uri mImageCaptureUri;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		ScreenSize.init(this);

		takePhotoBtn = (ImageButton) findViewById(R.id.takePhotoBtn);
		pickPhotoBtn = (ImageButton) findViewById(R.id.photoAlbumBtn);
		moreAppsBtn = (ImageButton) findViewById(R.id.moreAppsBtn);
		adView = (AdView) this.findViewById(R.id.adView);

		adView.loadAd(new AdRequest());

		takePhotoBtn.setOnClickListener(this);
		pickPhotoBtn.setOnClickListener(this);
		moreAppsBtn.setOnClickListener(this);

		// Launch counter under RUN_TIMES, read as 0 when absent; commit writes it synchronously.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"GHOST_CAMERA_TANI", Context.MODE_PRIVATE);

		int runtimes = sharedPreferences.getInt("RUN_TIMES", 0);

		runtimes++;

		sharedPreferences.edit().putInt("RUN_TIMES", runtimes).commit();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takePhotoBtn:
			Intent takePhotoIntent = new Intent(
					"android.intent.action.TAKE_PHOTO");
			startActivity(takePhotoIntent);
			break;

		case R.id.photoAlbumBtn:
			Intent intent = new Intent();

			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);

			// The request code lets onActivityResult tell the gallery result apart.
			startActivityForResult(
					Intent.createChooser(intent, "Complete action using"),
					PICK_FROM_FILE);

			break;
		case R.id.moreAppsBtn:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://market.android.com/search?q=sample+studio&so=1&c=apps"));
			startActivity(browserIntent);

			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed picks are dropped; only PICK_FROM_FILE forwards the URI, other codes
		// build the intent but start nothing.
		if (resultCode != RESULT_OK) {
			return;
		} else {
			Intent intent = new Intent("android.intent.action.APPLY_GHOST");
			switch (requestCode) {
			case PICK_FROM_FILE:
				mImageCaptureUri = data.getData();
				intent.putExtra("PHOTO_URI", mImageCaptureUri);
				startActivity(intent);
				break;
			}
		}
	}

}
