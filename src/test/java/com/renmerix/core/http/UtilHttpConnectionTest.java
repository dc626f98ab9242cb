/*
 * Checks UtilHttpConnection's file cache and its error path against the local ApiServer. The cache
 * test fetches once, restarts the server with edited data and shows the old body still comes back
 * until the cache file is aged past 60 minutes. get wires a listener and a 60-minute cache, sends,
 * and polls with waitFor until either callback fills the answer.
 */
package com.renmerix.core.http;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import apiserver.ApiServer;

import com.renmerix.core.io.CacheObj;
import com.renmerix.mobile.android.expressway.ApiTestBase;
import com.renmerix.mobile.android.expressway.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UtilHttpConnectionTest extends ApiTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void cachedGetIsAnsweredLocallyUntilStale() throws Exception {
		String url = app.getString(R.string.api_get_relatedapp);
		// This first fetch fills the cache from the shipped data.
		assertTrue(get(url).contains("Toll Card"));
		Path data = Files.createTempFile("expressway", ".json");
		// A copy of the shipped data with the title renamed, so a fresh server answer can be told
		// apart from a cached one.
		Files.writeString(data, Files.readString(Paths.get("stubs/apiserver/expressway.json")).replace("Toll Card", "Fare Card"));
		server.stop();
		// Same port and URL, new data.
		server = ApiServer.start(ApiServer.PORT, data);
		try {
			// Still the old title: answered from the cache file.
			assertTrue(get(url).contains("Toll Card"));
			// The cache file's name is expected to be "expressway_" plus the URL's hashCode in
			// hex, under the expressway folder on external storage.
			File cached = new File(Environment.getExternalStorageDirectory(), "expressway/expressway_" + Integer.toHexString(url.hashCode()));
			// Ages the file to 61 minutes, one past the 60-minute limit set in get, so the next
			// get goes to the server.
			cached.setLastModified(System.currentTimeMillis() - 61 * 60000L);
			assertTrue(get(url).contains("Fare Card"));
		} finally {
			// Puts the default server back for the rest of the class, even when an assertion above
			// fails.
			server.stop();
			server = ApiServer.start(ApiServer.PORT);
		}
	}

	@Test
	public void errorStatusReachesOnHttpError() throws Exception {
		String answer = get(app.getString(R.string.api_pintype) + "?key=" + app.getString(R.string.api_key_value) + "&type=bridge");
		// The answer is passed as the assertion message, so a failure shows what came back.
		assertTrue(answer, answer.startsWith("error") && answer.contains("400"));
	}

	/** A GET cached for 60 minutes: the body, or "error " and the message. */
	private String get(String url) throws Exception {
		// A one-slot array lets the anonymous listener store a value in a local that must stay
		// effectively final.
		String[] answer = new String[1];
		UtilHttpConnection connection = new UtilHttpConnection(app);
		connection.setOnHttpListener(new UtilHttpConnection.OnHttpListener() {
			public void onHttpError(String msg) {
				answer[0] = "error " + msg;
			}

			public void onHttpSuccess(String body, String key) {
				answer[0] = body;
			}
		});
		connection.setURL(url, "test");
		connection.setCache(new CacheObj(app, "expressway"), "expressway", 60);
		connection.send(false);
		// waitFor runs the main looper, so callbacks posted there can fire while the request runs.
		waitFor(url, () -> answer[0] != null);
		return answer[0];
	}
}
