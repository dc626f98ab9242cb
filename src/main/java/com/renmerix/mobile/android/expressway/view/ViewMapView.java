/*
 * A RelativeLayout that wraps the map fragment's GoogleMap and draws highway layers on it: VMS,
 * CCTV, toll plaza, travel-time and accident markers, plus speed-colored route polylines. Each
 * marker layer builds its markers on the first call that shows it, then later calls only retitle
 * them and toggle visibility. Two maps from marker to source row send info-window taps to the
 * listener. Speed routes and accidents are fetched over two HTTP connections whose callbacks post
 * back through a Handler and branch on the connection key. The context must be a FragmentActivity
 * that already holds the map fragment.
 */
package com.renmerix.mobile.android.expressway.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.renmerix.core.http.UtilHttpConnection;
import com.renmerix.core.io.CacheObj;
import com.renmerix.mobile.android.expressway.R;
import com.renmerix.mobile.android.expressway.json.JSONParser;
import com.renmerix.mobile.android.expressway.util.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Implements the map's marker and info-window listeners and the HTTP callback, so one instance
 * receives map taps and both connections' results.
 */
public class ViewMapView extends RelativeLayout implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, UtilHttpConnection.OnHttpListener {
	public static final String MODE_LAYER = "layer"; 
	public static final String MODE_TRAVELTIME = "traveltime"; 
	
	/**
	 * Set to MODE_LAYER in the constructor.
	 */
	private String MAP_MODE = "";
	
	public static final String DIRECTION_LEFT = "left";
	public static final String DIRECTION_RIGHT = "right";
	
	private GoogleMap view_mapview;
	private View v = null;
	private LayoutInflater vi = null;
	
	/**
	 * Reused by every camera move: my-location, the fixed start view and the toll-plaza start
	 * point.
	 */
	private CameraPosition panTo_myLocation;
	private ImageView view_map_btn_mylocation;
	private Marker myLocation_marker;
	private LatLng myLocation;
	private String address_text = "";
	
	/**
	 * Created with the view, so it posts to the looper of the thread that built the view; both
	 * HTTP callbacks send their UI work through it.
	 */
	Handler handler = new Handler();
	
	/**
	 * connection fetches highway directions with a cache attached; connection_accident fetches
	 * accident pins without one. Both report to this view, and the connection key tells their
	 * responses apart.
	 */
	private UtilHttpConnection connection;
	private UtilHttpConnection connection_accident;
	private HashMap<String, Object> result;
	private JSONParser json;
	/**
	 * Set only from a successful "highway_direction" response; polylineList is filled at the same
	 * time, so the two are null or non-null together.
	 */
	private List<HashMap<String, Object>> routeList;
	private List<Polyline> polylineList;
	
	private CacheObj cache = null;
	private int cache_timeout = 0;
	private int cache_api_accident_timeout = 0;
	private boolean LOGGER = false;
	
	/**
	 * Shared by VMS, CCTV, toll-plaza and accident markers; an info-window tap on any of them
	 * hands its row to onInfoWindowClick.
	 */
	private HashMap<Marker, HashMap<String, Object>> eventObjData;
	/**
	 * Kept apart from eventObjData so a tap on a travel-time marker goes to onSetSelectedSpinner
	 * instead.
	 */
	private HashMap<Marker, HashMap<String, Object>> eventTravelTimeObj;
	private List<Marker> marker_list_accident;
	private List<Marker> marker_list_cctv;
	private List<Marker> marker_list_vms;
	private List<Marker> marker_list_tollplaza;
	private List<Marker> marker_list_traveltime;
	private List<HashMap<String, Object>> accidentList;
	
	private ImageView view_map_btn_info;
	private ImageView view_map_info;
	private LinearLayout view_map_loading_frame;
	
	private OnViewMapListener listener;
	private Context context;
	
	/**
	 * The timeout resources must hold integer text, or Integer.parseInt throws
	 * NumberFormatException while the view is being built.
	 */
	public ViewMapView(Context context, OnViewMapListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		MAP_MODE = MODE_LAYER;
		this.cache = new CacheObj(this.context, this.context.getString(R.string.cache_name));
		this.cache_timeout = Integer.parseInt(this.context.getString(R.string.cache_api_derection_highway_timeout));
		this.cache_api_accident_timeout = Integer.parseInt(this.context.getString(R.string.cache_api_accident_timeout));
		this.connection = new UtilHttpConnection(this.context);
		// Only the direction connection gets the cache, using the same cache name and the
		// direction timeout.
		this.connection.setCache(cache, this.context.getString(R.string.cache_name), cache_timeout);
		this.connection.setOnHttpListener(ViewMapView.this);
		
		this.connection_accident = new UtilHttpConnection(this.context);
		this.connection_accident.setOnHttpListener(ViewMapView.this);
		
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, then attached by addView at the end of init, so the layout's
		// own views exist before init looks them up.
		v = vi.inflate(R.layout.view_map, null);
		init();
	}
	
