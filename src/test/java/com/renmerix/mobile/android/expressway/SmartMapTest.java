/*
 * Exercises the smart map and the travel-time flow against the local ApiServer, reading map state
 * through reflection on the GoogleMap's fields. reset restarts the server from the shared JSON and
 * drops the DatabasePoolAdapter singleton, so posted reports and favourites from one test do not
 * reach the next. open runs SplashActivity for its config downloads, then SmartMapActivity until
 * eight route lines exist. result opens SearchResultActivity for two places, postReport uploads an
 * accident when a test needs one, and pin, choose and search drive the travel-time view.
 */
package com.renmerix.mobile.android.expressway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import apiserver.ApiServer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.renmerix.component.media.VideoPlayerActivity;
import com.renmerix.core.http.UtilHttpConnection;
import com.renmerix.core.io.SerializerObject;
import com.renmerix.core.io.UtilFileObject;
import com.renmerix.mobile.android.expressway.db.DatabasePoolAdapter;
import com.renmerix.mobile.android.expressway.util.Global;
import com.renmerix.mobile.android.expressway.view.ViewMapView;
import com.renmerix.mobile.android.expressway.view.ViewTravelTime;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The smart map, the travel-time search, its result and map, and the favourites. */
public class SmartMapTest extends ApiTestBase {
	/**
	 * ARGB values the route lines are expected to carry for each speed band, compared with the
	 * polylines' colour fields.
	 */
	private static final int RED = 0xfffe0000, ORANGE = 0xffff7e00, YELLOW = 0xfff8f603, GREEN = 0xff00ff01;
	/**
	 * Relative path, read from the directory the tests run in.
	 */
	private static final Path DATA = Paths.get("stubs", "apiserver", "expressway.json");
	/**
	 * The message the search is expected to show when no route has been chosen.
	 */
	private static final String CHOOSE = "กรุณาเลือกเส้นทางด้วยค่ะ";
	private final Context app = RuntimeEnvironment.getApplication();
	private SmartMapActivity activity;
	/**
	 * Reassigned to the travel-time screen's map in the test that opens it.
	 */
	private GoogleMap map;

	/** A fresh server (reports live in its memory) and favourites database for each test. */
	@Before
	public void reset() throws Exception {
		// The server keeps posted reports in memory, so a restart drops reports from earlier
		// tests.
		restart(DATA);
		Field db = DatabasePoolAdapter.class.getDeclaredField("instance");
		db.setAccessible(true);
		// Closes and clears the private static instance so the next getInstance opens a new
		// adapter instead of reusing one from an earlier test.
		if (db.get(null) != null) ((DatabasePoolAdapter) db.get(null)).close();
		db.set(null, null);
	}

