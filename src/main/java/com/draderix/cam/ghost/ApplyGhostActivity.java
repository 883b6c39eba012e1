/*
 * Lets the user lay a ghost picture over a chosen photo and save the blend as a JPEG. onCreate
 * turns the incoming photo URI into a file path, decodes a downsampled preview stretched to screen
 * width and shows a random ghost over it. Touches, the rotate buttons and the seek bar then build
 * up the shared matrix and alpha fields. Pressing OK frees the preview and, on a worker thread,
 * re-decodes the photo into a bitmap of at most 1,920,000 pixels, draws the ghost through the
 * matrix rescaled from view to output size, writes the file and passes its path to the share
 * action.
 */
package com.draderix.cam.ghost;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Random;

public class ApplyGhostActivity extends Activity {

	ImageView image;
	ImageView ghostImage;
	FrameLayout imageLayout;
	SeekBar transparency;
	ImageButton rotateLeftBtn;
	ImageButton rotateRightBtn;
	ImageButton addGhostBtn;
	ImageButton okBtn;
	ImageButton cancelBtn;
	AlertDialog ghostDialog;
	AdView adView;
	/**
	 * Ghost transform in view coordinates, built by drag, pinch and rotate and replaced when a new
	 * ghost is picked; the save step post-scales it to output size.
	 */
	Matrix matrix = new Matrix();
	/**
	 * Snapshot taken when a gesture starts; each move rebuilds matrix from it, so a move applies
	 * the total offset or scale since the gesture began rather than adding up per event.
	 */
	Matrix savedMatrix = new Matrix();
	ProgressDialog progress;

