/*
 * Shows an expressway map screen: a ViewMapView fills the body frame, a quick menu of layer
 * switches turns map layers on and off, a travel-time panel can replace the layers, and an overlay
 * shows details for a tapped marker. Layer switches are stored in this activity's private
 * preferences, and the layer data comes from files under a cache directory on external storage; a
 * layer is drawn only when its file's "res-code" reads "200". Location arrives by broadcast from
 * LocationService, which is started in onResume and stopped in onPause or on leaving through back.
 * The receiver stores the latest coordinates and posts map updates through the handler. onCreate
 * must set sharedPref and fObject_config_path before init(), since init() reads both.
 */
package com.renmerix.mobile.android.expressway;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmerix.component.media.VideoPlayerActivity;
import com.renmerix.core.io.CacheObj;
import com.renmerix.core.io.UtilFileObject;
import com.renmerix.mobile.android.expressway.service.LocationService;
import com.renmerix.mobile.android.expressway.util.Global;
import com.renmerix.mobile.android.expressway.view.ViewMapView;
import com.renmerix.mobile.android.expressway.view.ViewRowQuickMenuLayer;
import com.renmerix.mobile.android.expressway.view.ViewTravelTime;
import com.renmerix.mobile.android.expressway.view.dialog.ViewMarkerDescription;

import java.util.HashMap;
import java.util.List;

/**
 * The activity is the click listener for its own buttons and the callback target for the map, the
 * travel-time panel and each layer row; each of those gets this instance when it is built.
 */
