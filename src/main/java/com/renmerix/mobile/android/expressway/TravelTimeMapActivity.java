/*
 * Shows a map of the route between two toll plazas passed in through intent extras. onCreate reads
 * the serialized "data" map, which holds plaza ids and names, and an optional accident list, then
 * sets up a cached HTTP connection. init builds the header and map and places the plaza and
 * accident markers. It then requests the route for the a_id/b_id pair. A successful response with
 * res-code 200 draws its "linkdata" list on the map. Tapping a marker's info window that has a
 * picture link opens a description overlay, and tapping the overlay closes it.
 */
package com.renmerix.mobile.android.expressway;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmerix.core.http.UtilHttpConnection;
import com.renmerix.core.io.CacheObj;
import com.renmerix.core.io.SerializerObject;
import com.renmerix.mobile.android.expressway.json.JSONParser;
import com.renmerix.mobile.android.expressway.util.Global;
import com.renmerix.mobile.android.expressway.view.ViewMapView;
import com.renmerix.mobile.android.expressway.view.dialog.ViewMarkerDescription;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class TravelTimeMapActivity extends FragmentActivity implements UtilHttpConnection.OnHttpListener, View.OnClickListener, ViewMapView.OnViewMapListener {
	private CacheObj cache = null;
	/**
	 * Parsed from a string resource in onCreate; a non-numeric value would throw
	 * NumberFormatException there.
	 */
	private int cache_timeout = 0;
	private boolean LOGGER = false;

	private UtilHttpConnection connection;

	private JSONParser json;
	private HashMap<String, Object> result;

	private List<HashMap<String, Object>> routeList;
	private List<HashMap<String, Object>> accidentList;

	private RelativeLayout traveltime_map_body_frame;
	private RelativeLayout traveltime_accident_frame;

	private TextView traveltime_header_txt;
	private ImageView traveltime_btn_back;

	Handler handler = new Handler();
	private Bundle extras = null;
	/**
	 * Keys read from this map: a_id, b_id, a_name_en/b_name_en, a_name_th/b_name_th. The whole map
	 * is also handed to the map view for the plaza markers.
	 */
	private HashMap<String, Object> search_value;

	// ************************************************************
	// Views
	private ViewMapView view_smartmap = null;

	// Event
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Phones are locked to portrait, while tablets may rotate.
		if (!Global.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_traveltime_map);

		// Init Data
		extras = getIntent().getExtras();

		// Precondition: the intent must carry a serialized byte array under "data"; missing extras
		// fail here.
		search_value = (HashMap<String, Object>) SerializerObject.deserializeObject((byte[]) extras.get("data"));

		// Optional; if absent, accidentList stays null and no accident markers are placed.
		if (extras.containsKey("accidentList")) {
			accidentList = (List<HashMap<String, Object>>) SerializerObject.deserializeObject((byte[]) extras.get("accidentList"));
		}

		// Init Connection
		cache = new CacheObj(this, getString(R.string.cache_name));
		cache_timeout = Integer.parseInt(getString(R.string.cache_api_traveltime_timeout));
		connection = new UtilHttpConnection(this);
		// Route responses are cached under the cache name for cache_timeout.
		connection.setCache(cache, getString(R.string.cache_name), cache_timeout);
		connection.setOnHttpListener(this);

		init();
	}

	private void init() {
		traveltime_btn_back = (ImageView) findViewById(R.id.traveltime_btn_back);
		traveltime_btn_back.setOnClickListener(this);
		traveltime_header_txt = (TextView) findViewById(R.id.traveltime_header_txt);
		traveltime_map_body_frame = (RelativeLayout) findViewById(R.id.traveltime_map_body_frame);

		traveltime_accident_frame = (RelativeLayout)findViewById(R.id.traveltime_accident_frame);
		traveltime_accident_frame.setOnClickListener(this);

		// Any language other than "en" uses the _th name fields.
		if (Global.getSettingLanguage(this).equalsIgnoreCase("en")) {
			traveltime_header_txt.setText(String.valueOf(search_value.get("a_name_en")) + " - " + String.valueOf(search_value.get("b_name_en")));
		} else {
			traveltime_header_txt.setText(String.valueOf(search_value.get("a_name_th")) + " - " + String.valueOf(search_value.get("b_name_th")));
		}

		// Passing this as listener routes the map's info-window clicks to onInfoWindowClick.
		view_smartmap = new ViewMapView(this, this);
		traveltime_map_body_frame.addView(view_smartmap);
		view_smartmap.setMyLocationEnable(false);
		view_smartmap.setTollPlazaMarker(search_value, true, Global.getSettingLanguage(this));
		if (accidentList != null) {
			view_smartmap.setAccidentMarker(accidentList);
		}

		// Builds route ? param_01 = a_id & param_02 = b_id; for example, a_id 3 and b_id 7 give
		// "...?p1=3&p2=7" with the real parameter names.
		StringBuffer url = new StringBuffer();
		url.append(getString(R.string.api_traveltime_get_route));
		url.append("?");
		url.append(getString(R.string.api_traveltime_get_route_param_01));
		url.append("=");
		url.append(String.valueOf(search_value.get("a_id")));
		url.append("&");
		url.append(getString(R.string.api_traveltime_get_route_param_02));
		url.append("=");
		url.append(String.valueOf(search_value.get("b_id")));

		// Only one request is sent, so the "get_route" key is not checked in onHttpSuccess.
		connection.setURL(url.toString(), "get_route");
		connection.setMethod(UtilHttpConnection.METHOD_GET);
		connection.send(LOGGER);
	}

	@Override
	public void onHttpError(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Unlike the splash screen, an error here only shows a toast and keeps the screen
				// open.
				Global.showToast(TravelTimeMapActivity.this, msg);
			}
		});
	}

	@Override
	public void onHttpSuccess(final String data, String connection_key) {
		// Parsing and the map update run on the UI thread because updateHighwayRoute changes
		// views.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					json = new JSONParser(data);
					result = json.convertJson2HashMap();

					// res-code is compared as a string; any other code leaves the map unchanged.
					if (String.valueOf(result.get("res-code")).equalsIgnoreCase("200")) {
						routeList = (List<HashMap<String, Object>>) result.get("linkdata");

						view_smartmap.updateHighwayRoute(routeList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Already on the UI thread, but onHttpError posts its toast again through the
					// handler.
					onHttpError(e.toString());
				}
			}
		});
	}

	@Override
	public void onSetSelectedSpinner(HashMap<String, Object> data) {

	}

	@Override
	public void onSetEnableLayer(boolean isEnable) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.traveltime_btn_back:
			finish();
			break;
			
		case R.id.traveltime_accident_frame:
			try{
				// Clears any open description before the overlay is hidden.
				traveltime_accident_frame.removeAllViews();
			}catch(Exception e){}
			traveltime_accident_frame.setVisibility(FrameLayout.GONE);
			break;
		}
	}

	@Override
	public void onInfoWindowClick(HashMap<String, Object> data) {
		// Only markers whose data has "picture_link" open the overlay; a new tap replaces any
		// description already shown.
		if(data.get("picture_link") != null){
			try{
				traveltime_accident_frame.removeAllViews();
			}catch(Exception e){}
			traveltime_accident_frame.addView(new ViewMarkerDescription(this, data));
			traveltime_accident_frame.setVisibility(FrameLayout.VISIBLE);
		}
	}
}
