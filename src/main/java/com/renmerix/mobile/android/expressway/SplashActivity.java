/*
 * Shows a splash image, then downloads a fixed list of JSON config files one at a time and saves
 * them to external storage before opening the home screen. onCreate sets up the config directory,
 * and initFade schedules both the image fade-in and the call to init. init deletes old config
 * files and fills init_list as a queue. download always requests the head of that queue, and
 * onHttpSuccess saves the response, removes the head, and either starts the next download or opens
 * HomeActivity. Any HTTP or parse error shows a toast and closes the splash, which drops the rest
 * of the queue.
 */
package com.renmerix.mobile.android.expressway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmerix.core.http.UtilHttpConnection;
import com.renmerix.core.io.CacheObj;
import com.renmerix.core.io.UtilFileObject;
import com.renmerix.mobile.android.expressway.json.JSONParser;
import com.renmerix.mobile.android.expressway.util.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SplashActivity extends Activity implements UtilHttpConnection.OnHttpListener {
	/**
	 * Passed to every connection.send call.
	 */
	private static boolean LOGGER = false;

	private CacheObj cache = null;
	private UtilFileObject file = null;
	private String fObject_config_name = "";
	/**
	 * Set in onCreate from the external storage root plus the cache id; every config file is read
	 * from and written under this directory.
	 */
	private String fObject_config_path = "";

	private UtilHttpConnection connection;
	private JSONParser json;
	/**
	 * Download queue; each map holds "key" and "file_name", and optionally "url". Entries are
	 * consumed from index 0 in insertion order.
	 */
	private List<HashMap<String, String>> init_list;
	private HashMap<String, String> obj;
	private HashMap<String, Object> result;
	/**
	 * Created while the activity is constructed, so runnables posted from HTTP callbacks run on
	 * the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * Ensures the delayed runnable starts init at most once.
	 */
	boolean forcedStop = false;

	LinearLayout splash_loadingframe;
	TextView state;

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which happens later in initFade.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		cache = new CacheObj(this, getString(R.string.cache_name));

		// config file path
		fObject_config_path = Environment.getExternalStorageDirectory() + "/" + cache.getcacheId();
		UtilFileObject.chkDir(fObject_config_path);

		// show image & loading
		initFade();
	}

	public void initFade() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_splash);
		splash_loadingframe = (LinearLayout) findViewById(R.id.splash_loadingframe);

		final ImageView splash = (ImageView) findViewById(R.id.splashimage);

		// Both delays count from the same moment: the image appears at 1500 ms and fades in over
		// 1500 ms, so the fade ends about when init starts at 3000 ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				splash.setImageResource(imgResources1);
				splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Animation anim = AnimationUtils.loadAnimation(SplashActivity.this, android.R.anim.fade_in);
				anim.setDuration(1500);
				anim.setFillAfter(true);
				splash.startAnimation(anim);
			}
		}, 1500);
		// Next Screen
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (!forcedStop) {
					forcedStop = true;
					init();
				}
			}
		}, 3000);
	}

	private void init() {
		// Files 01 to 04 are removed so the home screen never reads a copy left over from an
		// earlier launch.
		new UtilFileObject(fObject_config_path + "/" + getString(R.string.config_file_01)).delete();
		new UtilFileObject(fObject_config_path + "/" + getString(R.string.config_file_02)).delete();
		new UtilFileObject(fObject_config_path + "/" + getString(R.string.config_file_03)).delete();
		new UtilFileObject(fObject_config_path + "/" + getString(R.string.config_file_04)).delete();

		splash_loadingframe.setVisibility(LinearLayout.VISIBLE);

		// The order of these entries is the download order.
		init_list = new ArrayList<HashMap<String, String>>();
		obj = new HashMap<String, String>();
		obj.put("key", getString(R.string.content_type_key_01));
		obj.put("file_name", getString(R.string.config_file_01));
		init_list.add(obj);

		obj = new HashMap<String, String>();
		obj.put("key", getString(R.string.content_type_key_02));
		obj.put("file_name", getString(R.string.config_file_02));
		init_list.add(obj);

		obj = new HashMap<String, String>();
		obj.put("key", getString(R.string.content_type_key_03));
		obj.put("file_name", getString(R.string.config_file_04));
		init_list.add(obj);

		// control Center
		obj = new HashMap<String, String>();
		obj.put("key", getString(R.string.content_type_key_07));
		obj.put("file_name", getString(R.string.config_file_03));
		obj.put("url", getString(R.string.api_emergency_call) + "?" + getString(R.string.api_emergency_call_param_01) + "=" + getString(R.string.api_key_value));
		init_list.add(obj);

		// travel time pins
		obj = new HashMap<String, String>();
		obj.put("key", getString(R.string.content_type_key_08));
		obj.put("file_name", getString(R.string.config_file_05));
		obj.put("url", getString(R.string.api_pin_traveltime) + "?" + getString(R.string.api_pin_traveltime_param_01) + "=" + getString(R.string.api_key_value));

		init_list.add(obj);

		download();
	}

	private void download() {
		// Precondition: init_list is non-empty; the success callback only calls this while items
		// remain.
		HashMap<String, String> downloadItem = init_list.get(0);
		connection = new UtilHttpConnection(this);
		connection.setOnHttpListener(this);

		if (downloadItem.get("url") != null) {
			// The entry's key is also passed as the connection key.
			connection.setURL(String.valueOf(downloadItem.get("url")), String.valueOf(downloadItem.get("key")));
		} else {
			// Builds the URL as pintype ? param_01 = api key & param_02 = key.
			connection.setURL(getString(R.string.api_pintype) + "?" + getString(R.string.api_pintype_param_01) + "=" + getString(R.string.api_key_value) + "&"
					+ getString(R.string.api_pintype_param_02) + "=" + String.valueOf(downloadItem.get("key")), String.valueOf(downloadItem.get("key")));
		}
		connection.setMethod("GET");
		connection.send(LOGGER);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back ends the whole process, not just this screen.
			System.exit(0);
			return true;
		}
		return false;
	}

	@Override
	public void onHttpError(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Global.showToast(SplashActivity.this, msg);
				finish();
			}
		});
	}

	@Override
	public void onHttpSuccess(final String data, final String connection_key) {
		try {
			// Wraps the raw body under a "data" field, so a bare JSON array such as [1,2] still
			// parses as an object: {"data":[1,2]}.
			json = new JSONParser("{\"data\":" + data + "}");
			result = json.convertJson2HashMap();
		} catch (JSONException e) {
			e.printStackTrace();
			onHttpError(e.toString());
			// Returning here leaves the head entry in the queue; the posted error handler finishes
			// the activity.
			return;
		}

		// The head entry matches this response because the next download only starts after this
		// callback.
		HashMap<String, String> downloadItem = init_list.get(0);
		new UtilFileObject(fObject_config_path + "/" + String.valueOf(downloadItem.get("file_name"))).write(result);

		init_list.remove(0);

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (init_list.size() > 0) {
					download();
				} else {
					Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
					SplashActivity.this.startActivity(intent);
					finish();
				}
			}
		});
	}

	// ************************************************************
	// Final Class Variable
	private static int imgResources1 = R.drawable.splash_bg;

}
