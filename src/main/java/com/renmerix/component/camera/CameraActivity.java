/*
 * Full-screen landscape camera screen that shows a live preview in a frame, takes pictures through
 * the preview view, switches between cameras and offers color-effect and white-balance choices
 * from the options menu. onCreate builds the views and button listeners, onResume opens a camera
 * and hands it to the preview, and onPause detaches and releases it; the button handlers use
 * mCamera in between. The preview view receives the captured picture data and also lists and
 * applies the effect and white-balance settings.
 */
package com.renmerix.component.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.renmerix.component.camera.view.CameraSurfaceView;

public class CameraActivity extends Activity {

	private int WIDTH = 0;
	private int HEIGHT = 0;

	private ImageView camera_button_take = null;
	private ImageView camera_button_switch = null;
	private FrameLayout camera_previewframe = null;

	private CameraSurfaceView mPreview;
	private Camera mCamera;
	/**
	 * Index of the last back-facing camera found in onCreate; stays 0 when the device has one
	 * camera.
	 */
	private int defaultCameraId = 0;
	private int numberOfCameras = 0;
	/**
	 * Index of the camera currently open, advanced modulo numberOfCameras by the switch button.
	 */
	private int cameraCurrentlyLocked = 0;
	// 选项菜单添加的菜单项的item ID
	private static final int OPTION_MENU_EFFECT = 0;
	private static final int OPTION_MENU_WHITEBALANCE = 1;

	DisplayMetrics metrics;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, but false is returned for every key, so the event is
		// reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		WIDTH = metrics.widthPixels;
		HEIGHT = metrics.heightPixels;

		// Without a camera feature the activity finishes right after the toast, before any view or
		// listener below is set up.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			Toast.makeText(this, "No camera on this device", Toast.LENGTH_LONG).show();
			finish();
		} else {
			numberOfCameras = Camera.getNumberOfCameras();
			setContentView(R.layout.camera_activity);
			mPreview = new CameraSurfaceView(this);
			camera_previewframe = (FrameLayout) findViewById(R.id.camera_previewframe);
			camera_previewframe.addView(mPreview);

			camera_button_take = (ImageView) findViewById(R.id.camera_button_take);
			camera_button_take.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With autofocus the picture is taken inside the focus callback, whether or
					// not focusing succeeded; mPreview receives both the raw and the JPEG picture
					// data.
					if (getPackageManager().hasSystemFeature(
							PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
						mCamera.autoFocus(new Camera.AutoFocusCallback() {
							public void onAutoFocus(boolean success, Camera camera) {
								mCamera.takePicture(null, mPreview, mPreview);
							}
						});
					} else {
						mCamera.autoFocus(null);
						mCamera.takePicture(null, mPreview, mPreview);
					}
				}
			});

			camera_button_switch = (ImageView) findViewById(R.id.camera_button_switch);
			if (numberOfCameras > 1) {

				CameraInfo cameraInfo = new CameraInfo();
				// When several back cameras exist the last one found wins; e.g. camera 0 back and
				// camera 1 front give defaultCameraId 0.
				for (int i = 0; i < numberOfCameras; i++) {
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
						defaultCameraId = i;
					}
				}

				camera_button_switch.setVisibility(View.VISIBLE);
				camera_button_switch.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The current camera is stopped, detached from the preview and released
						// before the next index is opened.
						if (mCamera != null) {
							mCamera.stopPreview();
							mPreview.setCamera(null);
							mCamera.release();
							mCamera = null;
						}
						// Cycles through the indices: with two cameras and cameraCurrentlyLocked 0
						// this opens camera 1, and the next press opens camera 0 again.
						mCamera = Camera.open((cameraCurrentlyLocked + 1) % numberOfCameras);
						cameraCurrentlyLocked = (cameraCurrentlyLocked + 1) % numberOfCameras;
						mPreview.switchCamera(mCamera, cameraCurrentlyLocked);
						mCamera.startPreview();
					}
				});
			} else {
				camera_button_switch.setVisibility(View.GONE);
			}

			// When storage is mounted this listener replaces the one set above on the same button;
			// otherwise the first listener stays and only a toast is shown.
			if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				camera_button_take.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (getPackageManager().hasSystemFeature(
								PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {

							mCamera.autoFocus(new Camera.AutoFocusCallback() {
								public void onAutoFocus(boolean success, Camera mcamera) {
									mCamera.takePicture(null, mPreview, mPreview);
								}
							});
						} else {
							mCamera.autoFocus(null);
							mCamera.takePicture(null, mPreview, mPreview);
						}
					}
				});
			} else {
				Toast.makeText(this, "Please, Insert SD Card!", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens a camera on every resume, since onPause releases it.
		mCamera = Camera.open();
		cameraCurrentlyLocked = defaultCameraId;
		mPreview.setCamera(mCamera);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The preview is detached first so it no longer refers to the camera being released.
		if (mCamera != null) {
			mPreview.setCamera(null);
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, OPTION_MENU_EFFECT, Menu.NONE, "Effect").setIcon(
				android.R.drawable.ic_menu_gallery);
		menu.add(Menu.NONE, OPTION_MENU_WHITEBALANCE, Menu.NONE, "White Balance").setIcon(
				android.R.drawable.ic_menu_camera);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case OPTION_MENU_EFFECT:
			displayColorEffectDialog();
			break;
		case OPTION_MENU_WHITEBALANCE:
			displayWhiteBalanceDialog();
			break;
		default:
			break;
		}
		// Returning false after handling an item lets normal menu processing continue.
		return false;
	}

	private void displayColorEffectDialog() {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(CameraActivity.this);
		dialog.setTitle("Color Effects");
		// Lists the preview's supported effects with the current one checked; the tapped index
		// goes straight to setColorEffect and the dialog closes.
		dialog.setSingleChoiceItems(mPreview.getSupportedColorEffects(),
				mPreview.getCurrentColorEffect(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int choice) {
						mPreview.setColorEffect(choice);
						d.dismiss();
					}
				});
		dialog.show();
	}

	private void displayWhiteBalanceDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);
		builder.setTitle("White Balance");
		// Same pattern as the color dialog, using the preview's white-balance list and current
		// index.
		builder.setSingleChoiceItems(mPreview.getSupportedWhiteBalances(),
				mPreview.getCurrentWhiteBalance(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int choice) {
						mPreview.setWhiteBalance(choice);
						d.dismiss();
					}
				});
		builder.show();
	}
}