	@Test
	public void layersInThaiDrawRoutesAndMarkersAndKeepTheChoices() throws Exception {
		// The language is stored before open so the screen is built in Thai.
		app.getSharedPreferences(Global.STATE_SETTING_LANGUAGE, 0).edit().putString(Global.STATE_SETTING_LANGUAGE, "th").commit();
		// Posted before open so the accident layer has a marker to show.
		postReport("Tyre debris", "13.7132", "100.5085");
		open();
		// Eight lines, one per link in each direction, coloured from the shipped speeds.
		assertEquals(Arrays.asList(GREEN, YELLOW, GREEN, GREEN, GREEN, RED, ORANGE, GREEN), colours());
		activity.findViewById(R.id.smartmap_button_map_layer).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.smartmap_quickmenu_layer_frame).getVisibility());
		assertEquals("กล้อง CCTV", ((TextView) row(2).findViewById(R.id.row_quickmenu_layer_title)).getText().toString());
		// Toggles layer rows 1 to 4 and leaves row 0 alone.
		for (int i = 1; i < 5; i++) row(i).findViewById(R.id.row_quickmenu_layer_checkbox).performClick();
		// The accident plus eight Thai marker titles are expected after the toggles.
		HashSet<String> shown = new HashSet<>(Arrays.asList("Tyre debris", "กล้องโค้งสวนใหม่", "กล้องสะพานทุ่งรวง", "กล้องทางเข้าวังน้ำใส",
				"สวนใหม่", "คลองสามพัน", "ทุ่งรวง", "หนองบัวแก้ว", "วังน้ำใส"));
		waitFor("the accident marker", () -> titles().contains("Tyre debris"));
		assertEquals(shown, new HashSet<>(titles()));
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, (int) field(map, "mapType"));
		// A new SmartMapActivity must restore the layer choices and the hybrid map type.
		open();
		waitFor("the kept accident layer", () -> titles().contains("Tyre debris"));
		assertEquals(shown, new HashSet<>(titles()));
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, (int) field(map, "mapType"));
		for (int i = 1; i < 5; i++) assertTrue(((CheckBox) row(i).findViewById(R.id.row_quickmenu_layer_checkbox)).isChecked());
	}

	@Test
	public void markerDetailVideoAndMyLocation() throws Exception {
		open();
		activity.findViewById(R.id.smartmap_button_map_layer).performClick();
		// Turns on the CCTV layer so its markers exist.
		row(2).findViewById(R.id.row_quickmenu_layer_checkbox).performClick();
		ViewMapView view = field(activity, "view_smartmap");
		view.onInfoWindowClick(marker("CCTV Thung Ruang bridge"));
		ViewGroup frame = activity.findViewById(R.id.smartmap_smartvms_frame);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals("Snapshot every minute", text(frame, R.id.viewmarkerdesc_messaging));
		ImageView picture = frame.findViewById(R.id.viewmarkerdesc_imgview);
		// The snapshot has arrived once the image no longer comes from the header_logo
		// placeholder.
		waitFor("the snapshot", () -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.header_logo);
		assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() > 1);
		// Clicking the detail frame hides it.
		frame.performClick();
		assertEquals(View.GONE, frame.getVisibility());
		// This camera has a video, so its info window opens VideoPlayerActivity with the file URL.
		view.onInfoWindowClick(marker("CCTV Suan Mai curve"));
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://localhost:18431/files/cctv-01.mp4", video.getStringExtra("url"));
		// The same broadcast action that IncidentActivityTest uses for a location.
		activity.sendBroadcast(new Intent("com.renmerix.mobile.android.expressway.service.location_tracker")
				.putExtra("latitude", "13.75").putExtra("longitude", "100.54").putExtra("addressText", "Khlong Sam Phan"));
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.view_map_btn_mylocation).performClick();
		CameraPosition camera = field(map, "cameraPosition");
		assertEquals(13.75, camera.target.latitude, 0);
		assertEquals(100.54, camera.target.longitude, 0);
		assertEquals("Khlong Sam Phan", field(marker("I'm here."), "snippet"));
	}

	@Test
	public void travelTimePinsSetFromAndToAndSearchOpensTheResult() throws Exception {
		open();
		activity.findViewById(R.id.smartmap_button_map_direction).performClick();
		// In travel-time mode the markers are the five places, in this order.
		assertEquals(Arrays.asList("Suan Mai", "Khlong Sam Phan", "Thung Ruang", "Nong Bua Kaeo", "Wang Nam Sai"), titles());
		// The negative button sets the start and the positive one the destination.
		pin("Suan Mai", AlertDialog.BUTTON_NEGATIVE, "Set as start");
		pin("Wang Nam Sai", AlertDialog.BUTTON_POSITIVE, "Set as destination");
		assertEquals("Suan Mai", spinner(R.id.viewtraveltime_spinner_from).getSelectedItem());
		search();
		assertRoute("SM", "WN");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void travelTimePinsKeepTheirNamesWhenAPlaceHasNoPosition() throws Exception {
		open();
		UtilFileObject pins = new UtilFileObject(Environment.getExternalStorageDirectory() + "/expressway/" + app.getString(R.string.config_file_05));
		// Blanks the first place's lat in the stored pins file.
		HashMap<String, Object> data = (HashMap<String, Object>) pins.read();
		((List<HashMap<String, Object>>) data.get("data")).get(0).put("lat", "");
		pins.write(data);
		// The first click enters travel-time mode and the second leaves it; the wait covers the
		// button getting its listener back before the final click re-enters with the edited file.
		activity.findViewById(R.id.smartmap_button_map_direction).performClick();
		activity.findViewById(R.id.smartmap_button_map_direction).performClick();
		waitFor("the speed map", () -> activity.findViewById(R.id.smartmap_button_map_direction).hasOnClickListeners());
		activity.findViewById(R.id.smartmap_button_map_direction).performClick();
		// The place without a position is left out, and the others keep their names and order.
		assertEquals(Arrays.asList("Khlong Sam Phan", "Thung Ruang", "Nong Bua Kaeo", "Wang Nam Sai"), titles());
	}

	@Test
	public void travelTimePromptOffsetAndAlerts() throws Exception {
		open();
		activity.findViewById(R.id.smartmap_button_map_direction).performClick();
		// Searching with nothing chosen must show the prompt.
		search();
		assertEquals(CHOOSE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The same position for both ends gives the duplicate message.
		choose(2, 2);
		assertEquals("ต้นทางกับปลายทาง ซ้ำ กรุณาเลือกใหม่อีกครั้งค่ะ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Position 0 holds the prompt, so with the five places in order, position 5 is Wang Nam
		// Sai and 1 is Suan Mai, giving WN to SM.
		choose(5, 1);
		assertRoute("WN", "SM");
		((ViewTravelTime) field(activity, "view_traveltime")).setSpinner(new HashMap<String, Object>(), true);
		// After setSpinner with an empty map, a search must prompt again and start nothing.
		search();
		assertEquals(CHOOSE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void routeColourBandsAndTheWhiteZeroSpeedLine() throws Exception {
		// Each speed sits on a band edge: 0 gives white, 5 red, 6 and 15 orange, 16 and 25 yellow,
		// 26 and 90 green.
		restart(speeds(new int[] { 0, 5, 6, 15 }, new int[] { 16, 25, 26, 90 }));
		open();
		// ascending links first, then descending ones from the far end
		assertEquals(Arrays.asList(Color.WHITE, RED, ORANGE, ORANGE, GREEN, GREEN, YELLOW, YELLOW), colours());
		// Each route line must have four points.
		for (Object line : lines()) assertEquals(4, this.<List<?>>get(line, "points").size());
	}

	@Test
	public void searchResultShowsTimeAndAccidentsAndTogglesTheFavourite() throws Exception {
		postReport("Tyre debris", "13.7132", "100.5085");
		SearchResultActivity result = result("SM", "WN");
		waitFor("the accident count", () -> text(result, R.id.searchresult_text_accident_02).equals("Accidents found: 1"));
		// 26 minutes with the shipped speeds.
		assertEquals("26 min", text(result, R.id.searchresult_text_traveltime_02));
		assertEquals(" Suan Mai  Wang Nam Sai", text(result, R.id.searchresult_text_result_01) + " " + text(result, R.id.searchresult_text_result_02));
		// The first click saves the route as a favourite and the second deletes it.
		result.findViewById(R.id.searchresult_button_fav).performClick();
		List<HashMap<String, Object>> rows = favourites();
		assertEquals(1, rows.size());
		assertEquals("SM Suan Mai WN Wang Nam Sai", rows.get(0).get("a_id") + " " + rows.get(0).get("a_name_en") + " " + rows.get(0).get("b_id") + " "
				+ rows.get(0).get("b_name_en"));
		result.findViewById(R.id.searchresult_button_fav).performClick();
		assertEquals(0, favourites().size());
		// Opening the map from the travel time passes no accident list.
		result.findViewById(R.id.searchresult_text_traveltime).performClick();
		Intent map = shadowOf(result).getNextStartedActivity();
		assertEquals(TravelTimeMapActivity.class.getName(), map.getComponent().getClassName());
		assertFalse(map.hasExtra("accidentList"));
	}

	@Test
	public void travelTimeMapDrawsEndsRouteAndAccidents() throws Exception {
		postReport("Tyre debris", "13.7132", "100.5085");
		SearchResultActivity result = result("SM", "WN");
		waitFor("the accident count", () -> text(result, R.id.searchresult_text_accident_02).endsWith("1"));
		// Opening the map from the accident count does pass the accidents.
		result.findViewById(R.id.searchresult_text_accident).performClick();
		TravelTimeMapActivity screen = Robolectric.buildActivity(TravelTimeMapActivity.class, shadowOf(result).getNextStartedActivity()).setup().get();
		map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.view_mapview)).getMap();
		// Only the four links of the route are drawn here.
		waitFor("the route", () -> lines().size() == 4);
		assertEquals(Arrays.asList(GREEN, YELLOW, GREEN, GREEN), colours());
		assertEquals(Arrays.asList("Wang Nam Sai", "Suan Mai", "Tyre debris"), titles());
		// The destination gets the B pin and the start the A pin.
		assertEquals(R.drawable.pin_b, (int) field(field(marker("Wang Nam Sai"), "icon"), "resourceId"));
		assertEquals(R.drawable.pin_a, (int) field(field(marker("Suan Mai"), "icon"), "resourceId"));
		((ViewMapView) field(screen, "view_smartmap")).onInfoWindowClick(marker("Tyre debris"));
		ViewGroup frame = screen.findViewById(R.id.traveltime_accident_frame);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals("Tyre debris", text(frame, R.id.viewmarkerdesc_title));
		((ViewMapView) field(screen, "view_smartmap")).setTollPlazaMarker(this.<HashMap<String, Object>>field(screen, "search_value"), false, "en");
		assertEquals(Arrays.asList("Wang Nam Sai", "Suan Mai", "Tyre debris"), titles());
	}

	@Test
	public void favouritesListTheSavedRoutesAndOpenThem() throws Exception {
		// Saves the same pair of places in both directions.
		result("SM", "WN").findViewById(R.id.searchresult_button_fav).performClick();
		result("WN", "SM").findViewById(R.id.searchresult_button_fav).performClick();
		ActivityController<FavoriteActivity> favourites = Robolectric.buildActivity(FavoriteActivity.class).setup();
		ListView list = favourites.get().findViewById(R.id.emergency_list);
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		// Each row shows "start - destination".
		assertEquals("Suan Mai - Wang Nam Sai", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("Wang Nam Sai - Suan Mai", ((TextView) list.getChildAt(1)).getText().toString());
		list.getChildAt(1).performClick();
		Intent opened = shadowOf(favourites.get()).getNextStartedActivity();
		assertRoute(opened, "WN", "SM");
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, opened).setup().get();
		// The opened route is already saved, so this click removes it.
		result.findViewById(R.id.searchresult_button_fav).performClick();
		// Pause and resume reload the list, leaving only the first route.
		favourites.pause().resume();
		shadowOf(list).populateItems();
		assertEquals(1, list.getCount());
		assertEquals("Suan Mai - Wang Nam Sai", ((TextView) list.getChildAt(0)).getText().toString());
	}

	@Test
	public void favouriteTableRefusesADuplicateKey() throws Exception {
		HashMap<String, Object> row = new HashMap<>();
		row.put("id", "1");
		row.put("a_id", "SM");
		row.put("b_id", "WN");
		DatabasePoolAdapter db = DatabasePoolAdapter.getInstance(app);
		assertTrue(db.insert("tbl_favorite", row));
		// The same row again is refused.
		assertFalse(db.insert("tbl_favorite", row));
		row.put("b_id", "KS");
		// The same id with another b_id is accepted, so id alone does not decide a duplicate.
		assertTrue(db.insert("tbl_favorite", row));
		assertEquals(2, favourites().size());
	}

	@Test
	public void travelTimeFollowsTheLinkSpeeds() throws Exception {
		// WN to SM is expected to use the desc speeds, so the asc values differ only to show they
		// are ignored.
		restart(speeds(new int[] { 80, 22, 60, 90 }, new int[] { 16, 25, 26, 90 }));
		SearchResultActivity result = result("WN", "SM");
		// 5.1/16 + 4.8/25 + 5.1/26 + 5.8/90 hours: 46 minutes (109 with the shipped speeds)
		assertEquals("46 min", text(result, R.id.searchresult_text_traveltime_02));
	}

	/** Config files from the splash, as on a first start, then the smart map once its speed map is drawn. */
	private void open() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Waits until the splash has finished its downloads and started the next screen.
		waitFor("the splash downloads", () -> shadowOf(splash).getNextStartedActivity() != null);
		activity = Robolectric.buildActivity(SmartMapActivity.class).setup().get();
		map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.view_mapview)).getMap();
		// Eight lines means the speed map is fully drawn.
		waitFor("the speed map", () -> lines().size() == 8);
	}

	/** The search result screen as the travel-time search opens it, once the time is shown. */
	private SearchResultActivity result(String a, String b) throws Exception {
		// A plain host activity is enough to call Global.openSearchResultActivity and catch the
		// intent it starts.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Global.openSearchResultActivity(host, place(a), place(b), null);
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		// The time is filled in asynchronously and ends in "min" once it is shown.
		waitFor("the travel time", () -> text(result, R.id.searchresult_text_traveltime_02).endsWith("min"));
		return result;
	}

	private static HashMap<String, Object> place(String id) {
		HashMap<String, Object> place = new HashMap<>();
		place.put("id", id);
		// Any id other than "SM" gets Wang Nam Sai's names and coordinates.
		place.put("name_en", id.equals("SM") ? "Suan Mai" : "Wang Nam Sai");
		place.put("name_th", id.equals("SM") ? "สวนใหม่" : "วังน้ำใส");
		place.put("lat", id.equals("SM") ? "13.7" : "13.86");
		place.put("lng", id.equals("SM") ? "100.5" : "100.595");
		return place;
	}

	private void postReport(String topic, String lat, String lng) throws Exception {
		File photo = File.createTempFile("report", ".jpg");
		// ImageIO writes an 8x6 black JPEG on the JVM without Android classes.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		AtomicReference<String> answer = new AtomicReference<>();
		UtilHttpConnection post = new UtilHttpConnection(app);
		post.setOnHttpListener(new UtilHttpConnection.OnHttpListener() {
			public void onHttpError(String msg) {
				answer.set(msg);
			}

			public void onHttpSuccess(String body, String key) {
				answer.set(body);
			}
		});
		post.setURL(app.getString(R.string.api_post_accident), "upload_photo");
		post.addField("key", app.getString(R.string.api_key_value));
		// Topic and description are URL-encoded before they are added as fields.
		post.addField("topic", URLEncoder.encode(topic, "UTF-8"));
		post.addField("description", URLEncoder.encode("Left lane blocked", "UTF-8"));
		post.addField("lat", lat);
		post.addField("lng", lng);
		post.addFile("photo", photo, "jpg");
		post.setMethod(UtilHttpConnection.METHOD_POST);
		post.send(false);
		waitFor("the report upload", () -> answer.get() != null);
		// A successful upload answers with code 200 in JSON.
		assertEquals("{\"code\":\"200\"}", answer.get());
	}

	private static void restart(Path data) throws Exception {
		server.stop();
		// Same port, so every URL in the app stays valid.
		server = ApiServer.start(ApiServer.PORT, data);
	}

	/** A copy of the server data with these link speeds each way. */
	private static Path speeds(int[] asc, int[] desc) throws Exception {
		// Matches each speed_asc and speed_desc pair in file order; match i gets asc[i] and
		// desc[i], so more matches than array entries throws ArrayIndexOutOfBoundsException.
		Matcher m = Pattern.compile("\"speed_asc\": \\d+, \"speed_desc\": \\d+").matcher(Files.readString(DATA));
		StringBuffer json = new StringBuffer();
		for (int i = 0; m.find(); i++) m.appendReplacement(json, "\"speed_asc\": " + asc[i] + ", \"speed_desc\": " + desc[i]);
		Path copy = Files.createTempFile("expressway", ".json");
		Files.writeString(copy, m.appendTail(json));
		return copy;
	}

	private void pin(String place, int button, String label) throws Exception {
		((ViewMapView) field(activity, "view_smartmap")).onInfoWindowClick(marker(place));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog must name the place and label the chosen button.
		assertEquals(place, shadowOf(dialog).getMessage());
		assertEquals(label, dialog.getButton(button).getText().toString());
		dialog.getButton(button).performClick();
		// Runs the queued main-thread work so the pin takes effect before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void choose(int from, int to) {
		spinner(R.id.viewtraveltime_spinner_from).setSelection(from);
		spinner(R.id.viewtraveltime_spinner_to).setSelection(to);
		// Runs the spinner selection listeners before the search click.
		shadowOf(Looper.getMainLooper()).idle();
		search();
	}

	private void search() {
		// Lets pending main-thread work finish so the search sees the current choices.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.viewtraveltime_search_btn_search).performClick();
	}

	private Spinner spinner(int id) {
		return activity.findViewById(id);
	}

	private void assertRoute(String a, String b) {
		assertRoute(shadowOf(activity).getNextStartedActivity(), a, b);
	}

	@SuppressWarnings("unchecked")
	private static void assertRoute(Intent intent, String a, String b) {
		assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
		// The route travels as a serialized HashMap in the "data" extra.
		HashMap<String, Object> data = (HashMap<String, Object>) SerializerObject.deserializeObject(intent.getByteArrayExtra("data"));
		assertEquals(a + "-" + b, data.get("a_id") + "-" + data.get("b_id"));
	}

	private List<HashMap<String, Object>> favourites() {
		return DatabasePoolAdapter.getInstance(app).selectforList("tbl_favorite", null, null);
	}

	private ViewGroup row(int i) {
		// Row i of the layer quick menu.
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.smartmap_row_quickmenu_layer_frame)).getChildAt(i);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private List<Object> lines() {
		return get(map, "polylines");
	}

	private List<Integer> colours() {
		List<Integer> colours = new ArrayList<>();
		for (Object line : lines()) colours.add(get(line, "color"));
		return colours;
	}

	/** Titles of the visible markers, in the order they were added. */
	private List<String> titles() {
		List<String> titles = new ArrayList<>();
		for (Marker m : this.<List<Marker>>get(map, "markers")) {
			// Hidden markers are skipped.
			if (this.<Boolean>get(m, "visible")) titles.add(get(m, "title"));
		}
		return titles;
	}

	private Marker marker(String title) {
		for (Marker m : this.<List<Marker>>get(map, "markers")) {
			if (title.equals(get(m, "title"))) return m;
		}
		// A missing title fails the test with its name.
		throw new AssertionError("no marker " + title);
	}

	/**
	 * Turns checked reflection errors into AssertionError, so lambdas passed to waitFor can call
	 * it.
	 */
	private <T> T get(Object owner, String name) {
		try {
			return field(owner, name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
