/*
 * Shows the travel time and accident count for a route between two points, which arrive as a
 * serialized map in the "data" intent extra. onCreate deserializes that map and builds two HTTP
 * connections that share one cache and timeout. init then fills the labels in English or Thai,
 * sets the favourite icon from the favourites table, and sends two GET requests tagged "get_time"
 * and "get_accident". The replies come back through onHttpSuccess or onHttpError, which post their
 * view updates to the handler. Taps open the travel-time map, toggle the favourite row, or close
 * the screen.
 */
package com.renmerix.mobile.android.expressway;

import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmerix.core.http.UtilHttpConnection;
import com.renmerix.core.io.CacheObj;
import com.renmerix.core.io.SerializerObject;
import com.renmerix.core.util.UtilGenerator;
import com.renmerix.mobile.android.expressway.db.DatabasePoolAdapter;
import com.renmerix.mobile.android.expressway.json.JSONParser;
import com.renmerix.mobile.android.expressway.util.Global;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SearchResultActivity extends FragmentActivity implements View.OnClickListener, UtilHttpConnection.OnHttpListener{

	private TextView searchresult_header_txt;
	private TextView searchresult_text_label_01;
	private TextView searchresult_text_label_02;
	private TextView searchresult_text_result_01;
	private TextView searchresult_text_result_02;
	private TextView searchresult_text_traveltime_01;
	private TextView searchresult_text_traveltime_02;
	private TextView searchresult_text_accident_01;
	private TextView searchresult_text_accident_02;
	
	private LinearLayout searchresult_text_accident;
	private RelativeLayout searchresult_text_traveltime;
	
	private ImageView searchresult_btn_back;
	private ImageView searchresult_button_fav;
	
	/**
	 * Route map read from the intent; the code reads a_id, b_id and the a_/b_ name keys in "_en"
	 * and "_th" form, and the favourite button adds "id" before storing it.
	 */
	private HashMap<String, Object> search_value;
	private CacheObj cache = null;
	/**
	 * Parsed from a string resource in onCreate, so that resource must hold a plain integer or
	 * parseInt throws.
	 */
	private int cache_timeout = 0;
	private HashMap<String, Object> result;
	/**
	 * Stays null until the accident reply is parsed; the accident tap passes whatever it holds at
	 * that moment.
	 */
	private List<HashMap<String, Object>> accidentList;
	private JSONParser json;
	
	private boolean LOGGER = false;
	/**
	 * Created with the activity, so the runnables posted from the HTTP callbacks run on the thread
	 * that owns the views.
	 */
	Handler handler = new Handler();
	private Bundle extras = null;
	private UtilHttpConnection connection;
	private UtilHttpConnection connection_accident;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		// Back closes the screen; every key, Back included, returns false.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only phones are locked to portrait; tablets keep whatever orientation the system gives
		// them.
		if (!Global.isTablet(SearchResultActivity.this)) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_searchresult);
		extras = getIntent().getExtras();
		
		// Requires a "data" extra holding a serialized HashMap; the unchecked cast trusts whatever
		// the caller serialized.
		search_value = (HashMap<String, Object>) SerializerObject.deserializeObject((byte[])extras.get("data"));
		
        cache = new CacheObj(this, getString(R.string.cache_name));
		cache_timeout = Integer.parseInt(getString(R.string.cache_api_traveltime_timeout));
		connection = new UtilHttpConnection(this);
		// Both connections get the same cache object, name and timeout, so travel-time and
		// accident replies are cached under identical rules.
		connection.setCache(cache, getString(R.string.cache_name), cache_timeout);
		connection.setOnHttpListener(this);
		
		connection_accident = new UtilHttpConnection(this);
		connection_accident.setCache(cache, getString(R.string.cache_name), cache_timeout);
		connection_accident.setOnHttpListener(this);
		
		init();
	}
	
	private void init(){
		searchresult_btn_back = (ImageView)findViewById(R.id.searchresult_btn_back);
		searchresult_button_fav = (ImageView) findViewById(R.id.searchresult_button_fav);
		
		searchresult_header_txt = (TextView)findViewById(R.id.searchresult_header_txt);
		searchresult_text_label_01 = (TextView)findViewById(R.id.searchresult_text_label_01);
		searchresult_text_label_02 = (TextView)findViewById(R.id.searchresult_text_label_02);
		searchresult_text_result_01 = (TextView)findViewById(R.id.searchresult_text_result_01);
		searchresult_text_result_02 = (TextView)findViewById(R.id.searchresult_text_result_02);
		searchresult_text_accident = (LinearLayout)findViewById(R.id.searchresult_text_accident);
		searchresult_text_traveltime = (RelativeLayout)findViewById(R.id.searchresult_text_traveltime);
		if (Global.isTablet(SearchResultActivity.this)){
			// On tablets the travel-time box is sized to the pixel width and height of the blue
			// result drawable, which is decoded once for each dimension.
			searchresult_text_traveltime.setLayoutParams(new LinearLayout.LayoutParams(BitmapFactory.decodeResource(getResources(), R.drawable.wrapper_traveltime_result_blue).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.wrapper_traveltime_result_blue).getHeight()));
		}
		searchresult_text_traveltime_01 = (TextView)findViewById(R.id.searchresult_text_traveltime_01);
		searchresult_text_traveltime_02 = (TextView)findViewById(R.id.searchresult_text_traveltime_02);
		searchresult_text_accident_01 = (TextView)findViewById(R.id.searchresult_text_accident_01);
		searchresult_text_accident_02 = (TextView)findViewById(R.id.searchresult_text_accident_02);
		
		if (Global.getSettingLanguage(SearchResultActivity.this).equalsIgnoreCase("en")){
			searchresult_text_label_01.setText(R.string.spinner_from_promt);
			searchresult_text_label_02.setText(R.string.spinner_to_promt);
			searchresult_header_txt.setText(R.string.activity_search_title);
			// String concatenation turns a missing name into " null" rather than throwing.
			searchresult_text_result_01.setText(" "+(search_value.get("a_name_en")));
			searchresult_text_result_02.setText(" "+(search_value.get("b_name_en")));
			searchresult_text_traveltime_01.setText(getString(R.string.searchresult_text_04_1_en));
			searchresult_text_accident_01.setText(getString(R.string.searchresult_text_05_1_en));
		}else{
			searchresult_text_label_01.setText(R.string.searchresult_text_01);
			searchresult_text_label_02.setText(R.string.searchresult_text_02);
			searchresult_header_txt.setText(R.string.activity_search_title_th);
			searchresult_text_result_01.setText(" "+(search_value.get("a_name_th")));
			searchresult_text_result_02.setText(" "+(search_value.get("b_name_th")));
			searchresult_text_traveltime_01.setText(getString(R.string.searchresult_text_04_1_th));
			searchresult_text_accident_01.setText(getString(R.string.searchresult_text_05_1_th));
		}
		
		// checkBtnFav returns a row count, so any nonzero value means the route is already a
		// favourite.
		if (checkBtnFav() == 0){
			searchresult_button_fav.setImageResource(R.drawable.wrapper_bt_addfavorite);
		}else{
			searchresult_button_fav.setImageResource(R.drawable.wrapper_bt_addfavorite_active);
		}
		
		searchresult_btn_back.setOnClickListener(this);
		searchresult_button_fav.setOnClickListener(this);
		searchresult_text_accident.setOnClickListener(this);
		searchresult_text_traveltime.setOnClickListener(this);
		
		// Builds "<get_time url>?<param1>=<a_id>&<param2>=<b_id>", for example a_id 3 and b_id 7
		// give "...?<param1>=3&<param2>=7".
		StringBuffer url = new StringBuffer();
		url.append(getString(R.string.api_traveltime_get_time));
		url.append("?");
		url.append(getString(R.string.api_traveltime_get_route_param_01));
		url.append("=");
		url.append(String.valueOf(search_value.get("a_id")));
		url.append("&");
		url.append(getString(R.string.api_traveltime_get_route_param_02));
		url.append("=");
		url.append(String.valueOf(search_value.get("b_id")));
		
		// The key "get_time" is what onHttpSuccess matches; any other key is handled as the
		// accident reply.
		connection.setURL(url.toString(), "get_time");
		connection.setMethod(UtilHttpConnection.METHOD_GET);
		connection.send(LOGGER);
		
		StringBuffer url1 = new StringBuffer();
		// Uses the same two parameter names as the travel-time request, only the base URL differs.
		url1.append(getString(R.string.api_traveltime_search_accident));
		url1.append("?");
		url1.append(getString(R.string.api_traveltime_get_route_param_01));
		url1.append("=");
		url1.append(String.valueOf(search_value.get("a_id")));
		url1.append("&");
		url1.append(getString(R.string.api_traveltime_get_route_param_02));
		url1.append("=");
		url1.append(String.valueOf(search_value.get("b_id")));
		
		connection_accident.setURL(url1.toString(), "get_accident");
		connection_accident.setMethod(UtilHttpConnection.METHOD_GET);
		connection_accident.send(LOGGER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchresult_btn_back:
			finish();
			break;
		case R.id.searchresult_text_traveltime:
			Global.openTravelTimeMap(SearchResultActivity.this, search_value, null);
			break;
		case R.id.searchresult_text_accident:
			Global.openTravelTimeMap(SearchResultActivity.this, search_value, accidentList);
			break;
		case R.id.searchresult_button_fav:
			// Toggles the favourite: with no matching row it stores the route map under a fresh
			// transaction id, otherwise it deletes every row with the same a_id and b_id, and the
			// icon follows.
			if (checkBtnFav() == 0){
				search_value.put("id", UtilGenerator.genTransactionId());
				DatabasePoolAdapter.getInstance(SearchResultActivity.this).insert(DatabasePoolAdapter.TABLE_FAV_NAME, search_value);
				searchresult_button_fav.setImageResource(R.drawable.wrapper_bt_addfavorite_active);
			}else{
				String whereArgs = "a_id = '"+search_value.get("a_id")+"' AND b_id = '"+search_value.get("b_id")+"'";
				DatabasePoolAdapter.getInstance(SearchResultActivity.this).deleteWithwhereArgs(DatabasePoolAdapter.TABLE_FAV_NAME, whereArgs);
				searchresult_button_fav.setImageResource(R.drawable.wrapper_bt_addfavorite);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Counts favourite rows whose a_id and b_id match this route, treating a null result as zero.
	 */
	private int checkBtnFav(){
		String whereArgs = "a_id = '"+search_value.get("a_id")+"' AND b_id = '"+search_value.get("b_id")+"'";
		List<HashMap<String, Object>> result = DatabasePoolAdapter.getInstance(SearchResultActivity.this).selectforList(DatabasePoolAdapter.TABLE_FAV_NAME, whereArgs, null);
		if (result == null) return 0;
		else{
			return result.size();
		}
	}

	@Override
	public void onHttpError(final String msg) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Global.showToast(SearchResultActivity.this, msg);
			}
		});
	}

	@Override
	public void onHttpSuccess(final String data, final String connection_key) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Case-insensitive match on the tag set in init; everything else falls to the
				// accident branch.
				if (connection_key.equalsIgnoreCase("get_time")){
					if (Global.getSettingLanguage(SearchResultActivity.this).equalsIgnoreCase("en")){
						// The reply body is shown as is, followed by a space and the unit string
						// for the current language.
						searchresult_text_traveltime_02.setText(String.valueOf(data)+" "+getString(R.string.searchresult_text_04_2_en));
					}else{
						searchresult_text_traveltime_02.setText(String.valueOf(data)+" "+getString(R.string.searchresult_text_04_2_th));
					}
					
				}else{
					try {
						// the accident response is a bare array, so wrap it in an object for parsing
						json = new JSONParser("{\"data\":"+data+"}");
						result = json.convertJson2HashMap();
						accidentList = (List<HashMap<String, Object>>) result.get("data");
						// An empty list hides the whole accident box; otherwise a list of 2 shows
						// the English prefix plus "2", or the count between the two Thai strings.
						if (accidentList.size() == 0){
							searchresult_text_accident.setVisibility(View.GONE);
						}else{
							if (Global.getSettingLanguage(SearchResultActivity.this).equalsIgnoreCase("en")){
								searchresult_text_accident_02.setText(getString(R.string.searchresult_text_05_2_en)+accidentList.size());
							}else{
								searchresult_text_accident_02.setText(getString(R.string.searchresult_text_03_1)+accidentList.size()+getString(R.string.searchresult_text_03_2));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Parse failures reuse the error path, which posts a second runnable, so
						// the toast shows after this one finishes.
						onHttpError(e.toString());
					}
				}
			}
		});
	}
	
}