	/**
	 * Gesture state: DRAG after one finger goes down, ZOOM after a second finger lands more than
	 * 10 px away, NONE after any finger lifts.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;

	/**
	 * First touch point of a drag, pinch centre, and finger spacing when the pinch began.
	 */
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;
	int rotateDegree = 0;
	/**
	 * Ghost opacity taken from the seek bar progress, used live on the preview and again as paint
	 * alpha when saving; 255 is fully opaque.
	 */
	int alpha = 255;
	Uri imageData;
	/**
	 * Full-size dimensions from the bounds-only decode; the save step sizes its output from these,
	 * not from the preview bitmap.
	 */
	int bitmapWidth;
	int bitmapHeight;
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_ghost);

		image = (ImageView) findViewById(R.id.image);
		ghostImage = (ImageView) findViewById(R.id.ghostImage);
		imageLayout = (FrameLayout) findViewById(R.id.imageLayout);
		transparency = (SeekBar) findViewById(R.id.transparency);

		rotateLeftBtn = (ImageButton) findViewById(R.id.rotateLeftBtn);
		rotateRightBtn = (ImageButton) findViewById(R.id.rotateRightBtn);
		addGhostBtn = (ImageButton) findViewById(R.id.addGhostBtn);
		okBtn = (ImageButton) findViewById(R.id.okBtn);
		cancelBtn = (ImageButton) findViewById(R.id.cancelBtn);

		adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());

		// Set by GhostCameraActivity after a gallery pick.
		imageData = getIntent().getParcelableExtra("PHOTO_URI");

		System.gc();

		BitmapFactory.Options bitOp = new BitmapFactory.Options();
		// This pass reads only the dimensions into outWidth and outHeight and allocates no pixels,
		// so bitmap stays null after it.
		bitOp.inJustDecodeBounds = true;

		String path = getRealPathFromURI(imageData);

		// A null path means the media query found no row; null and empty paths both end in the
		// toast and finish below.
		if (path != null && !"".equals(path)) {

			bitmap = BitmapFactory.decodeFile(path, bitOp);

			DisplayMetrics displayMetrics = new DisplayMetrics();

			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			bitmapWidth = bitOp.outWidth;
			bitmapHeight = bitOp.outHeight;

			int width = displayMetrics.widthPixels;

			// A width of 0 (file not opened) or -1 (not an image) means the bounds could not be
			// read; this also keeps the next division from dividing by zero.
			if (bitmapWidth > 0) {
				// Keeps the photo's aspect ratio at full screen width, e.g. 3000x2000 on a 720-px
				// wide screen gives 2000*720/3000 = 480.
				int height = bitmapHeight * width / bitmapWidth;
				imageLayout.getLayoutParams().width = width;
				imageLayout.getLayoutParams().height = height;
				image.getLayoutParams().height = height;
				image.getLayoutParams().width = width;

				// The preview's pixel budget is one screen's area.
				int totalPixels = displayMetrics.widthPixels
						* displayMetrics.heightPixels;

				int scale = 1;

				int tmpWidth = bitmapWidth;
				int tmpHeight = bitmapHeight;

				// Halves both sides until the area fits, doubling the sample size each time; e.g.
				// 3000x2000 on a 720x1280 screen (921,600): 1500x1000 is still over, 750x500 fits,
				// so scale = 4.
				while ((tmpWidth * tmpHeight) > totalPixels) {
					tmpWidth /= 2;
					tmpHeight /= 2;
					scale *= 2;
				}

				bitOp.inJustDecodeBounds = false;
				bitOp.inSampleSize = scale;

				bitmap = BitmapFactory.decodeFile(
						getRealPathFromURI(imageData), bitOp);

				image.setImageBitmap(bitmap);

				Random rand = new Random();

				// Index is drawn within the adapter's array, so the preview always starts with one
				// of the listed ghosts.
				int id = rand.nextInt(GhostItemAdapter.ghostIds.length);

				ghostImage.setImageResource(GhostItemAdapter.ghostIds[id]);

				transparency
						.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								ghostImage.setAlpha(progress);
								alpha = progress;

							}
						});

				ghostImage.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						ImageView view = (ImageView) v;

						// Handle touch events here...
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						// One finger down starts a drag measured from this point and this matrix.
						case MotionEvent.ACTION_DOWN:
							savedMatrix.set(matrix);
							start.set(event.getX(), event.getY());
							mode = DRAG;
							break;
						// The second finger counts as a pinch only if the fingers are over 10 px
						// apart, which keeps oldDist from being a tiny divisor later.
						case MotionEvent.ACTION_POINTER_DOWN:
							oldDist = spacing(event);
							if (oldDist > 10f) {
								savedMatrix.set(matrix);
								midPoint(mid, event);
								mode = ZOOM;
							}
							break;
						case MotionEvent.ACTION_MOVE:

							if (mode == DRAG) {
								matrix.set(savedMatrix);
								matrix.postTranslate(event.getX() - start.x,
										event.getY() - start.y); // create the
																	// transformation
																	// in the
																	// matrix of
																	// points
							} else if (mode == ZOOM) {
								// pinch zooming
								float newDist = spacing(event);
								if (newDist > 10f) {
									matrix.set(savedMatrix);
									// For example, fingers 100 px apart at the start and 150 px
									// now give 1.5, scaled about the pinch midpoint.
									float scale = newDist / oldDist; // setting
																		// the
																		// scaling
																		// of
																		// the
																		// matrix...if
																		// scale
																		// >
																		// 1
																		// means
																		// zoom
																		// in...if
																		// scale
																		// <
																		// 1
																		// means
																		// zoom
																		// out
									matrix.postScale(scale, scale, mid.x, mid.y);
								}
							}
							break;
						// Lifting any finger ends the gesture; moves of a remaining finger are
						// ignored until the next ACTION_DOWN.
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_POINTER_UP:
							mode = NONE;
							break;
						}

						// Returning true claims the gesture, so the following MOVE and UP events
						// keep arriving here.
						view.setImageMatrix(matrix); // display the
														// transformation on
														// screen

						return true; // indicate event was handled
					}
				});

				rotateLeftBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Each click turns the ghost 5 degrees about the view centre on top of the
						// current drag and zoom.
						rotateDegree = -5;
						matrix.postRotate(rotateDegree,
								ghostImage.getWidth() / 2,
								ghostImage.getHeight() / 2);
						ghostImage.setImageMatrix(matrix);
					}
				});

				rotateRightBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Mirror of the left button: 5 degrees the other way about the view
						// centre.
						rotateDegree = 5;
						matrix.postRotate(rotateDegree,
								ghostImage.getWidth() / 2,
								ghostImage.getHeight() / 2);
						ghostImage.setImageMatrix(matrix);
					}
				});

				cancelBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});

				okBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Shown on the UI thread before the worker starts and dismissed by the
						// worker on both success and failure.
						progress = ProgressDialog.show(ApplyGhostActivity.this,
								"", "Processing...", true);

						// Frees the preview bitmap before the larger decode; the preview lets go of it
						// first, as it must not be drawn after this.
						image.setImageBitmap(null);
						bitmap.recycle();

						new Thread(new Runnable() {
							@Override
							public void run() {

								try {

									System.gc();

									// Output cap, halved like the preview loop; e.g. 4000x3000
									// (12,000,000) goes to 2000x1500 (3,000,000), then 1000x750
									// (750,000), so scale = 4.
									int totalPixels = 1920000;

									int width = bitmapWidth;
									int height = bitmapHeight;

									int scale = 1;

									while ((width * height) > totalPixels) {
										width /= 2;
										height /= 2;
										scale *= 2;
									}

									// Output canvas of the halved size; the sampled photo is drawn
									// at the origin unscaled.
									Bitmap _bitmap = Bitmap.createBitmap(width,
											height, Bitmap.Config.ARGB_8888);

									BitmapFactory.Options bitOp = new BitmapFactory.Options();
									bitOp.inJustDecodeBounds = false;
									bitOp.inSampleSize = scale;

									Bitmap tmpBitmap = BitmapFactory
											.decodeFile(
													getRealPathFromURI(imageData),
													bitOp);

									Canvas mCanvas = new Canvas(_bitmap);

									mCanvas.drawBitmap(tmpBitmap, new Matrix(),
											null);

									tmpBitmap.recycle();

									// Maps the view-space matrix to output space, e.g. 1000 px of
									// output over a 720-px wide view gives about 1.39; the scale
									// is about the origin and applied after drag, zoom and rotate.
									float widthScale = ((float) width)
											/ image.getWidth();
									float heightScale = ((float) height)
											/ image.getHeight();
									matrix.postScale(widthScale, heightScale);

									// A copy: the drawable's bitmap is still shown and is shared
									// through the resource cache, so only the copy is recycled.
									Bitmap bm = ((BitmapDrawable) ghostImage
											.getDrawable()).getBitmap()
											.copy(Bitmap.Config.ARGB_8888, false);
									// The paint alpha carries the seek bar opacity into the saved
									// image.
									Paint p = new Paint();
									p.setAlpha(alpha);
									mCanvas.drawBitmap(bm, matrix, p);

									if (bm != null) {
										bm.recycle();
									}

									// Saved in a folder on external storage created on demand,
									// named with the current time in milliseconds so successive
									// saves get distinct names.
									String path = Environment
											.getExternalStorageDirectory()
											.toString();

									Calendar ca = Calendar.getInstance();

									File fPath = new File(path
											+ "/Ghost Camera Photos/");

									if (!fPath.exists()) {
										fPath.mkdirs();
									}

									String fileName = "Ghost_"
											+ ca.getTimeInMillis();

									File file = new File(fPath + "/" + fileName
											+ ".jpg");

									// The finally block closes the stream even if compress or
									// flush throws; 75 is the JPEG quality.
									OutputStream fOut = new FileOutputStream(file);

									try {
										_bitmap.compress(
												Bitmap.CompressFormat.JPEG, 75, fOut);
										fOut.flush();
									} finally {
										fOut.close();
									}

									_bitmap.recycle();

									// The share screen receives the absolute file path as a string
									// under IMAGE_DATA, not a URI.
									Intent intent = new Intent(
											"android.intent.action.SHARE_IMAGE");

									intent.putExtra("IMAGE_DATA", fPath + "/"
											+ fileName + ".jpg");

									startActivity(intent);

									progress.dismiss();

									ApplyGhostActivity.this.finish();

									System.gc();
								} catch (Exception e) {
									Log.i("ERROR", String.valueOf(e));
									progress.dismiss();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(ApplyGhostActivity.this,
													"Cannot save image!",
													Toast.LENGTH_SHORT).show();
										}
									});
									ApplyGhostActivity.this.finish();
								}
							}
						}).start();
					}
				});

				addGhostBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						createGhostDialog();
					}
				});

			} else {
				Toast.makeText(this, "Cannot process selected image!",
						Toast.LENGTH_SHORT).show();
				finish();
			}

		} else {
			Toast.makeText(this, "Cannot process selected image!",
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * Shows the ghost grid in a dialog; tapping an item closes it, uses the item id as a drawable
	 * resource id for the ghost, and resets both matrices so the new ghost starts untransformed.
	 */
	protected void createGhostDialog() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.ghost_gridview, null);

		GridView ghostGrid = (GridView) layout.findViewById(R.id.ghostGridView);

		ghostGrid.setAdapter(new GhostItemAdapter(this));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setTitle("Select ghost!");

		ghostDialog = builder.create();

		ghostDialog.show();

		ghostGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				ghostDialog.dismiss();
				matrix = new Matrix();
				savedMatrix = new Matrix();
				ghostImage.setImageMatrix(matrix);
				ghostImage.setImageResource((int) id);

			}
		});
	}

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		// Straight-line distance between pointers 0 and 1, so it needs at least two pointers down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Calculate the mid point of the first two fingers
	 */
	private void midPoint(PointF point, MotionEvent event) {
		// Average of the two pointer positions, written into the given point.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Looks up the file path in the MediaStore DATA column; returns null when the query gives no
	 * cursor or no row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// A managed cursor has its lifecycle handled by the activity, which is why it is not
		// closed here.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		String s = null;

		if (cursor != null) {
			// Throws if the result has no DATA column.
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				s = cursor.getString(column_index);
			}
		}

		return s;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