	private void init(){
		// Casts the context to FragmentActivity and finds the fragment by id, so the hosting
		// activity must have added that fragment first.
		final SupportMapFragment fm = ((SupportMapFragment)((FragmentActivity)this.context).getSupportFragmentManager().findFragmentById(R.id.view_mapview));
		view_mapview = fm.getMap();
		view_mapview.getUiSettings().setZoomControlsEnabled(false);
		view_map_info = (ImageView) v.findViewById(R.id.view_map_info);
		view_map_btn_info = (ImageView) v.findViewById(R.id.view_map_btn_info);
		view_map_btn_mylocation = (ImageView) v.findViewById(R.id.view_map_btn_mylocation);
		view_map_loading_frame = (LinearLayout) v.findViewById(R.id.view_map_loading_frame);
		
		// The built-in location layer stays off; my-location is drawn as a custom pin by
		// updateUILocation and panToMyLocation.
		view_mapview.setMyLocationEnabled(false);
		view_mapview.setOnMarkerClickListener(this);
		view_mapview.setOnInfoWindowClickListener(this);
		
		view_map_loading_frame.setVisibility(View.GONE);
		
		// Toggles the info image between VISIBLE and GONE on each tap.
		view_map_btn_info.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(view_map_info.getVisibility()==View.VISIBLE){
					view_map_info.setVisibility(View.GONE);
				}else {
					view_map_info.setVisibility(View.VISIBLE);
				}
			}
		});
		
		view_map_btn_mylocation.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				panToMyLocation();
			}
		});
		
		addView(v);
	}
	
	/**
	 * Hybrid gives satellite imagery with road labels; anything else resets to the normal map.
	 */
	public void setSatelliteMode(boolean isSatelliteMode){
		if(isSatelliteMode){
			view_mapview.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		}else{
			view_mapview.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
	}
	
	public void setMyLocationEnable(boolean enable){
		// The null check lets this be called safely whatever state init left the button in.
		if(view_map_btn_mylocation!=null){
			if(enable){
				view_map_btn_mylocation.setVisibility(View.VISIBLE);
			}else{
				view_map_btn_mylocation.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Replaces the old pin so at most one my-location marker is tracked. The pin goes at the given
	 * coordinates, but the camera moves to the fixed coordinate below rather than to that pin.
	 * Unparsable lat or lng text throws NumberFormatException.
	 */
	public void updateUILocation(String lat, String lng, String address) {
		if (myLocation_marker != null) {
			myLocation_marker.remove();
		}
		
		myLocation = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
		myLocation_marker = view_mapview.addMarker(new MarkerOptions()
		.position(myLocation)
		.title("I'm here.")
		.snippet(address)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.wrapper_pin)));
		
		// โซน เอเชีย
		panTo_myLocation = new CameraPosition.Builder()
		.target(new LatLng(13.730396, 100.722438))
				.zoom(12).bearing(0).tilt(25).build();
		
		changeCamera(CameraUpdateFactory.newCameraPosition(panTo_myLocation));
	}
	
	/**
	 * Only stores the location and address for the next my-location button tap; nothing on the map
	 * changes here.
	 */
	public void updateToMyLocation(String lat, String lng, String address) {
		this.address_text = address;
		this.myLocation = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
	}
	
	/**
	 * With no location stored yet, the old pin is still removed but no new pin is drawn and the
	 * camera stays put.
	 */
	private void panToMyLocation(){
		if (myLocation_marker != null) {
			myLocation_marker.remove();
		}
		
		if(myLocation!=null){
			myLocation_marker = view_mapview.addMarker(new MarkerOptions()
			.position(myLocation)
			.title("I'm here.")
			.snippet(address_text)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.wrapper_pin)));
			
			panTo_myLocation = new CameraPosition.Builder()
			.target(myLocation)
					.zoom(12).bearing(0).tilt(25).build();
			
			changeCamera(CameraUpdateFactory.newCameraPosition(panTo_myLocation));
		}
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		// eventObjData is checked first, so a marker recorded in both maps would go to
		// onInfoWindowClick.
		if(eventObjData!=null && eventObjData.get(marker)!=null){
			HashMap<String, Object> data = eventObjData.get(marker);
			if(listener!=null) this.listener.onInfoWindowClick(data);
		}else if(eventTravelTimeObj!=null && eventTravelTimeObj.get(marker)!=null){
			HashMap<String, Object> data = eventTravelTimeObj.get(marker);
			if(listener!=null) this.listener.onSetSelectedSpinner(data);
		}
	}

	/**
	 * Returns false so the map still does its default click handling, showing the info window and
	 * centering the marker, while the bounce runs.
	 */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Bounces the clicked marker into position.

	    final Handler handler = new Handler();
	    final long start = SystemClock.uptimeMillis();
	    final LatLng marker_location = marker.getPosition();
	    final Projection proj = view_mapview.getProjection();
	    Point startPoint = proj.toScreenLocation(marker_location);
	    // The start point is 100 screen pixels above the marker, turned back into a LatLng so the
	    // marker drops onto its real position.
	    startPoint.offset(0, -100);
	    final LatLng startLatLng = proj.fromScreenLocation(startPoint);
	    final long duration = 1500;


	    final Interpolator interpolator = new BounceInterpolator();

	    handler.post(new Runnable() {

	        @Override
	        public void run() {
	            // Each frame blends from the start LatLng to the true position by the bounced
	            // fraction t of the 1500 ms duration; at t = 1 the marker sits exactly on
	            // marker_location.
	            long elapsed = SystemClock.uptimeMillis() - start;
	            float t =  interpolator.getInterpolation((float) elapsed / duration);
	            double lng = t * marker_location.longitude + (1- t) * startLatLng.longitude;
	            double lat = t * marker_location.latitude + (1- t) * startLatLng.latitude;
	            marker.setPosition(new LatLng(lat, lng));


	            // Frames repeat about every 16 ms until the interpolated fraction reaches 1.
	            if (t < 1.0) {
	                // Post again 16ms later.

	                handler.postDelayed(this, 16);
	            }

	        }

	    });
		return false;
	}
	
	private void changeCamera(CameraUpdate update){
		// A null callback means nothing is notified when the animation finishes or is cancelled.
		view_mapview.animateCamera(update, null);
	}
	
	/**
	 * The first call with isShow true creates the travel-time markers and records each one in
	 * eventTravelTimeObj. Later calls only retitle each marker from its recorded row and toggle
	 * visibility. A first call with isShow false creates nothing.
	 */
	public void setTravelTimeMarker(List<HashMap<String, Object>> data, boolean isShow, String lang){
		if(marker_list_traveltime!=null){
			for (int i = 0; i < marker_list_traveltime.size(); i++) {
				Marker mark_obj = marker_list_traveltime.get(i);
				// Each marker keeps the row it was made from; rows without a position got none.
				HashMap<String, Object> obj = eventTravelTimeObj.get(mark_obj);				
				// Any lang other than "en" in any letter case picks the Thai name; a null lang
				// throws NullPointerException.
				if(lang.equalsIgnoreCase("en")){
					mark_obj.setTitle(String.valueOf(obj.get("name_en")));
				}else{
					mark_obj.setTitle(String.valueOf(obj.get("name_th")));
				}
				mark_obj.setVisible(isShow);
			}
		}else{
			if(isShow){
				marker_list_traveltime = new ArrayList<Marker>();
				if(eventTravelTimeObj==null)   eventTravelTimeObj = new HashMap<Marker, HashMap<String, Object>>();
				for (int i = 0; i < data.size(); i++) {
					HashMap<String, Object> obj = data.get(i);
					// Only empty text skips a row. A missing key becomes the text "null", passes
					// this check and then makes Double.parseDouble throw NumberFormatException.
					if(!String.valueOf(obj.get("lat")).equalsIgnoreCase("") && 
					   !String.valueOf(obj.get("lng")).equalsIgnoreCase("")){
						
						LatLng location = new LatLng(Double.parseDouble(String.valueOf(obj.get("lat"))), Double.parseDouble(String.valueOf(obj.get("lng"))));
						
						Marker mark_obj = null;
						if(lang.equalsIgnoreCase("en")){
							mark_obj = view_mapview.addMarker(new MarkerOptions()
							.position(location)
							.title(String.valueOf(obj.get("name_en"))).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_toll)));
						}else{
							mark_obj = view_mapview.addMarker(new MarkerOptions()
							.position(location)
							.title(String.valueOf(obj.get("name_th"))).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_toll)));
						}

						eventTravelTimeObj.put(mark_obj, obj);
						marker_list_traveltime.add(mark_obj);
					}
				}
			}
		}
	}
	
	/**
	 * Same lazy pattern as the other layers, but the data rows carry item_ keys and every row gets
	 * a marker.
	 */
	public void setVMSMarker(List<HashMap<String, Object>> data, boolean isShow, String lang){
		if(marker_list_vms!=null){
			for (int i = 0; i < marker_list_vms.size(); i++) {
				Marker mark_obj = marker_list_vms.get(i);
				// Markers are matched to data by index, so data must be in the same order as on
				// the first call and at least as long as the marker list, or get(i) throws
				// IndexOutOfBoundsException.
				HashMap<String, Object> obj = data.get(i);				
				if(lang.equalsIgnoreCase("en")){
					mark_obj.setTitle(String.valueOf(obj.get("item_name_en")));
				}else{
					mark_obj.setTitle(String.valueOf(obj.get("item_name_th")));
				}
				mark_obj.setVisible(isShow);
			}
		}else{
			if(isShow){
				marker_list_vms = new ArrayList<Marker>();
				if(eventObjData==null)   eventObjData = new HashMap<Marker, HashMap<String, Object>>();
				// Each row must have parsable item_lat and item_lng; unlike the travel-time layer,
				// no row is skipped.
				for (int i = 0; i < data.size(); i++) {
					HashMap<String, Object> obj = data.get(i);

						LatLng location = new LatLng(Double.parseDouble(String.valueOf(obj.get("item_lat"))), Double.parseDouble(String.valueOf(obj.get("item_lng"))));

						Marker mark_obj = null;
						if(lang.equalsIgnoreCase("en")){
							mark_obj = view_mapview.addMarker(new MarkerOptions()
							.position(location)
							.title(String.valueOf(obj.get("item_name_en"))).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_vms)));
						}else{
							mark_obj = view_mapview.addMarker(new MarkerOptions()
							.position(location)
							.title(String.valueOf(obj.get("item_name_th"))).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_vms)));
						}

						// Recording the row lets an info-window tap on this VMS marker return it
						// through onInfoWindowClick.
						eventObjData.put(mark_obj, obj);
						marker_list_vms.add(mark_obj);
				}
			}
		}
	}
	
	/**
	 * Showing the speed map while routes are cached drops the cached lists and removes their
	 * polylines, so every show reloads the routes from the server. Hiding only makes the existing
	 * polylines invisible.
	 */
	public void setSpeedMap(boolean showSpeedMap){
		// Clearing routeList here sends the code into the else branch below, which starts a fresh
		// request.
		if(showSpeedMap && routeList!=null){
			routeList.clear();
			routeList = null;
			for (Polyline line : polylineList) line.remove();
			polylineList.clear();
			polylineList = null;
		}
		
		// Reached with non-null routeList only when hiding, so the existing lines are just made
		// invisible, not removed.
		if(routeList!=null){
			for (int i = 0; i < polylineList.size(); i++) {
				Polyline line = polylineList.get(i);
				line.setVisible(showSpeedMap);
			}
		}else{
			if(showSpeedMap){
				// Layer controls are disabled and the loading frame shown until onHttpSuccess or
				// onHttpError turns them back.
				this.listener.onSetEnableLayer(false);
				view_map_loading_frame.setVisibility(View.VISIBLE);
				this.connection.setURL(context.getString(R.string.api_derection_highway) +
						"?"+ context.getString(R.string.api_derection_highway_param_01) +"="+ context.getString(R.string.api_derection_highway_param_01_value), "highway_direction");
				this.connection.setMethod(UtilHttpConnection.METHOD_GET);
				this.connection.send(LOGGER);
			}
		}
	}
		
	/**
	 * Builds accident markers straight from a caller's list using lat, lng and topic keys. It does
	 * not store the list in the accidentList field, and each call starts a new
	 * marker_list_accident without removing markers already on the map. A null list does nothing.
	 */
	public void setAccidentMarker(List<HashMap<String, Object>> accidentList){
		if(accidentList!=null){
				marker_list_accident = new ArrayList<Marker>();
				if(eventObjData==null)   eventObjData = new HashMap<Marker, HashMap<String, Object>>();
				Log.e("accidentList", String.valueOf(accidentList.size()));
				for (int i = 0; i < accidentList.size(); i++) {
					HashMap<String, Object> obj = accidentList.get(i);
					LatLng location = new LatLng(Double.parseDouble(String.valueOf(obj.get("lat"))), Double.parseDouble(String.valueOf(obj.get("lng"))));
					Marker mark_obj = null;
					mark_obj = view_mapview.addMarker(new MarkerOptions()
					.position(location)
					.title(String.valueOf(obj.get("topic"))).icon(BitmapDescriptorFactory.fromResource(R.drawable.wrapper_pin_incident)));
					eventObjData.put(mark_obj, obj);
					marker_list_accident.add(mark_obj);
				}
		}
	}
	
	/**
	 * Works in three stages: with no fetched accidentList a show request fetches it, with data but
	 * no markers it builds them, and once both exist it only retitles and toggles. onHttpSuccess
	 * stores the fetched list and calls this again with true, which builds the markers.
	 */
	public void setAccidentMarker(boolean isShow, String lang){
		if(this.accidentList!=null){
			if(marker_list_accident!=null){
				for (int i = 0; i < marker_list_accident.size(); i++) {
					Marker mark_obj = marker_list_accident.get(i);
					// Markers were built from this same list in order, so index i gives each
					// marker its own row.
					HashMap<String, Object> obj = this.accidentList.get(i); 				
					if(lang.equalsIgnoreCase("en")){
						mark_obj.setTitle(String.valueOf(obj.get("item_name_en")));
						mark_obj.setSnippet(String.valueOf(obj.get("item_detail_en")));
					}else{
						mark_obj.setTitle(String.valueOf(obj.get("item_name_th")));
						mark_obj.setSnippet(String.valueOf(obj.get("item_detail_th")));
					}
					mark_obj.setVisible(isShow);
				}
			}else{
				if(isShow){
					marker_list_accident = new ArrayList<Marker>();
					if(eventObjData==null)   eventObjData = new HashMap<Marker, HashMap<String, Object>>();
					for (int i = 0; i < this.accidentList.size(); i++) {
						HashMap<String, Object> obj = this.accidentList.get(i);
						LatLng location = new LatLng(Double.parseDouble(String.valueOf(obj.get("item_lat"))), Double.parseDouble(String.valueOf(obj.get("item_lng"))));
						Marker mark_obj = null;
						if(lang.equalsIgnoreCase("en")){
							mark_obj = view_mapview.addMarker(new MarkerOptions()
							.position(location)
							.title(String.valueOf(obj.get("item_name_en"))).snippet(String.valueOf(obj.get("item_detail_en"))).icon(BitmapDescriptorFactory.fromResource(R.drawable.wrapper_pin_incident)));
						}else{
							mark_obj = view_mapview.addMarker(new MarkerOptions()
							.position(location)
							.title(String.valueOf(obj.get("item_name_th"))).snippet(String.valueOf(obj.get("item_detail_th"))).icon(BitmapDescriptorFactory.fromResource(R.drawable.wrapper_pin_incident)));
						}
						
						eventObjData.put(mark_obj, obj);
						marker_list_accident.add(mark_obj);
					}
				}
			}
		}else{
			if(isShow){
				// The "marker_accident" key makes onHttpSuccess wrap the body and route it to the
				// accident branch.
				this.connection_accident.setURL(context.getString(R.string.api_pintype) +
						"?"+ context.getString(R.string.api_pintype_param_01) +"="+ context.getString(R.string.api_key_value) + 
						"&"+ context.getString(R.string.api_pintype_param_02) +"="+ context.getString(R.string.content_type_key_06), "marker_accident");
				this.connection_accident.setMethod(UtilHttpConnection.METHOD_GET);
				this.connection_accident.send(LOGGER);
			}
		}
	}
	
	/**
	 * Same pattern as setVMSMarker, but sets a detail snippet as well as the title and uses the
	 * CCTV pin.
	 */
	public void setCCTVMarker(List<HashMap<String, Object>> data, boolean isShow, String lang){
		if(marker_list_cctv!=null){
			for (int i = 0; i < marker_list_cctv.size(); i++) {
				Marker mark_obj = marker_list_cctv.get(i);
				// Pairs markers with data by index, so the list must keep the order and length it
				// had when the markers were built.
				HashMap<String, Object> obj = data.get(i);				
				if(lang.equalsIgnoreCase("en")){
					mark_obj.setTitle(String.valueOf(obj.get("item_name_en")));
					mark_obj.setSnippet(String.valueOf(obj.get("item_detail_en")));
				}else{
					mark_obj.setTitle(String.valueOf(obj.get("item_name_th")));
					mark_obj.setSnippet(String.valueOf(obj.get("item_detail_th")));
				}
				mark_obj.setVisible(isShow);
			}
		}else{
			if(isShow){
				marker_list_cctv = new ArrayList<Marker>();
				if(eventObjData==null)   eventObjData = new HashMap<Marker, HashMap<String, Object>>();
				for (int i = 0; i < data.size(); i++) {
					HashMap<String, Object> obj = data.get(i);
					LatLng location = new LatLng(Double.parseDouble(String.valueOf(obj.get("item_lat"))), Double.parseDouble(String.valueOf(obj.get("item_lng"))));
					Marker mark_obj = null;
					if(lang.equalsIgnoreCase("en")){
						mark_obj = view_mapview.addMarker(new MarkerOptions()
						.position(location)
						.title(String.valueOf(obj.get("item_name_en"))).snippet(String.valueOf(obj.get("item_detail_en"))).icon(BitmapDescriptorFactory.fromResource(R.drawable.wrapper_pin_cctv)));
					}else{
						mark_obj = view_mapview.addMarker(new MarkerOptions()
						.position(location)
						.title(String.valueOf(obj.get("item_name_th"))).snippet(String.valueOf(obj.get("item_detail_th"))).icon(BitmapDescriptorFactory.fromResource(R.drawable.wrapper_pin_cctv)));
					}
					
					eventObjData.put(mark_obj, obj);
					marker_list_cctv.add(mark_obj);
				}
			}
		}
	}
	
	/**
	 * Draws the start (a_) and end (b_) markers when isShow is true and centers the camera on the
	 * start at zoom 12, tilt 25. These markers are not kept in any list or in eventObjData.
	 */
	public void setTollPlazaMarker(HashMap<String, Object> obj, boolean isShow, String lang){
		// Both coordinates are parsed and the camera moves before isShow is checked, so a call
		// with isShow false still pans to the start point.
		LatLng location_end = new LatLng(Double.parseDouble(String.valueOf(obj.get("b_lat"))), Double.parseDouble(String.valueOf(obj.get("b_lng"))));
		LatLng location_start = new LatLng(Double.parseDouble(String.valueOf(obj.get("a_lat"))), Double.parseDouble(String.valueOf(obj.get("a_lng"))));
		
		panTo_myLocation = new CameraPosition.Builder()
		.target(location_start)
				.zoom(12).bearing(0).tilt(25).build();
		
		changeCamera(CameraUpdateFactory.newCameraPosition(panTo_myLocation));
		
		// "en" in any letter case chooses the English names; any other lang with isShow true
		// chooses the Thai names.
		if(isShow && lang.equalsIgnoreCase("en")){
			view_mapview.addMarker(new MarkerOptions()
			.position(location_end)
			.title(String.valueOf(obj.get("b_name_en"))).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_b)));
			
			view_mapview.addMarker(new MarkerOptions()
			.position(location_start)
			.title(String.valueOf(obj.get("a_name_en"))).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_a)));
		}else if(isShow){
			view_mapview.addMarker(new MarkerOptions()
			.position(location_end)
			.title(String.valueOf(obj.get("b_name_th"))).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_b)));
			
			view_mapview.addMarker(new MarkerOptions()
			.position(location_start)
			.title(String.valueOf(obj.get("a_name_th"))).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_a)));
		}
		
		
		
	}
	
	/**
	 * Lazy toll-plaza layer: built once on the first show, then retitled and toggled by index
	 * against data, as the CCTV layer is.
	 */
	public void setTollPlazaMarker(List<HashMap<String, Object>> data, boolean isShow, String lang){
		if(marker_list_tollplaza!=null){
			for (int i = 0; i < marker_list_tollplaza.size(); i++) {
				Marker mark_obj = marker_list_tollplaza.get(i);
				HashMap<String, Object> obj = data.get(i);				
				if(lang.equalsIgnoreCase("en")){
					mark_obj.setTitle(String.valueOf(obj.get("item_name_en")));
					mark_obj.setSnippet(String.valueOf(obj.get("item_detail_en")));
				}else{
					mark_obj.setTitle(String.valueOf(obj.get("item_name_th")));
					mark_obj.setSnippet(String.valueOf(obj.get("item_detail_th")));
				}
				mark_obj.setVisible(isShow);
			}
		}else{
			if(isShow){
				marker_list_tollplaza = new ArrayList<Marker>();
				if(eventObjData==null)   eventObjData = new HashMap<Marker, HashMap<String, Object>>();
				for (int i = 0; i < data.size(); i++) {
					HashMap<String, Object> obj = data.get(i);
					LatLng location = new LatLng(Double.parseDouble(String.valueOf(obj.get("item_lat"))), Double.parseDouble(String.valueOf(obj.get("item_lng"))));
					Marker mark_obj = null;
					if(lang.equalsIgnoreCase("en")){
						mark_obj = view_mapview.addMarker(new MarkerOptions()
						.position(location)
						.title(String.valueOf(obj.get("item_name_en"))).snippet(String.valueOf(obj.get("item_detail_en"))).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_toll)));
					}else{
						mark_obj = view_mapview.addMarker(new MarkerOptions()
						.position(location)
						.title(String.valueOf(obj.get("item_name_th"))).snippet(String.valueOf(obj.get("item_detail_th"))).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_toll)));
					}
					
					eventObjData.put(mark_obj, obj);
					marker_list_tollplaza.add(mark_obj);
				}
			}
		}
	}
	
	@Override
	public void onHttpError(final String msg) {
		this.handler.post(new Runnable() {
		    public void run() {
		    	view_map_loading_frame.setVisibility(View.GONE);
		    	listener.onSetEnableLayer(true);
		    	Global.showToast(ViewMapView.this.context, msg);
		    }
		});
	}

	@Override
	public void onHttpSuccess(final String data, final String connection_key) {
		this.handler.post(new Runnable() {
		    public void run() {
		    	try {
		    		// Accident responses are wrapped in a "data" object before parsing, so the
		    		// accident branch below reads its list under "data".
		    		if(connection_key.equalsIgnoreCase("marker_accident")){
		    			json = new JSONParser("{\"data\":"+ data +"}");
		    		}else{
		    			json = new JSONParser(data);
		    		}
					
					result = json.convertJson2HashMap();
					// Only a res-code of "200" is acted on. The key picks the branch:
					// "highway_direction" draws routes, and any other key is treated as the
					// accident list.
					if(String.valueOf(result.get("res-code")).equalsIgnoreCase("200")){
						if(connection_key.equalsIgnoreCase("highway_direction")){
							// Route drawing expects each route in "datajson" to hold "linkdataasc"
							// and "linkdatadesc" lists.
							routeList = (List<HashMap<String, Object>>) result.get("datajson");
							updateHighwayRoute();
						}else{
							accidentList = (List<HashMap<String, Object>>) result.get("data");
							setAccidentMarker(true,Global.getSettingLanguage(ViewMapView.this.context));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					view_map_loading_frame.setVisibility(View.GONE);
					listener.onSetEnableLayer(true);
					if(Global.getSettingLanguage(ViewMapView.this.context).equalsIgnoreCase("en")){
						Global.showAlertDialog(ViewMapView.this.context, ViewMapView.this.context.getString(R.string.error_map_msg_001_en));
					}else{
						Global.showAlertDialog(ViewMapView.this.context, ViewMapView.this.context.getString(R.string.error_map_msg_001_th));
					}				
				}
		    }
		});
	}
	
	/**
	 * Rebuilds polylineList from routeList, so setSpeedMap can later hide or remove every line
	 * drawn here. Each route draws its ascending links and then its descending links, all at width
	 * 7.
	 */
	private void updateHighwayRoute(){
		polylineList = new ArrayList<Polyline>();
		for (int i = 0; i < routeList.size(); i++) {
			HashMap<String, Object> routeObj = routeList.get(i);
			List<HashMap<String, Object>> linkdataasc = (List<HashMap<String, Object>>) routeObj.get("linkdataasc");
			drawRoute(linkdataasc, DIRECTION_RIGHT, 7);
			List<HashMap<String, Object>> linkdatadesc = (List<HashMap<String, Object>>) routeObj.get("linkdatadesc");
			drawRoute(linkdatadesc, DIRECTION_LEFT, 7);
		}
		view_map_loading_frame.setVisibility(View.GONE);
		this.listener.onSetEnableLayer(true);
	}
	
	/**
	 * Adds one polyline per link. A link with no "polyllink" list, or a point entry with no
	 * "point", adds fewer points, but the polyline is still added and recorded.
	 */
	private void drawRoute(List<HashMap<String, Object>> route, String direction, float width){
			for (int i = 0; i < route.size(); i++) {
				PolylineOptions rectOptions = new PolylineOptions();
				HashMap<String, Object> routeData = route.get(i);
				List<HashMap<String, Object>> polylinkList = (List<HashMap<String, Object>>) routeData.get("polyllink");
				if(polylinkList!=null){
					for (int j = 0; j < polylinkList.size(); j++) {
						HashMap<String, Object> polylinePoint = (HashMap<String, Object>) polylinkList.get(j).get("point");
						if(polylinePoint!=null){
							double latitude = Double.parseDouble(String.valueOf(polylinePoint.get("lat")));
							double longitude = Double.parseDouble(String.valueOf(polylinePoint.get("lng")));
							rectOptions.add(new LatLng(latitude, longitude));
						}
					}
				}

				Polyline line = view_mapview.addPolyline(rectOptions);
				String speed = "";
				// A speeddesc that is missing or null becomes the text "null", so speedasc is used
				// instead. For example, speeddesc missing and speedasc "20" gives speed "20".
				if(String.valueOf(routeData.get("speeddesc")).equalsIgnoreCase("null")){
					speed = String.valueOf(routeData.get("speedasc"));
				}else{
					speed = String.valueOf(routeData.get("speeddesc"));
				}

				// If both are absent the speed becomes "0" and the line is drawn white instead of
				// going through routeColor.
				if (speed.equalsIgnoreCase("null")) {
					speed = "0";
				}

				if (speed.equalsIgnoreCase("0")) {
					line.setColor(Color.WHITE);
				} else {
					// The speed text must be a plain integer; text like "12.5" makes
					// Integer.parseInt throw NumberFormatException.
					line.setColor(routeColor(Integer.parseInt(speed)));
				}

				line.setWidth(width);
				polylineList.add(line);
			}
	}
	
	/**
	 * Picks one of four ARGB colors by speed band: 0 to 5, 6 to 15, 16 to 25, and everything else,
	 * which includes any speed over 25 and any negative value. For example, 12 falls in the second
	 * band and 30 in the last.
	 */
	private int routeColor(int speed){
		int color = 0;
		if (speed >= 0 && speed <= 5) {
			color = Color.parseColor("#fffe0000");
		} else if (speed >= 6 && speed <= 15) {
			color = Color.parseColor("#ffff7e00");
		} else if (speed >= 16 && speed <= 25) {
			color = Color.parseColor("#fff8f603");
		} else {
			color = Color.parseColor("#ff00ff01");
		}
		
		return color;
	}
	
	/**
	 * onSetEnableLayer(false) is sent before a route load and true once it ends; onInfoWindowClick
	 * gets the row behind a VMS, CCTV, toll or accident marker; onSetSelectedSpinner gets a
	 * travel-time row.
	 */
	public interface OnViewMapListener {
		public void onSetEnableLayer(boolean isEnable);
		public void onInfoWindowClick(HashMap<String, Object> eventObj);
		public void onSetSelectedSpinner(HashMap<String, Object> traveltimeObj);
	}

	/**
	 * Draws a caller's routes at width 10, one per entry, colored by its "speed" value. These
	 * lines are not added to polylineList, so setSpeedMap cannot hide or remove them.
	 */
	public void updateHighwayRoute(List<HashMap<String, Object>> routeList) {
		String speed = "";
		this.listener.onSetEnableLayer(false);
		view_map_loading_frame.setVisibility(View.VISIBLE);
		
		for (int i = 0; i < routeList.size(); i++) {
			HashMap<String, Object> routeObj = routeList.get(i);
			
			PolylineOptions rectOptions = new PolylineOptions();
			List<HashMap<String, Object>> polyllink = (List<HashMap<String, Object>>) routeObj.get("polyllink");
			if(polyllink!=null){
				// speed is declared outside the loop, so a route without polyllink reuses the
				// previous route's speed. If the first route has none, Integer.parseInt gets empty
				// text and throws NumberFormatException.
				speed = String.valueOf(routeObj.get("speed"));
				for (int j = 0; j < polyllink.size(); j++) {
					HashMap<String, Object> polylinePoint = (HashMap<String, Object>) polyllink.get(j).get("point");
					if(polylinePoint!=null){
						double latitude = Double.parseDouble(String.valueOf(polylinePoint.get("lat")));
						double longitude = Double.parseDouble(String.valueOf(polylinePoint.get("lng")));
						rectOptions.add(new LatLng(latitude, longitude));
					}
				}
			}

			// Added even when no points were collected, giving an empty polyline.
			Polyline line = view_mapview.addPolyline(rectOptions);
			line.setColor(routeColor(Integer.parseInt(speed)));
			line.setWidth(10);
		}
		view_map_loading_frame.setVisibility(View.GONE);
		this.listener.onSetEnableLayer(true);
	}
}
