package com.renmerix.component.camera.view;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera preview and saves the taken JPEG under external storage DCIM/Camera. The
 * Context must be the Activity: a saved picture ends it with RESULT_OK, the file's Uri as data
 * and its path as the "path" extra.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
		Camera.PictureCallback {

	private Camera mCamera;
	private boolean mSurfaceReady = false;

	public CameraSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
		// Needed for the camera preview before API 11.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * null detaches the camera. A camera given while the surface exists is previewed at once,
	 * otherwise once the surface is ready.
	 */
	public void setCamera(Camera camera) {
		mCamera = camera;
		if (mCamera != null && mSurfaceReady) {
			try {
				mCamera.setPreviewDisplay(getHolder());
			} catch (IOException e) {
				Log.e("CameraSurfaceView", "setPreviewDisplay", e);
			}
			mCamera.startPreview();
		}
	}

	/**
	 * The camera id is not needed: the preview shows whichever camera it is given.
	 */
	public void switchCamera(Camera camera, int cameraId) {
		setCamera(camera);
	}

	public CharSequence[] getSupportedColorEffects() {
		return toArray(mCamera.getParameters().getSupportedColorEffects());
	}

	public int getCurrentColorEffect() {
		Camera.Parameters parameters = mCamera.getParameters();
		return indexOf(parameters.getSupportedColorEffects(), parameters.getColorEffect());
	}

	public void setColorEffect(int index) {
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setColorEffect(parameters.getSupportedColorEffects().get(index));
		mCamera.setParameters(parameters);
	}

	public CharSequence[] getSupportedWhiteBalances() {
		return toArray(mCamera.getParameters().getSupportedWhiteBalance());
	}

	public int getCurrentWhiteBalance() {
		Camera.Parameters parameters = mCamera.getParameters();
		return indexOf(parameters.getSupportedWhiteBalance(), parameters.getWhiteBalance());
	}

	public void setWhiteBalance(int index) {
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setWhiteBalance(parameters.getSupportedWhiteBalance().get(index));
		mCamera.setParameters(parameters);
	}

	// Camera.Parameters answers null for a setting the camera does not support. A null list
	// gives the dialog no items and no checked one.
	private static CharSequence[] toArray(List<String> values) {
		return values == null ? null : values.toArray(new CharSequence[values.size()]);
	}

	private static int indexOf(List<String> values, String value) {
		return values == null ? -1 : values.indexOf(value);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The preview starts in surfaceChanged, which always follows.
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mSurfaceReady = true;
		setCamera(mCamera);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	/**
	 * Receives both the raw and the JPEG callback of takePicture. The raw call brings no data
	 * (null without a raw buffer) and is ignored.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		if (data == null || data.length == 0) {
			return;
		}
		try {
			File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
			folder.mkdirs();
			File file = File.createTempFile("IMG_", ".jpg", folder);
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();

			Activity activity = (Activity) getContext();
			activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file))
					.putExtra("path", file.getAbsolutePath()));
			activity.finish();
		} catch (IOException e) {
			Log.e("CameraSurfaceView", "saving the picture", e);
		}
	}
}
