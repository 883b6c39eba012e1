/*
 * Acts on one saved JPEG whose file path arrives in the IMAGE_DATA extra. One button hands the
 * file to a share chooser, one opens it in a viewer, and one deletes it and closes the screen.
 */
package com.draderix.cam.ghost;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import java.io.File;

/**
 * Share screen: shares, views or deletes the saved photo named by "IMAGE_DATA".
 */
public class SharePhotoActivity extends Activity implements OnClickListener {
	ImageButton shareBtn;
	ImageButton viewBtn;
	ImageButton deleteBtn;
	File imageFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_photo);

		// The IMAGE_DATA extra must be present, because File's constructor throws on a null path.
		imageFile = new File(getIntent().getStringExtra("IMAGE_DATA"));

		shareBtn = (ImageButton) findViewById(R.id.shareBtn);
		viewBtn = (ImageButton) findViewById(R.id.viewBtn);
		deleteBtn = (ImageButton) findViewById(R.id.deleteBtn);

		shareBtn.setOnClickListener(this);
		viewBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareBtn:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			// The share and view intents both carry a file Uri built from this same path.
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
			startActivity(Intent.createChooser(shareIntent, "Share photo using"));
			break;
		case R.id.viewBtn:
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.setDataAndType(Uri.fromFile(imageFile), "image/jpeg");
			startActivity(viewIntent);
			break;
		case R.id.deleteBtn:
			// The delete result is not checked, so the screen finishes whether or not the file
			// went away.
			imageFile.delete();
			finish();
			break;
		default:
			break;
		}
	}
}
