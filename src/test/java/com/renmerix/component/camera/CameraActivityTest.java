/*
 * Drives CameraActivity under Robolectric with a camera shadow whose takePicture yields a real
 * JPEG, so the file the activity saves can be decoded afterwards. The test registers two cameras
 * and seeds effect and white-balance lists into the opened camera's parameters. It then picks
 * options through the options-menu dialogs, switches cameras twice and takes a picture. choose
 * reads the activity field, so it can only run after setup has assigned it.
 */
package com.renmerix.component.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.Menu;

import com.renmerix.mobile.android.expressway.ApiTestBase;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/**
 * Installs JpegCamera for every Camera used in this class in place of Robolectric's default
 * ShadowCamera.
 */
@Config(shadows = CameraActivityTest.JpegCamera.class)
public class CameraActivityTest extends ApiTestBase {

	/** The shadow camera's pictures are empty; this one takes a real JPEG. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Only takePicture is replaced; the shutter callback is ignored and never invoked.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// A 32x24 blank ARGB bitmap compressed at quality 90 gives bytes that BitmapFactory
			// can decode later in the test.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			// The raw callback gets null data before the jpeg callback gets the bytes.
			raw.onPictureTaken(null, null);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	/**
	 * Set by the test and read by choose.
	 */
	private CameraActivity activity;

	@Test
	public void menusSwitchAndPictureWorkOnTheCamera() throws Exception {
		// Registers ids 0 and 1, with facing equal to the id (back, then front in CameraInfo's
		// constants), so the switch button has two cameras to move between.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
		// Declares the camera feature present before setup runs.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		// Reads the activity's private mCamera through ApiTestBase.field.
		Camera camera = field(activity, "mCamera");
		Camera.Parameters params = camera.getParameters();
		// Seeds the supported lists and current values that the menu dialogs are expected to list.
		params.set("effect-values", "none,mono,sepia");
		params.set("effect", "none");
		params.set("whitebalance-values", "auto,daylight,cloudy-daylight");
		params.set("whitebalance", "auto");

		activity.openOptionsMenu();
		Menu menu = shadowOf(activity).getOptionsMenu();
		// Index 2 of none, mono, sepia picks sepia, which the next line expects on the camera.
		assertArrayEquals(new CharSequence[] { "none", "mono", "sepia" }, choose(menu, "Effect", 2));
		assertEquals("sepia", camera.getParameters().getColorEffect());
		// Index 1 of auto, daylight, cloudy-daylight picks daylight.
		assertArrayEquals(new CharSequence[] { "auto", "daylight", "cloudy-daylight" }, choose(menu, "White Balance", 1));
		assertEquals("daylight", camera.getParameters().getWhiteBalance());

		// The first switch releases the open camera and opens id 1; the second goes back to id 0.
		activity.findViewById(R.id.camera_button_switch).performClick();
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		activity.findViewById(R.id.camera_button_switch).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		// With JpegCamera the capture completes at once, so the result and finishing state can be
		// checked straight after the click.
		activity.findViewById(R.id.camera_button_take).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		String path = result.getStringExtra("path");
		// The result intent's data Uri must point at the same file as its "path" extra.
		assertEquals(path, result.getData().getPath());
		assertNotNull(BitmapFactory.decodeFile(path));
		assertTrue(activity.isFinishing());
	}

	/** Opens the menu item titled title, picks choice in its dialog and returns the dialog's list. */
	private CharSequence[] choose(Menu menu, String title, int choice) {
		// Every item whose title matches is selected; the list returned comes from whichever
		// dialog was opened last.
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle())) activity.onOptionsItemSelected(menu.getItem(i));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The items are read before the click.
		CharSequence[] items = shadowOf(dialog).getItems();
		shadowOf(dialog).clickOnItem(choice);
		return items;
	}
}