public class SmartMapActivity extends FragmentActivity implements View.OnClickListener, 
   																  ViewTravelTime.OnTravelTimeListener,
   																  ViewMapView.OnViewMapListener,
   																  ViewRowQuickMenuLayer.OnLayerSelectedListener{
	
	/**
	 * Views are looked up in init(), so they are null until onCreate has run; onKeyDown checks the
	 * overlay frame for null for that reason.
	 */
	private ImageView smartmap_btn_back;
	private ImageView smartmap_button_map_direction;
	private ImageView smartmap_button_map_layer;
	private TextView smartmap_header_txt;
	private RelativeLayout smartmap_body_frame;
	/**
	 * Holds the ViewTravelTime panel. Its visibility is the only record of whether the panel is
	 * open, and the direction button toggles on it.
	 */
	private RelativeLayout smartmap_quickmenu_search_frame;
	private TextView smartmap_quickmenu_layer_title; 
	private LinearLayout smartmap_quickmenu_layer_frame;
	private LinearLayout smartmap_row_quickmenu_layer_frame;
	/**
	 * Overlay for a ViewMarkerDescription. While it is visible, back or a tap closes it instead of
	 * leaving the screen.
	 */
	private RelativeLayout smartmap_smartvms_frame;
	
	
	private ViewMapView view_smartmap = null;
	/**
	 * Non-null only while the travel-time panel is open; closing the panel sets it back to null,
	 * which the dialog buttons in onSetSelectedSpinner check.
	 */
	private ViewTravelTime view_traveltime = null;
	
	private CacheObj cache = null;
	private UtilFileObject file = null;
	private String fObject_config_name = "";
	/**
	 * External storage root plus the cache id. Every layer and travel-time file read through
	 * UtilFileObject is resolved inside this directory.
	 */
	private String fObject_config_path = "";
	/**
	 * Last reported location as text. An empty string means no fix yet. A missing extra becomes
	 * the text "null" through String.valueOf, so after the first broadcast these fields are never
	 * empty again.
	 */
	private String latitude = "";
	private String longitude = "";
	private String address_text = "";
	
	/**
	 * Created while the activity is constructed on the main thread, so the runnables the receiver
	 * posts run on that thread.
	 */
	Handler handler = new Handler();
	
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor editor;
	
	private ViewRowQuickMenuLayer menu_layer_001;
	/**
	 * Rows for layers 02 to 06, built in settingupQuickMenu; each row carries its own preference
	 * key and reports back through onLayerSelected.
	 */
	private ViewRowQuickMenuLayer menu_layer_002;
	private ViewRowQuickMenuLayer menu_layer_003;
	private ViewRowQuickMenuLayer menu_layer_004;
	private ViewRowQuickMenuLayer menu_layer_005;
	private ViewRowQuickMenuLayer menu_layer_006;
	
	/**
	 * The same intent is passed to every start and stop call, so they all address one
	 * LocationService.
	 */
	private Intent intent_service;
	
	/**
	 * This does not stop LocationService. onPause and the back paths call stopService.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back first closes the marker overlay if it is showing and stays on the screen; only a
        // second back, or back with no overlay, stops the service and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(smartmap_smartvms_frame != null){
            	if(smartmap_smartvms_frame.getVisibility() == View.VISIBLE){
            		// The description view is removed before hiding, so the next info-window click
            		// starts from an empty frame; any exception is ignored.
            		try{ smartmap_smartvms_frame.removeAllViews(); }catch(Exception e){/* EMPTY */}
	        		smartmap_smartvms_frame.setVisibility(View.GONE);
            	}else{
    	        	stopService(intent_service);
    				finish();
        		}
            }else{
	        	stopService(intent_service);
				finish();
    		}
			
        }
        // This returns false for every key, including back after it has been handled here.
        return false;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_smartmap);
		
		// This is the activity's own private preference file. Layer switches read below live here,
		// so it must be set before init().
		sharedPref = getPreferences(Context.MODE_PRIVATE);
		
		//system 
		cache = new CacheObj(this, getString(R.string.cache_name));	
		fObject_config_path = android.os.Environment.getExternalStorageDirectory()+"/"+cache.getcacheId();
		// The directory is checked through chkDir before init() reads any layer file from it.
		UtilFileObject.chkDir(fObject_config_path);
		
		//set service
		intent_service = new Intent(SmartMapActivity.this, LocationService.class);
		
		// This runs last because onUpdateMapView inside init() reads the preferences and the
		// config path set above.
		init();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume. Each call reaches the same service, which is stopped when the
		// screen pauses or is left through back.
		startService(intent_service);
		// The receiver is registered on each resume and unregistered on each pause, so it is never
		// registered twice; onReceive checks the action again.
		registerReceiver(broadcastReceiver, new IntentFilter("com.renmerix.mobile.android.expressway.service.location_tracker"));		
	}

	@Override
	public void onPause(){
		super.onPause();
		unregisterReceiver(broadcastReceiver);
		// Together with the start in onResume, this keeps the service running only while the
		// screen is in the foreground.
		stopService(intent_service);
	}
	
	private void init(){
		/* control button */
		smartmap_btn_back 				= (ImageView)findViewById(R.id.smartmap_btn_back);
		smartmap_button_map_layer 		= (ImageView)findViewById(R.id.smartmap_button_map_layer);
		smartmap_button_map_direction 	= (ImageView)findViewById(R.id.smartmap_button_map_direction);
		smartmap_header_txt 	 		= (TextView)findViewById(R.id.smartmap_header_txt);
		smartmap_body_frame 	 		= (RelativeLayout)findViewById(R.id.smartmap_body_frame);
		smartmap_quickmenu_search_frame = (RelativeLayout)findViewById(R.id.smartmap_quickmenu_search_frame); 
		// The panel starts hidden, so the first tap on the direction button takes the open branch
		// in onClick.
		smartmap_quickmenu_search_frame.setVisibility(View.GONE);
		smartmap_quickmenu_layer_title  = (TextView)findViewById(R.id.smartmap_quickmenu_layer_title);
		smartmap_quickmenu_layer_frame  = (LinearLayout)findViewById(R.id.smartmap_quickmenu_layer_frame);
		smartmap_row_quickmenu_layer_frame = (LinearLayout)findViewById(R.id.smartmap_row_quickmenu_layer_frame);
		smartmap_smartvms_frame = (RelativeLayout)findViewById(R.id.smartmap_smartvms_frame);
		
		// Only a language setting of "en", compared without case, picks the English strings; any
		// other value picks the _th strings. The same test recurs throughout the class.
		if(Global.getSettingLanguage(SmartMapActivity.this).equalsIgnoreCase("en")){
			smartmap_header_txt.setText(R.string.menu_001);
			smartmap_quickmenu_layer_title.setText(R.string.menu_layer_000);
		}else{
			smartmap_header_txt.setText(R.string.menu_001_th);
			smartmap_quickmenu_layer_title.setText(R.string.menu_layer_000_th);
		}
		
		smartmap_btn_back.setOnClickListener(this);
		smartmap_button_map_layer.setOnClickListener(this);
		smartmap_button_map_direction.setOnClickListener(this);
		smartmap_smartvms_frame.setOnClickListener(this);
	    	
		// The overlay starts hidden, so a back press before any marker is tapped leaves the
		// screen.
		smartmap_smartvms_frame.setVisibility(View.GONE);
		
    	view_smartmap = new ViewMapView(SmartMapActivity.this, SmartMapActivity.this);	
    	smartmap_body_frame.addView(view_smartmap);
    	view_smartmap.setMyLocationEnable(true);
    
    	if( !latitude.equalsIgnoreCase("") && !longitude.equalsIgnoreCase("") ){
    		view_smartmap.updateUILocation(latitude, longitude, address_text);
    	}
    	  
    	// Saved layers are drawn before the rows exist; the rows read the same keys for their
    	// initial checked state.
    	onUpdateMapView();
    	settingupQuickMenu();
	}
	
	
	/**
	 * The default used for each key here must match onUpdateMapView, or a row could show a state
	 * the map does not. With an empty preference file, layer 02 (speed map) starts checked and
	 * drawn, and layers 03 to 06 start off.
	 */
	private void settingupQuickMenu(){
		if(Global.getSettingLanguage(SmartMapActivity.this).equalsIgnoreCase("en")){
			menu_layer_002 = new ViewRowQuickMenuLayer(SmartMapActivity.this, getString(R.string.menu_layer_002), sharedPref.getBoolean(Global.STATE_MENU_LAYER_02, true), Global.STATE_MENU_LAYER_02, SmartMapActivity.this);
			menu_layer_003 = new ViewRowQuickMenuLayer(SmartMapActivity.this, getString(R.string.menu_layer_003), sharedPref.getBoolean(Global.STATE_MENU_LAYER_03, false), Global.STATE_MENU_LAYER_03, SmartMapActivity.this);
			menu_layer_004 = new ViewRowQuickMenuLayer(SmartMapActivity.this, getString(R.string.menu_layer_004), sharedPref.getBoolean(Global.STATE_MENU_LAYER_04, false), Global.STATE_MENU_LAYER_04, SmartMapActivity.this);
			menu_layer_005 = new ViewRowQuickMenuLayer(SmartMapActivity.this, getString(R.string.menu_layer_005), sharedPref.getBoolean(Global.STATE_MENU_LAYER_05, false), Global.STATE_MENU_LAYER_05, SmartMapActivity.this);
			menu_layer_006 = new ViewRowQuickMenuLayer(SmartMapActivity.this, getString(R.string.menu_layer_006), sharedPref.getBoolean(Global.STATE_MENU_LAYER_06, false), Global.STATE_MENU_LAYER_06, SmartMapActivity.this);
		}else{
			menu_layer_002 = new ViewRowQuickMenuLayer(SmartMapActivity.this, getString(R.string.menu_layer_002_th), sharedPref.getBoolean(Global.STATE_MENU_LAYER_02, true), Global.STATE_MENU_LAYER_02, SmartMapActivity.this);
			menu_layer_003 = new ViewRowQuickMenuLayer(SmartMapActivity.this, getString(R.string.menu_layer_003_th), sharedPref.getBoolean(Global.STATE_MENU_LAYER_03, false), Global.STATE_MENU_LAYER_03, SmartMapActivity.this);
			menu_layer_004 = new ViewRowQuickMenuLayer(SmartMapActivity.this, getString(R.string.menu_layer_004_th), sharedPref.getBoolean(Global.STATE_MENU_LAYER_04, false), Global.STATE_MENU_LAYER_04, SmartMapActivity.this);
			menu_layer_005 = new ViewRowQuickMenuLayer(SmartMapActivity.this, getString(R.string.menu_layer_005_th), sharedPref.getBoolean(Global.STATE_MENU_LAYER_05, false), Global.STATE_MENU_LAYER_05, SmartMapActivity.this);
			menu_layer_006 = new ViewRowQuickMenuLayer(SmartMapActivity.this, getString(R.string.menu_layer_006_th), sharedPref.getBoolean(Global.STATE_MENU_LAYER_06, false), Global.STATE_MENU_LAYER_06, SmartMapActivity.this);
		}
		
		// Rows are stacked in key order 02 to 06.
		smartmap_row_quickmenu_layer_frame.addView(menu_layer_002);
		smartmap_row_quickmenu_layer_frame.addView(menu_layer_003);
		smartmap_row_quickmenu_layer_frame.addView(menu_layer_004);
		smartmap_row_quickmenu_layer_frame.addView(menu_layer_005);
		smartmap_row_quickmenu_layer_frame.addView(menu_layer_006);
	}
	
	@Override
	public void onClick(View v){
		switch ( v.getId() ) {
			// A tap anywhere on the overlay closes it, the same way back does.
			case R.id.smartmap_smartvms_frame:
				try{ smartmap_smartvms_frame.removeAllViews(); }catch(Exception e){/* EMPTY */}
				smartmap_smartvms_frame.setVisibility(View.GONE);
				
				break;
			case R.id.smartmap_btn_back:
				// Behaves like back with no overlay showing.
				stopService(intent_service);
				finish();
				break;
			case R.id.smartmap_button_map_direction:
				if(smartmap_quickmenu_search_frame.getVisibility() == View.VISIBLE){
					smartmap_quickmenu_search_frame.setVisibility(View.GONE);
					try{ 
						// An exception here, for example from a null view_traveltime, is swallowed
						// and skips the rest of the block, but the button and layer restore below
						// still runs.
						view_traveltime.clearTravelTimeMarker();
						smartmap_quickmenu_search_frame.removeAllViews(); 
						view_traveltime = null;
					}catch(Exception e){/* EMPTY */}
					
					smartmap_button_map_direction.setImageResource(R.drawable.button_travel_time);
					// Reattaches the layer button that the open branch detached.
					smartmap_button_map_layer.setOnClickListener(this);
					
					//allow layer on view
					onUpdateMapView();
				}else{
					// The travel-time panel's data comes from config_file_05, read whole as a map.
					HashMap<String, Object> data = (HashMap<String, Object>)new UtilFileObject(fObject_config_path+"/"+getString(R.string.config_file_05)).read();					
					view_traveltime = new ViewTravelTime(SmartMapActivity.this, data, SmartMapActivity.this);					
					smartmap_quickmenu_search_frame.addView(view_traveltime);
					smartmap_quickmenu_search_frame.setVisibility(View.VISIBLE);
					// Hides the layer menu and detaches its button, so layers cannot be toggled
					// while the panel owns the map.
					smartmap_quickmenu_layer_frame.setVisibility(View.GONE);
					smartmap_button_map_direction.setImageResource(R.drawable.header_bt_search_active);
					smartmap_button_map_layer.setOnClickListener(null);
					
					//clear layer on view map
					clearLayerMarker();
				}
				
				break;
				
			case R.id.smartmap_button_map_layer:
				// The layer button only shows or hides the menu; the switches themselves act
				// through onLayerSelected.
				if(smartmap_quickmenu_layer_frame.getVisibility() == View.VISIBLE){
					smartmap_quickmenu_layer_frame.setVisibility(View.GONE);	
					smartmap_button_map_layer.setImageResource(R.drawable.button_layer);
				}else{
					smartmap_quickmenu_layer_frame.setVisibility(View.VISIBLE);
					smartmap_button_map_layer.setImageResource(R.drawable.header_bt_optional_active);
				}
				
				break;
		}
	}

	@Override
	public void updateTravelTimePin(List<HashMap<String, Object>> data, boolean allowdraw) {
		// Travel-time markers are drawn with the current language setting.
		view_smartmap.setTravelTimeMarker(data, allowdraw, Global.getSettingLanguage(SmartMapActivity.this));
	}
	
	@Override
	public void onQueryTraveltime(HashMap<String, Object> fromObj, HashMap<String, Object> toObj){
		// Opens the result screen with the chosen start and end; the last argument is passed as
		// null.
		Global.openSearchResultActivity(SmartMapActivity.this, fromObj, toObj, null);
	}
	
	/**
	 * Only turns layers on: a layer whose switch is off is left as it is, so hiding is done by
	 * clearLayerMarker or onLayerSelected. For example, with only layer 04 on, it reads
	 * config_file_01 and draws CCTV markers if "res-code" is "200"; a missing "res-code" reads as
	 * "null" and nothing is drawn.
	 */
	public void onUpdateMapView(){
		
		//render speedmap if enable
		if(sharedPref.getBoolean(Global.STATE_MENU_LAYER_02, true)){
			if(view_smartmap != null){
				view_smartmap.setSpeedMap(true);
			}
		}
		
		//render accident if enable
		if(sharedPref.getBoolean(Global.STATE_MENU_LAYER_03, false)){
			if(view_smartmap != null){
				view_smartmap.setAccidentMarker(true, Global.getSettingLanguage(SmartMapActivity.this));
			}
		}
		
		//render cctv if enable
		if(sharedPref.getBoolean(Global.STATE_MENU_LAYER_04, false)){
			// CCTV markers come from config_file_01, and their list is under the "data" key.
			HashMap<String, Object> data = (HashMap<String, Object>)new UtilFileObject(fObject_config_path+"/"+getString(R.string.config_file_01)).read();
			if(String.valueOf(data.get("res-code")).equalsIgnoreCase("200") && view_smartmap != null){
				List<HashMap<String, Object>> dataList = (List<HashMap<String, Object>>)data.get("data");
				view_smartmap.setCCTVMarker(dataList, true, Global.getSettingLanguage(SmartMapActivity.this));
			}
		}
		
		//render toll plaza if enable
		if(sharedPref.getBoolean(Global.STATE_MENU_LAYER_05, false)){
			// Toll plaza markers come from config_file_02, laid out the same way as the CCTV file.
			HashMap<String, Object> data = (HashMap<String, Object>)new UtilFileObject(fObject_config_path+"/"+getString(R.string.config_file_02)).read();
			if(String.valueOf(data.get("res-code")).equalsIgnoreCase("200") && view_smartmap != null){
				List<HashMap<String, Object>> dataList = (List<HashMap<String, Object>>)data.get("data");
				view_smartmap.setTollPlazaMarker(dataList, true, Global.getSettingLanguage(SmartMapActivity.this));
			}
		}
		
		//render satellite if enable
		if(sharedPref.getBoolean(Global.STATE_MENU_LAYER_06, false)){
			if(view_smartmap != null){
				view_smartmap.setSatelliteMode(true);
			}
		}
	}

	/**
	 * Turns off speed map, accidents, CCTV, toll plaza, VMS and satellite mode. The marker layers
	 * are hidden by passing the same list with false, so each file is read again, and a layer
	 * whose file lacks "res-code" 200 is not hidden.
	 */
	private void clearLayerMarker(){
		view_smartmap.setSpeedMap(false);
		view_smartmap.setAccidentMarker(false, Global.getSettingLanguage(SmartMapActivity.this));
		
		HashMap<String, Object> data2 = (HashMap<String, Object>)new UtilFileObject(fObject_config_path+"/"+getString(R.string.config_file_01)).read();
		if(String.valueOf(data2.get("res-code")).equalsIgnoreCase("200")){
			List<HashMap<String, Object>> dataList = (List<HashMap<String, Object>>)data2.get("data");
			view_smartmap.setCCTVMarker(dataList, false, Global.getSettingLanguage(SmartMapActivity.this));
		}
		
		HashMap<String, Object> data3 = (HashMap<String, Object>)new UtilFileObject(fObject_config_path+"/"+getString(R.string.config_file_02)).read();
		if(String.valueOf(data3.get("res-code")).equalsIgnoreCase("200")){
			List<HashMap<String, Object>> dataList = (List<HashMap<String, Object>>)data3.get("data");
			view_smartmap.setTollPlazaMarker(dataList, false, Global.getSettingLanguage(SmartMapActivity.this));
		}
		
		// VMS markers come from config_file_04.
		HashMap<String, Object> data4 = (HashMap<String, Object>)new UtilFileObject(fObject_config_path+"/"+getString(R.string.config_file_04)).read();
		if(String.valueOf(data4.get("res-code")).equalsIgnoreCase("200")){
			List<HashMap<String, Object>> dataList = (List<HashMap<String, Object>>)data4.get("data");
			view_smartmap.setVMSMarker(dataList, false, Global.getSettingLanguage(SmartMapActivity.this));
		}
		
		view_smartmap.setSatelliteMode(false);
	}
	
	
	@Override
	public void onInfoWindowClick(HashMap<String, Object> data) {
		// The old description is cleared first, so the overlay never holds two descriptions.
		try{ smartmap_smartvms_frame.removeAllViews(); }catch(Exception e){/* EMPTY */}
		
		// A "content_type" of "vdo" opens the video player with the "vdo" value as its "url"
		// extra. Any other type shows the description overlay, which back or a tap closes.
		if(String.valueOf(data.get("content_type")).equalsIgnoreCase("vdo")){
			Log.e("vdo", String.valueOf(data.get("vdo")));
			Intent intent = new Intent(SmartMapActivity.this, VideoPlayerActivity.class);
    		intent.putExtra("url", String.valueOf(data.get("vdo")));
	    	startActivity(intent);
		}else{
			smartmap_smartvms_frame.addView(new ViewMarkerDescription(SmartMapActivity.this, data));
			smartmap_smartvms_frame.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onSetSelectedSpinner(final HashMap<String, Object> data) {
		// Asks about the tapped place, showing "name_en" or "name_th" according to the language
		// setting.
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(SmartMapActivity.this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle(getString(R.string.app_name));	
		builderSingle.setMessage(Global.getSettingLanguage(SmartMapActivity.this).equalsIgnoreCase("en")?
				String.valueOf(data.get("name_en")):String.valueOf(data.get("name_th")));
		
		builderSingle.setNegativeButton(R.string.dialog_text_01, new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	// The panel may have closed while the dialog was open, so nothing happens if it is
		    	// gone. The negative button passes true to setSpinner and the positive button
		    	// passes false.
		    	if(view_traveltime != null){
					view_traveltime.setSpinner(data, true);
				}
		    } 
		});
		
		builderSingle.setPositiveButton(R.string.dialog_text_02, new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	if(view_traveltime != null){
					view_traveltime.setSpinner(data, false);
				}
		    } 
		});
		
		builderSingle.show();
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			// An "opensetting" extra set to true opens the GPS settings and leaves the stored
			// location as it is.
			if("com.renmerix.mobile.android.expressway.service.location_tracker".equalsIgnoreCase(intent.getAction())){
				
				if( intent.hasExtra("opensetting") && 
					intent.getBooleanExtra("opensetting", false) ){
					
					Global.openGPSSetting(SmartMapActivity.this);
						
				}else{
					
					// The first fix, with either field still empty, moves the map to the user;
					// every later broadcast only refreshes the location shown.
					if( latitude.equalsIgnoreCase("") ||
						longitude.equalsIgnoreCase("") ){
						
						latitude = String.valueOf(intent.getStringExtra("latitude"));
						longitude = String.valueOf(intent.getStringExtra("longitude"));
						address_text = String.valueOf(intent.getStringExtra("addressText"));
						
						// The runnable reads the fields when it runs, not when it is posted, so a
						// newer broadcast arriving first makes it use the newer values.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(view_smartmap != null){
									view_smartmap.updateToMyLocation(latitude, longitude, address_text);
								}
							}
						});
						
					}else{
						
						latitude = String.valueOf(intent.getStringExtra("latitude"));
						longitude = String.valueOf(intent.getStringExtra("longitude"));
						address_text = String.valueOf(intent.getStringExtra("addressText"));

						handler.post(new Runnable() {
							
							@Override
							public void run() {
								view_smartmap.updateUILocation(latitude, longitude, address_text);
							}
						});
						
					}
							
				}
			}
		}
	};
	
	@Override
	public void onLayerSelected(String key, boolean value) {
		// Save a value
		editor = sharedPref.edit();
		editor.putBoolean(key, value);
		editor.commit();
		
		// Keys are compared without case. Layer 01 is only saved; it changes nothing on the map.
		if(key.equalsIgnoreCase(Global.STATE_MENU_LAYER_01)){
    		// smart VMS has no map layer to toggle here
    		
    	}else if(key.equalsIgnoreCase(Global.STATE_MENU_LAYER_02)){
    		if(view_smartmap != null){
    			view_smartmap.setSpeedMap(value);
    		}
	    	
	    }else if(key.equalsIgnoreCase(Global.STATE_MENU_LAYER_03)){
    		if(view_smartmap != null){
    			view_smartmap.setAccidentMarker(value, Global.getSettingLanguage(SmartMapActivity.this) );
    		}
	    	
	    }else if(key.equalsIgnoreCase(Global.STATE_MENU_LAYER_04)){
    		if(view_smartmap != null){ 							
    			// CCTV and toll plaza toggles reread their files on each change and skip the map
    			// change unless "res-code" is "200", though the switch is saved either way.
    			HashMap<String, Object> data = (HashMap<String, Object>)new UtilFileObject(fObject_config_path+"/"+getString(R.string.config_file_01)).read();
				if(String.valueOf(data.get("res-code")).equalsIgnoreCase("200")){
					List<HashMap<String, Object>> dataList = (List<HashMap<String, Object>>)data.get("data");
					view_smartmap.setCCTVMarker(dataList, value, Global.getSettingLanguage(SmartMapActivity.this));
				}
    		}
	    	
	    }else if(key.equalsIgnoreCase(Global.STATE_MENU_LAYER_05)){
    		if(view_smartmap != null){ 
    			HashMap<String, Object> data = (HashMap<String, Object>)new UtilFileObject(fObject_config_path+"/"+getString(R.string.config_file_02)).read();
				if(String.valueOf(data.get("res-code")).equalsIgnoreCase("200")){
					List<HashMap<String, Object>> dataList = (List<HashMap<String, Object>>)data.get("data");
					view_smartmap.setTollPlazaMarker(dataList, value, Global.getSettingLanguage(SmartMapActivity.this));
				}
    		}
	    	
	    }else if(key.equalsIgnoreCase(Global.STATE_MENU_LAYER_06)){
    		if(view_smartmap != null){
    			view_smartmap.setSatelliteMode(value);
    		}
	    }
	}

	@Override
	public void onSetEnableLayer(boolean value) {
		// Both branches show the inactive layer icon. Enabling reattaches both buttons at full
		// alpha, 255; disabling detaches them, dims them to 100 of 255 and closes the layer menu.
		if(value){
			smartmap_button_map_layer.setOnClickListener(this);
			smartmap_button_map_direction.setOnClickListener(this);
			smartmap_button_map_layer.setAlpha(255);
			smartmap_button_map_direction.setAlpha(255);
			smartmap_button_map_layer.setImageResource(R.drawable.button_layer);
		}else{
			smartmap_button_map_layer.setOnClickListener(null);
			smartmap_button_map_direction.setOnClickListener(null);
			smartmap_button_map_layer.setAlpha(100);
			smartmap_button_map_direction.setAlpha(100);
			smartmap_button_map_layer.setImageResource(R.drawable.button_layer);
			
			smartmap_quickmenu_layer_frame.setVisibility(View.GONE);
		}
	}
}
