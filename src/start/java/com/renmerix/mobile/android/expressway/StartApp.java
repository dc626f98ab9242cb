package com.renmerix.mobile.android.expressway;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.renmerix.core.io.UtilFileObject;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, played the way its host starts it: starts the API stand-in, launches SplashActivity
 * under Robolectric, lets its downloads finish, follows it to HomeActivity and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) throws Exception {
		ApiServer server = ApiServer.start(ApiServer.PORT);
		Result result = JUnitCore.runClasses(StartApp.class);
		server.stop();
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = null;
		for (long end = System.currentTimeMillis() + 30000; next == null && !splash.isFinishing() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(splash).getNextStartedActivity();
		}
		if (next == null) {
			throw new AssertionError("Splash stopped: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("Splash downloaded:");
		File folder = new File(Environment.getExternalStorageDirectory(), splash.getString(R.string.cache_name));
		for (int file : new int[] {R.string.config_file_01, R.string.config_file_02, R.string.config_file_04, R.string.config_file_03, R.string.config_file_05}) {
			HashMap<?, ?> config = (HashMap<?, ?>) new UtilFileObject(new File(folder, splash.getString(file)).getPath()).read();
			System.out.println("  " + splash.getString(file) + ": " + ((List<?>) config.get("data")).size() + " items");
		}

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		System.out.println(next.getComponent().getShortClassName() + ": " + ((TextView) home.findViewById(R.id.home_header_txt)).getText());
		GridView grid = (GridView) home.findViewById(R.id.home_gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.row_springboard_title);
			System.out.println("  [" + (i + 1) + "] " + title.getText());
		}
	}
}
