/*
 * Robolectric tests of the app's first screens, run against the local ApiServer that the base
 * class keeps in server. The splash downloads five files into external storage, and later tests
 * read them back. For that reason, tests that show emergency rows call splash() before opening
 * EmergencyActivity. chooseThai() ticks the Thai box in SettingActivity, and the tests expect
 * every activity opened after that to render in Thai. The language and the downloaded files are
 * the state shared across activities.
 */
package com.renmerix.mobile.android.expressway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.sun.net.httpserver.HttpServer;

import com.renmerix.core.io.UtilFileObject;
import com.renmerix.mobile.android.expressway.service.LocationService;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Splash, home tiles, emergency list, language and about texts. */
public class StartScreensTest extends ApiTestBase {
	/**
	 * Index-aligned with the sizes array in the first test; cctv.obj (index 0) is the file the
	 * failure test checks to prove nothing was written.
	 */
	private static final String[] FILES = { "cctv.obj", "tollplaza.obj", "emergency.obj", "vms.obj", "traveltime_pins.obj" };

	/**
	 * Location where the splash stores each downloaded file; the tests read it back through
	 * UtilFileObject.
	 */
	private static File config(String name) {
		return new File(Environment.getExternalStorageDirectory() + "/expressway/" + name);
	}

	/**
	 * setup() drives create, start and resume, then waitFor is handed isFinishing, so callers
	 * inspect the splash only after it has decided where to go.
	 */
	private static SplashActivity splash() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor("the splash to finish", splash::isFinishing);
		return splash;
	}

	private static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/**
	 * Asks the adapter for position i with a null convertView, so each call inflates a fresh tile
	 * rather than reading laid-out children.
	 */
	private static View tile(HomeActivity home, int i) {
		GridView grid = home.findViewById(R.id.home_gridview);
		return grid.getAdapter().getView(i, null, grid);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the Thai checkbox in a new SettingActivity; callers then open fresh activities so
	 * that the choice is applied when those activities are created.
	 */
	private static void chooseThai() {
		open(SettingActivity.class).findViewById(R.id.setting_checkbox_th).performClick();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void splashDownloadsTheFiveFilesThenOpensHome() throws Exception {
		Intent next = shadowOf(splash()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// Expected length of each file's data list, by FILES index: for example, emergency.obj
		// must hold 3 entries, matching the 3 rows the emergency test sees.
		int[] sizes = { 3, 5, 3, 2, 5 };
		for (int i = 0; i < FILES.length; i++) {
			// The stored map carries res-code "200", the same key JSONParser.convertJson2HashMap
			// adds, next to the server's data list.
			HashMap<String, Object> file = (HashMap<String, Object>) new UtilFileObject(config(FILES[i]).getPath()).read();
			assertEquals(FILES[i], "200", file.get("res-code"));
			assertEquals(FILES[i], sizes[i], ((List<?>) file.get("data")).size());
		}
	}

	@Test
	public void splashWithServerDownOrATruncatedBodyToastsAndFinishes() throws Exception {
		// First failure case: no server at all, so the connection fails; the finally block at the
		// end restarts the shared server on the same port for later tests.
		server.stop();
		try {
			SplashActivity splash = splash();
			// A failure must toast, start no HomeActivity and leave cctv.obj unwritten.
			assertNotNull(ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(splash).getNextStartedActivity());
			assertFalse(config(FILES[0]).exists());
			// Second failure case: every path answers 200 with a body whose declared length of 10
			// matches the 10 characters written, but the JSON array is cut off, so the download
			// succeeds and parsing fails.
			HttpServer truncated = HttpServer.create(new InetSocketAddress("localhost", ApiServer.PORT), 0);
			truncated.createContext("/", ex -> {
				ex.sendResponseHeaders(200, 10);
				ex.getResponseBody().write("[{\"id\":\"1\"".getBytes());
				ex.close();
			});
			truncated.start();
			try {
				splash = splash();
				// The toast text must name JSONException, so the parse error reaches the user
				// instead of being swallowed.
				assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("JSONException"));
				assertNull(shadowOf(splash).getNextStartedActivity());
				assertFalse(config(FILES[0]).exists());
			} finally {
				// Frees the port before ApiServer.start binds it again.
				truncated.stop(0);
			}
		} finally {
			server = ApiServer.start(ApiServer.PORT);
		}
	}

	@Test
	public void homeTilesOpenTheirScreensAndServiceRunsWhileShown() {
		// Keeps the controller so the test can pause the activity afterwards.
		ActivityController<HomeActivity> shown = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = shown.get();
		// Index-aligned with grid positions 0 to 6; the count check below keeps the two in step.
		Class<?>[] screens = { SmartMapActivity.class, IncidentActivity.class, EmergencyActivity.class, FavoriteActivity.class,
				SettingActivity.class, AboutActivity.class, RelatedActivity.class };
		assertEquals(7, ((GridView) home.findViewById(R.id.home_gridview)).getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// The click goes to the icon inside each tile.
			tile(home, i).findViewById(R.id.row_springboard_icon).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals("Emergency Call", ((TextView) tile(home, 2).findViewById(R.id.row_springboard_title)).getText().toString());
		// LocationService is started during setup and must be stopped when the activity pauses.
		assertEquals(LocationService.class.getName(), shadowOf(home.getApplication()).getNextStartedService().getComponent().getClassName());
		shown.pause();
		assertEquals(LocationService.class.getName(), shadowOf(home.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void emergencyListsNumbersAndCallsOnTap() throws Exception {
		// Downloads emergency.obj first; without it the list would have nothing to show.
		splash();
		EmergencyActivity emergency = open(EmergencyActivity.class);
		ListView list = emergency.findViewById(R.id.emergency_list);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Expressway patrol", ((TextView) row.findViewById(R.id.row_emergency_list_title)).getText().toString());
		assertEquals("025550143", ((TextView) row.findViewById(R.id.row_emergency_list_desc)).getText().toString());
		// Tapping the row must dial the number shown in its description, as an ACTION_CALL with a
		// tel: URI.
		row.performClick();
		Intent call = shadowOf(emergency).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:025550143", call.getDataString());
	}

	@Test
	public void thaiSettingChangesOtherScreens() throws Exception {
		splash();
		chooseThai();
		EmergencyActivity emergency = open(EmergencyActivity.class);
		assertEquals(emergency.getString(R.string.menu_003_th), text(emergency, R.id.emergency_header_txt));
		ListView list = emergency.findViewById(R.id.emergency_list);
		// Row 1's title must come from the Thai name in the downloaded data.
		assertEquals("ตำรวจ", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.row_emergency_list_title)).getText().toString());
		HomeActivity home = open(HomeActivity.class);
		assertEquals(home.getString(R.string.menu_001_th), ((TextView) tile(home, 0).findViewById(R.id.row_springboard_title)).getText().toString());
		assertEquals(home.getString(R.string.about_text_01), text(home, R.id.home_header_txt));
	}

	@Test
	public void aboutFollowsTheLanguage() {
		// No splash needed: the about texts do not depend on downloaded files.
		AboutActivity about = open(AboutActivity.class);
		assertEquals("About", text(about, R.id.about_header_txt));
		assertEquals("Expressway Traffic Info", text(about, R.id.about_text_01));
		assertEquals("Live traffic, incidents and travel times on the expressway\nReport an incident with a photo from the road\n"
				+ "Emergency numbers one tap away\nVersion 1.0", text(about, R.id.about_text_02));
		// The about activity already open is discarded; only a new instance is expected to pick up
		// Thai.
		chooseThai();
		about = open(AboutActivity.class);
		assertEquals("เกี่ยวกับ", text(about, R.id.about_header_txt));
		assertEquals("ข้อมูลจราจรทางพิเศษ", text(about, R.id.about_text_01));
		assertEquals("สภาพจราจร อุบัติเหตุ และเวลาเดินทางบนทางพิเศษ\nแจ้งเหตุพร้อมภาพถ่ายจากบนถนน\nเบอร์โทรฉุกเฉินในแตะเดียว\nเวอร์ชัน 1.0",
				text(about, R.id.about_text_02));
	}
}
