/*
 * Drives IncidentActivity end to end against the local ApiServer: login through the embedded
 * ViewLogin, opening the camera from the upload dialog, returning a JPEG as the camera's result
 * and submitting the form. Each test gets a freshly set-up activity from open. The helpers fill
 * fields and click by view id, and attachPhoto can broadcast a location first so the photo can be
 * geotagged. alert reads the message of the newest dialog, and a finished upload is checked by
 * asking the server what it stored.
 */
package com.renmerix.mobile.android.expressway;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmerix.component.camera.CameraActivity;
import com.renmerix.mobile.android.expressway.view.ViewLogin;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

public class IncidentActivityTest extends ApiTestBase {
	private IncidentActivity activity;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(IncidentActivity.class).setup().get();
	}

	@Test
	public void loggedInUserReportsGeotaggedCameraPhoto() throws Exception {
		View form = activity.findViewById(R.id.view_incidentreporter_frame);
		View loginFrame = activity.findViewById(R.id.view_incidentreporter_login_frame);
		// Before login the form is hidden and the login frame holds a ViewLogin.
		assertEquals(View.GONE, form.getVisibility());
		assertTrue(((ViewGroup) loginFrame).getChildAt(0) instanceof ViewLogin);
		((CheckBox) activity.findViewById(R.id.view_login_checkbox_remember)).setChecked(true);
		login("somchai", "drive123");
		// Login goes to the server off the main thread, so the form appears only after waitFor has
		// pumped the looper.
		waitFor("the form", () -> form.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, loginFrame.getVisibility());
		// A second activity built after a remembered login must hide its login frame at once.
		assertEquals(View.GONE, Robolectric.buildActivity(IncidentActivity.class).setup().get()
				.findViewById(R.id.view_incidentreporter_login_frame).getVisibility());

		// The manufacturer is set before the camera opens; with this value the app is expected to
		// start CameraActivity with request code 98.
		ShadowBuild.setManufacturer("samsung");
		IntentForResult camera = openCamera();
		assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
		assertEquals(98, camera.requestCode);

		File photo = attachPhoto(camera, "13.7223", "100.5210");
		float[] latLng = new float[2];
		assertTrue(new ExifInterface(photo.getPath()).getLatLong(latLng));
		// The 1e-4 tolerance allows for EXIF storing coordinates as rational degrees, minutes and
		// seconds.
		assertEquals(13.7223, latLng[0], 1e-4);
		assertEquals(100.5210, latLng[1], 1e-4);
		// The preview keeps the 64-pixel width of the JPEG written by attachPhoto.
		assertEquals(64, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.view_incidentreporter_pix_preview)).getDrawable()).getBitmap().getWidth());

		fill("Truck fire", "Left lane blocked");
		click(R.id.view_incident_btn_submit);
		// The loading view shows as soon as submit is clicked, before the upload ends.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.view_incidentreporter_loading_type_2).getVisibility());
		waitFor("the success message", () -> activity.getString(R.string.loading_msg_04).equals(alert()));
		assertEquals("Uploading 100%", text(R.id.upload_progress_text));
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.upload_progress_horizontal)).getProgress());
		assertEquals(View.GONE, activity.findViewById(R.id.view_incidentreporter_loading_frame).getVisibility());
		// Asks the server for its stored reports between SM and KS; the new report must carry the
		// topic and latitude.
		String stored = fetch("traveltime/accident?a=SM&b=KS");
		assertTrue(stored, stored.contains("\"topic\":\"Truck fire\"") && stored.contains("13.7223"));
	}

	@Test
	public void southernAndWesternFixKeepsItsSign() throws Exception {
		float[] latLng = new float[2];
		// EXIF keeps degrees unsigned with separate south and west references, so negative inputs
		// check that the sign survives the round trip.
		assertTrue(new ExifInterface(attachPhoto(openCamera(), "-33.8688", "-70.6483").getPath()).getLatLong(latLng));
		assertEquals(-33.8688, latLng[0], 1e-4);
		assertEquals(-70.6483, latLng[1], 1e-4);
	}

	@Test
	public void loginChecksEachField() throws Exception {
		// These three checks happen on the main thread without the server, so the dialog is read
		// straight after each click: both fields empty, then user empty, then password empty.
		login("", "");
		assertEquals(activity.getString(R.string.error_msg_003), alert());
		login("", "drive123");
		assertEquals(activity.getString(R.string.error_msg_001), alert());
		login("somchai", "");
		assertEquals(activity.getString(R.string.error_msg_002), alert());
		login("somchai", "wrong");
		// A wrong password does reach the server, and the dialog is expected to show the
		// description it returns.
		waitFor("the server's description", () -> "Wrong user name or password".equals(alert()));
		assertEquals(View.GONE, activity.findViewById(R.id.view_incidentreporter_frame).getVisibility());
	}

	@Test
	public void formChecksEachField() throws Exception {
		loggedIn();
		// Without a photo, both fields empty gives 008, one empty gives 005 and both filled gives
		// 007.
		submit("", "", R.string.error_msg_008);
		submit("Crash", "", R.string.error_msg_005);
		submit("", "Two cars", R.string.error_msg_005);
		submit("Crash", "Two cars", R.string.error_msg_007);
		// A photo with no location broadcast; with it, an empty description gives 006 and full
		// fields give 009.
		attachPhoto(openCamera(), null, null);
		submit("Crash", "", R.string.error_msg_006);
		submit("Crash", "Two cars", R.string.error_msg_009);
		// None of the checks above started an upload.
		assertEquals(View.GONE, activity.findViewById(R.id.view_incidentreporter_loading_frame).getVisibility());
	}

	private void loggedIn() throws Exception {
		login("malee", "tollway9");
		waitFor("the form", () -> activity.findViewById(R.id.view_incidentreporter_frame).getVisibility() == View.VISIBLE);
	}

	private void login(String user, String password) {
		((TextView) activity.findViewById(R.id.login_edit_username)).setText(user);
		((TextView) activity.findViewById(R.id.login_edit_password)).setText(password);
		click(R.id.view_login_btn_login);
	}

	private IntentForResult openCamera() {
		click(R.id.view_incident_btn_upload);
		// The second button of the upload dialog opens the camera.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_button_02).performClick();
		// The intent started for a result is returned so attachPhoto can answer it.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Delivers a JPEG as the camera's result, after a location broadcast when lat is given. */
	private File attachPhoto(IntentForResult camera, String lat, String lng) throws Exception {
		if (lat != null) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.renmerix.mobile.android.expressway.service.location_tracker")
					.putExtra("latitude", lat).putExtra("longitude", lng).putExtra("addressText", "Expressway"));
			// Runs the receiver before the result arrives, so the location is known when the photo
			// is handled.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The name contains lat, so a call with null lat writes "shotnull.jpg".
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/shot" + lat + ".jpg");
		photo.getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries both a file Uri and a "path" extra, the shape CameraActivity returns.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)).putExtra("path", photo.getPath()));
		View preview = activity.findViewById(R.id.view_incidentreport_preview_frame);
		// The preview appears asynchronously, so the photo is returned only once it shows.
		waitFor("the preview", () -> preview.getVisibility() == View.VISIBLE);
		return photo;
	}

	private void submit(String topic, String description, int message) {
		fill(topic, description);
		click(R.id.view_incident_btn_submit);
		// alert is read straight after the click, so each check must finish on the main thread.
		assertEquals(activity.getString(message), alert());
	}

	private void fill(String topic, String description) {
		((TextView) activity.findViewById(R.id.view_incident_edit_topic)).setText(topic);
		((TextView) activity.findViewById(R.id.view_incident_edit_description)).setText(description);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private String text(int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getText());
	}

	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown yet.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static String fetch(String api) throws Exception {
		// Reads the whole answer from the server's fixed port as UTF-8.
		return new String(new URL("http://localhost:18431/api/" + api).openStream().readAllBytes(), UTF_8);
	}
}
