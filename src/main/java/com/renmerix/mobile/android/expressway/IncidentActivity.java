/*
 * Lets a logged-in user file an incident report with a topic, a description and one photo, and
 * uploads all three in one POST. While the activity is resumed, a LocationService broadcasts
 * coordinates, and the receiver keeps them in fields. setGeoTagging writes those coordinates into
 * camera photos' EXIF data, and postContent later reads the coordinates back out of the chosen
 * image's EXIF, so an upload needs a geotagged image. Picked photos arrive in onActivityResult,
 * are decoded off the UI thread by DownloadAsync and are shown through setPreviewImage. Upload
 * progress and the server reply arrive through UtilHttpConnection callbacks, which post their view
 * changes through the handler.
 */
package com.renmerix.mobile.android.expressway;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.library.utils.DecodeUtils;
import com.aviary.android.feather.library.utils.ImageLoader;
import com.renmerix.core.http.UtilHttpConnection;
import com.renmerix.core.io.CacheObj;
import com.renmerix.core.io.UtilFileObject;
import com.renmerix.mobile.android.expressway.json.JSONParser;
import com.renmerix.mobile.android.expressway.service.LocationService;
import com.renmerix.mobile.android.expressway.util.Global;
import com.renmerix.mobile.android.expressway.view.ViewLogin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Acts as the click, login and HTTP listener for its own views and connection, so every callback
 * below works on this instance's fields.
 */
public class IncidentActivity extends Activity 
								implements View.OnClickListener, 
											ViewLogin.OnLoginListener, 
											UtilHttpConnection.OnHttpListener, 
											UtilHttpConnection.OnDataTransferListener{

	private Intent intent_service;
	private JSONParser json;
	private HashMap<String, Object> result;
	
	private ImageView  		report_btn_back,
	view_incident_btn_upload,
	view_incident_btn_submit,
	view_incidentreporter_pix_remove,
	view_incidentreporter_pix_preview;

	private RelativeLayout view_incidentreport_preview_frame, 
	view_incidentreporter_login_frame,
	view_incidentreporter_loading_frame;

	private LinearLayout view_incidentreporter_loading_type_1,
	view_incidentreporter_loading_type_2,
	view_incidentreporter_frame;
	
	private EditText view_incident_edit_topic,
	view_incident_edit_description;

	private TextView report_header_txt,
	upload_progress_text;

	private ProgressBar upload_progress_horizontal;
	
	private UtilHttpConnection connection;
	
	/**
	 * Photo chosen for the report; null means there is none. It is set from camera or gallery
	 * results and cleared by the remove button and after a successful post.
	 */
	private Uri imageUri = null;
	/**
	 * Last coordinates and address from the location broadcast, kept as strings; they stay empty
	 * until the first broadcast, and setGeoTagging does nothing while latitude or longitude is
	 * empty.
	 */
	private String latitude = "",
			longitude = "",
			address_text="";
	
    /**
     * Passed to connection.send when uploading.
     */
    private boolean LOGGER = false;
	
    /**
     * Created while the activity is constructed, so on the main thread; HTTP callbacks post
     * through it to touch views.
     */
    Handler handler = new Handler();
    
    private CacheObj cache = null;
	/**
	 * Folder for camera photos under the cache directory on external storage, set in onCreate.
	 */
	private String PATH_PHOTO = "";
	
	private UtilFileObject file = null;
	private String fObject_config_name = "";
	private String fObject_config_path = "";
	private int imageWidth = 0, imageHeight = 0;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		

		// Stops the location service before finishing, as the back button does; returns false for
		// every key, so no key event is reported as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopService(intent_service);
			finish();
		}
		return false;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_incidentreport);
		
		// Built once here so onResume, onPause and both back paths start and stop the same
		// service.
		intent_service = new Intent(this, LocationService.class);
		
		cache = new CacheObj(this, getString(R.string.cache_name));
		fObject_config_path = Environment.getExternalStorageDirectory()+ "/"+ cache.getcacheId();
		
		PATH_PHOTO = Environment.getExternalStorageDirectory()+ "/"+ cache.getcacheId()+ "/"+ getString(R.string.photo_folder);
		UtilFileObject.chkDir(PATH_PHOTO);
		
		UtilFileObject.chkDir(fObject_config_path);
		
		// Preview decode bounds are two-thirds of the screen; a 1080 by 1920 screen gives 720 by
		// 1280.
		imageWidth = (int) (Global.getScreenWidth(this)/1.5);
		imageHeight = (int) (Global.getScreenHeight(this)/1.5);
		
		// init must come after setContentView, since it looks up every view by id.
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Started on every resume and stopped on pause and by the back paths. The receiver is
		// restricted to senders holding MAPS_RECEIVE.
		startService(intent_service);
		registerReceiver(broadcastReceiver, new IntentFilter("com.renmerix.mobile.android.expressway.service.location_tracker"), Manifest.permission.MAPS_RECEIVE, null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Undoes the registration made in onResume; Android throws IllegalArgumentException when
		// unregistering a receiver that is not registered, so these two calls must stay paired.
		unregisterReceiver(broadcastReceiver);
		stopService(intent_service);
	}

	private void init() {
		

		report_btn_back = (ImageView)findViewById(R.id.report_btn_back);

		report_header_txt = (TextView)findViewById(R.id.report_header_txt);

		// Any language other than "en", compared ignoring case, gets the _th header string.
		if(Global.getSettingLanguage(this).equalsIgnoreCase("en")) {
			report_header_txt.setText(R.string.menu_002);
		} else {
			report_header_txt.setText(R.string.menu_002_th);
		}
		
		view_incident_edit_topic = (EditText)findViewById(R.id.view_incident_edit_topic);
		view_incident_edit_description = (EditText)findViewById(R.id.view_incident_edit_description);
		
		view_incident_btn_upload = (ImageView)findViewById(R.id.view_incident_btn_upload);
		view_incident_btn_submit = (ImageView)findViewById(R.id.view_incident_btn_submit);
		view_incidentreporter_pix_remove = (ImageView)findViewById(R.id.view_incidentreporter_pix_remove);
		view_incidentreporter_pix_preview = (ImageView)findViewById(R.id.view_incidentreporter_pix_preview);
		
		view_incidentreport_preview_frame = (RelativeLayout)findViewById(R.id.view_incidentreport_preview_frame);
		view_incidentreporter_frame = (LinearLayout)findViewById(R.id.view_incidentreporter_frame);
		view_incidentreporter_login_frame = (RelativeLayout)findViewById(R.id.view_incidentreporter_login_frame);
		view_incidentreporter_loading_frame = (RelativeLayout)findViewById(R.id.view_incidentreporter_loading_frame);
		view_incidentreporter_loading_type_1 = (LinearLayout)findViewById(R.id.view_incidentreporter_loading_type_1);
		view_incidentreporter_loading_type_2 = (LinearLayout)findViewById(R.id.view_incidentreporter_loading_type_2);
		
		upload_progress_text = (TextView)findViewById(R.id.upload_progress_text);
		upload_progress_horizontal = (ProgressBar)findViewById(R.id.upload_progress_horizontal);
		
		// An empty stored login user hides the form and shows a ViewLogin in its place;
		// onLoginSuccess swaps them back.
		if (Global.getLoginUser(IncidentActivity.this).equalsIgnoreCase(""))
		{
			view_incidentreporter_frame.setVisibility(View.GONE);
			view_incidentreporter_login_frame.addView(new ViewLogin(this, this));
			view_incidentreporter_login_frame.setVisibility(View.VISIBLE);
		}
		else
		{
			view_incidentreporter_frame.setVisibility(View.VISIBLE);
			view_incidentreporter_login_frame.setVisibility(View.GONE);
		}
		
		report_btn_back.setOnClickListener(this);
		// The loading overlay gets this listener, but onClick has no case for its id, so taps on
		// it are absorbed instead of reaching the form below.
		view_incidentreporter_loading_frame.setOnClickListener(this);
		view_incident_btn_upload.setOnClickListener(this);
		view_incident_btn_submit.setOnClickListener(this);
		view_incidentreporter_pix_remove.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
			case R.id.report_btn_back:
			{
				stopService(intent_service);
				finish();
			}
			break;
			case R.id.view_incident_btn_upload:
			{
				// The chosen or captured photo comes back through onActivityResult.
				Global.showPhotoDialog(this, PATH_PHOTO);
			}
			break;
			case R.id.view_incident_btn_submit:
			{
				postContent();
			}
			break;
			case R.id.view_incidentreporter_pix_remove:
			{
				// With the uri cleared, postContent treats the report as having no photo.
				imageUri = null;
				view_incidentreport_preview_frame.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	@Override
	public void onLoginSuccess() {
		view_incidentreporter_frame.setVisibility(View.VISIBLE);
		view_incidentreporter_login_frame.setVisibility(View.GONE);
	}
	
	/**
	 * Called by ViewLogin during login and uses the type_1 loading view; uploads in postContent
	 * use type_2 instead.
	 */
	@Override
	public void onShowLoadingFrame(boolean visible) {
		if(visible)
		{
			view_incidentreporter_loading_frame.setVisibility(View.VISIBLE);
			view_incidentreporter_loading_type_1.setVisibility(View.VISIBLE);
			view_incidentreporter_loading_type_2.setVisibility(View.GONE);
		}
		else
		{
			view_incidentreporter_loading_frame.setVisibility(View.GONE);
			view_incidentreporter_loading_type_1.setVisibility(View.GONE);			
			view_incidentreporter_loading_type_2.setVisibility(View.GONE);
		}
	}

	/**
	 * Posted to the handler so the views change on the main thread. The text changes only for
	 * progress up to 100, while the bar takes any value; for 42 the text is loading_msg_03
	 * followed by "42%".
	 */
	@Override
	public void onProcess(final int progress) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(upload_progress_text!=null && progress<=100) {
					upload_progress_text.setText(getText(R.string.loading_msg_03)+String.valueOf(progress)+"%");
				}
				
				if(upload_progress_horizontal!=null) {
					upload_progress_horizontal.setProgress(progress);
				}
			}
		});
		
	}

	/**
	 * Shows a generic error and hides the whole loading overlay; the message from the connection
	 * is not shown.
	 */
	@Override
	public void onHttpError(String msg) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				Global.showAlertDialog(IncidentActivity.this, getString(R.string.error_msg_004));
				view_incidentreporter_loading_frame.setVisibility(View.GONE);
				view_incidentreporter_loading_type_1.setVisibility(View.GONE);			
				view_incidentreporter_loading_type_2.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onHttpSuccess(final String data, String connection_key) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					json = new JSONParser ( data );
					result = json.convertJson2HashMap();
					
					// Needs both res-code and code to be "200"; a missing key becomes the string
					// "null" through String.valueOf and fails the check.
					if(String.valueOf(result.get("res-code")).equalsIgnoreCase("200")) {

						if(String.valueOf(result.get("code")).equalsIgnoreCase("200")) {
						
							// On success the form and photo are reset for a new report.
							view_incident_edit_topic.setText("");
							view_incident_edit_description.setText("");
							
							imageUri = null;
							view_incidentreport_preview_frame.setVisibility(View.GONE);
							
							Global.showAlertDialog(IncidentActivity.this, getString(R.string.loading_msg_04));
													
						} else {
							// Otherwise the server's description becomes the alert text.
							Global.showAlertDialog(IncidentActivity.this, String.valueOf(result.get("description")));
						}
						
					} else {
						Global.showAlertDialog(IncidentActivity.this, getString(R.string.error_msg_004));
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					Global.showAlertDialog(IncidentActivity.this, getString(R.string.error_msg_004));
				}
					
				
				// Runs whichever branch ran, including a JSONException, so the overlay comes down
				// once a reply is handled.
				view_incidentreporter_loading_frame.setVisibility(View.GONE);
				view_incidentreporter_loading_type_1.setVisibility(View.GONE);			
				view_incidentreporter_loading_type_2.setVisibility(View.GONE);
				
			}
		});
		
	}

	
	
	/**
	 * Uploads only when topic, description and photo are all present. Every other case gets an
	 * alert: all three empty gives error_msg_008, text without a photo gives error_msg_007, topic
	 * and photo without a description gives error_msg_006, and any other mix, such as an empty
	 * topic with a description, gives error_msg_005.
	 */
	private void postContent() {
		
		if(   String.valueOf(view_incident_edit_topic.getText()).equalsIgnoreCase("")
			&& String.valueOf(view_incident_edit_description.getText()).equalsIgnoreCase("")
			&& imageUri==null)
		{
			Global.showAlertDialog(this, getString(R.string.error_msg_008));
		}
		else if(    !String.valueOf(view_incident_edit_topic.getText()).equalsIgnoreCase("")
			&& !String.valueOf(view_incident_edit_description.getText()).equalsIgnoreCase("")
			&& imageUri!=null)
		{
		
			connection = new UtilHttpConnection(this, this);
			connection.setOnHttpListener(this);
			connection.setURL(getString(R.string.api_post_accident), "upload_photo");
			
			try 
			{
				connection.addField(getString(R.string.api_post_accident_01), getString(R.string.api_key_value));
				// Topic and description are URL-encoded as UTF-8 before being added.
				connection.addField(getString(R.string.api_post_accident_02), URLEncoder.encode(String.valueOf(view_incident_edit_topic.getText()), "UTF-8") );
				connection.addField(getString(R.string.api_post_accident_03), URLEncoder.encode(String.valueOf(view_incident_edit_description.getText()), "UTF-8") );
				
			
				String path = new File(imageUri.toString()).getPath();
				if(path.indexOf("file:/")!=-1) {
					path = path.substring(5, path.length());
				} else {
					path = Global.getRealPathFromURI(this, imageUri);
				}
	
				// The coordinates sent come from the image's EXIF tags, not from the latitude and
				// longitude fields, which these locals shadow. A missing tag becomes the string
				// "null" through String.valueOf.
				ExifInterface exif = new ExifInterface(path);
				String latitude = String.valueOf(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
				String longitude = String.valueOf(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
				String latitude_ref = String.valueOf(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
				String longitude_ref = String.valueOf(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
				
				if(!latitude.equalsIgnoreCase("null") && !longitude.equalsIgnoreCase("null")) {
					
					// Any latitude ref other than "N", and any longitude ref other than "E", makes
					// the value negative, so south and west come out below zero.
					if(latitude_ref.equals("N")) {
					    latitude = String.valueOf(convertToDegree(latitude));
					} else {
					    latitude = String.valueOf(0 - convertToDegree(latitude));
					}
	
					if(longitude_ref.equals("E")){
					    longitude = String.valueOf(convertToDegree(longitude));
					} else {
					    longitude = String.valueOf(0 - convertToDegree(longitude));
					}
	
					connection.addField(getString(R.string.api_post_accident_04), latitude);
					connection.addField(getString(R.string.api_post_accident_05), longitude);
					
					connection.addFile(getString(R.string.api_post_accident_06), new File(path), "jpg");
	
					connection.setMethod(UtilHttpConnection.METHOD_POST);
					// After send, the type_2 overlay with the progress bar is shown; onProcess,
					// onHttpSuccess and onHttpError later update and hide it.
					connection.send(LOGGER);
					
					view_incidentreporter_loading_frame.setVisibility(View.VISIBLE);
					view_incidentreporter_loading_type_1.setVisibility(View.GONE);			
					view_incidentreporter_loading_type_2.setVisibility(View.VISIBLE);
				
				} else {
					// An image without GPS latitude and longitude is not uploaded.
					Global.showAlertDialog(this, getString(R.string.error_msg_009));
				}
				
			} catch (UnsupportedEncodingException e) {
				// An encoding failure is only logged, with no alert and no upload.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Any IOException here, such as failing to read the image's EXIF, shows
				// error_msg_007.
				Global.showAlertDialog(this, getString(R.string.error_msg_007));
			}
		} 
		else if(   !String.valueOf(view_incident_edit_topic.getText()).equalsIgnoreCase("")
				&& !String.valueOf(view_incident_edit_description.getText()).equalsIgnoreCase("")
				&& imageUri==null)
		{
			Global.showAlertDialog(this, getString(R.string.error_msg_007));
		} 
		else if(   !String.valueOf(view_incident_edit_topic.getText()).equalsIgnoreCase("")
				&& String.valueOf(view_incident_edit_description.getText()).equalsIgnoreCase("")
				&& imageUri!=null)
		{
			Global.showAlertDialog(this, getString(R.string.error_msg_006));
		}
		else
		{
			Global.showAlertDialog(this, getString(R.string.error_msg_005));
		}
	}
	
	/**
	 * Converts an EXIF "d/d,m/m,s/s" rational string to decimal degrees.
	 */
	private Float convertToDegree(String stringDMS) {
	    // Expects three comma-separated rationals, each divided numerator by denominator, then
	    // adds minutes/60 and seconds/3600. For "51/1,30/1,15000/1000" that is 51 + 0.5 + 15/3600,
	    // about 51.50417. The result is unsigned, and postContent applies the sign from the ref
	    // tag.
	    String[] DMS = stringDMS.split(",", 3);

	    String[] stringD = DMS[0].split("/", 2);
	    Double D0 = new Double(stringD[0]);
	    Double D1 = new Double(stringD[1]);
	    Double degrees = D0/D1;

	    String[] stringM = DMS[1].split("/", 2);
	    Double M0 = new Double(stringM[0]);
	    Double M1 = new Double(stringM[1]);
	    Double minutes = M0/M1;

	    String[] stringS = DMS[2].split("/", 2);
	    Double S0 = new Double(stringS[0]);
	    Double S1 = new Double(stringS[1]);
	    Double seconds = S0/S1;

	    return new Float(degrees + (minutes/60) + (seconds/3600));
	}
	

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
		// Only RESULT_OK is handled, so a cancelled pick leaves the current photo as it was.
		if(resultCode == RESULT_OK) 
		{
            switch(requestCode) 
            {
            	case Global.ACTION_REQUEST_CAMERA:
            	{
            		// A camera result with a data uri points at an image that is already saved;
            		// its "path" extra, when present, is geotagged before the preview loads.
            		if(data.getData()!=null) 
            		{
			        	if(data.getExtras().containsKey("path"))
			        	{
			        		String path = data.getExtras().getString("path");
			        		setGeoTagging(path);
			        	}
            			
	            		imageUri = data.getData();
	                    loadAsync(imageUri);
            		}
            		else
            		{        		    			        	
	        			// Without a uri, the camera returns only a "data" bitmap extra. That
	        			// bitmap is saved as a quality-100 JPEG under the next file name in the
	        			// photo folder, geotagged, passed to Global.updateMedia and then previewed
	        			// from its file uri.
	        			Bitmap bmp_original = (Bitmap) data.getExtras().get("data");
	        			
	        			String path = Global.getNextFileName_JPG(PATH_PHOTO);
	        			File file = new File(path);
	
	        			FileOutputStream out;
	    				// If saving fails, the error is only logged and no preview is loaded.
	    				try 
	    				{
	    					out = new FileOutputStream(file);
	    					bmp_original.compress(Bitmap.CompressFormat.JPEG, 100, out);
	    					out.flush();
	    			        out.close();
	
	    			        // Geotagging comes after the stream is closed, because ExifInterface
	    			        // reads and rewrites the finished file.
	    			        setGeoTagging(path);
	    			        
	    			        Global.updateMedia(this, path);
						    
	    				    imageUri = Uri.fromFile(file);
	        			    loadAsync(imageUri);	    			        
    				        
	    				} 
	    				catch (FileNotFoundException e) 
	    				{
	    					e.printStackTrace();
	    				}
	    				catch (IOException e) 
	    				{
	    					e.printStackTrace();		    					
	    				} 
	    				catch (Exception e)
	    				{
	    					e.printStackTrace();
	    				}
        			}

                    break;
            	}
                case Global.ACTION_REQUEST_GALLERY:
                {                	
                
                	// Gallery results are previewed as they are, without geotagging.
                	imageUri = data.getData();
                    loadAsync(imageUri);
                    break;
                }
            }            
		}
    }
	
    /**
     * Each call starts a new DownloadAsync, and nothing cancels an earlier one that is still
     * running.
     */
    private void loadAsync(Uri uri) 
    {
    	DownloadAsync task = new DownloadAsync();
    	task.execute(uri);    		
    } 
    
    /**
     * Writes the last received location into the image's EXIF GPS tags.
     */
    private void setGeoTagging(String path)
    {
    	// Does nothing until the receiver has stored coordinates.
    	if(!latitude.equalsIgnoreCase("") && !longitude.equalsIgnoreCase(""))
    	{       	
	        try 
	        {
				ExifInterface exif = new ExifInterface(path);
	
		        // Splits the absolute value into whole degrees, whole minutes and the remaining
		        // seconds in thousandths, to match the /1000 denominator below. For 13.7563 that
		        // is 13 degrees, floor(0.7563 × 60) = 45 minutes, and (13.7563 − 13.75) × 3600000
		        // ≈ 22680, which is 22.68 seconds.
		        int latDegrees = (int)Math.floor(Math.abs(Double.parseDouble(latitude)));
		        int latMinutes = (int)Math.floor((Math.abs(Double.parseDouble(latitude)) - latDegrees) * 60);
		        double latMilliseconds = ((Math.abs(Double.parseDouble(latitude)) - (latDegrees+((double)latMinutes/60))) * 3600000);
	
		        int lonDegrees = (int)Math.floor(Math.abs(Double.parseDouble(longitude)));
		        int lonMinutes = (int)Math.floor((Math.abs(Double.parseDouble(longitude)) - lonDegrees) * 60);
		        double lonMilliseconds = ((Math.abs(Double.parseDouble(longitude)) - (lonDegrees+((double)lonMinutes/60))) * 3600000);
	
		        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latDegrees+"/1,"+latMinutes+"/1,"+latMilliseconds+"/1000");
		        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lonDegrees+"/1,"+lonMinutes+"/1,"+lonMilliseconds+"/1000");
	
		        // The sign picks the ref, and a value of exactly 0 is tagged S, or W for
		        // longitude.
		        if (Double.parseDouble(latitude) > 0) 
		        	exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		        else 
		        	exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
		           
	
		        if (Double.parseDouble(longitude) > 0) 
		        	exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		        else 
		        	exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
	
		        // saveAttributes rewrites the file; an IOException from it, or from opening the
		        // file, is only logged.
		        exif.saveAttributes();
		        	        
				        
			} 
	        catch (IOException e) 
			{
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Stores the uri and shows the bitmap in the preview frame; DownloadAsync calls it when
     * decoding succeeds.
     */
    public void setPreviewImage(Bitmap result, Uri image) 
    {
        imageUri = image;
        view_incidentreporter_pix_preview.setImageBitmap(result);
        view_incidentreport_preview_frame.setVisibility(View.VISIBLE);
    }
    
	/**
	 * Receives location updates from the location service.
	 * **/
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
            // A true "opensetting" extra only opens the GPS settings screen and keeps the stored
            // coordinates. Otherwise each extra is stored through String.valueOf, so a missing one
            // becomes "null".
            if ("com.renmerix.mobile.android.expressway.service.location_tracker".equalsIgnoreCase(intent.getAction())) {
            	
                if(intent.hasExtra("opensetting") && intent.getBooleanExtra("opensetting", false)) {
                	Global.openGPSSetting(IncidentActivity.this);
                } else  {            	
                	latitude = String.valueOf(intent.getStringExtra("latitude"));
            		longitude = String.valueOf(intent.getStringExtra("longitude"));
            		address_text = String.valueOf(intent.getStringExtra("addressText"));
                }
            }
        }
    };	
    
    /**
     * Decodes a picked image off the UI thread within imageWidth by imageHeight, showing a
     * cancelable progress dialog meanwhile.
     */
    class DownloadAsync extends AsyncTask < Uri, Void, Bitmap > implements DialogInterface.OnCancelListener 
	{
    	
		ProgressDialog mProgress;	
        private Uri mUri;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress = new ProgressDialog( IncidentActivity.this );
            mProgress.setIndeterminate( true );
            // Cancelling the dialog cancels the task through onCancel, and then onPostExecute does
            // not run, so no preview is set.
            mProgress.setCancelable( true );
            mProgress.setMessage( "Loading image..." );
            mProgress.setOnCancelListener( this );
            mProgress.show();
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            mUri = params[0];
            ImageLoader.ImageSizes sizes = new ImageLoader.ImageSizes();

            // Decodes within the bounds set in onCreate; a null result is reported in
            // onPostExecute.
            Bitmap bitmap = DecodeUtils.decode(IncidentActivity.this, mUri, imageWidth, imageHeight, sizes);
            
            return bitmap;
        }
        
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            
            // Dismisses only while the dialog still has a window.
            if ( mProgress.getWindow() != null ) {
                mProgress.dismiss();
            }
            
            if (result != null) {                
            
            	// Passes the activity's imageUri rather than mUri; each caller sets imageUri to
            	// the same uri just before loadAsync.
            	setPreviewImage(result, imageUri);
            } 
            else {
                Toast.makeText( IncidentActivity.this, "Failed to load image " + mUri, Toast.LENGTH_SHORT ).show();
            }
        }
        
        @Override
        public void onCancel(DialogInterface dialog) {
            cancel(true);
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
	}
}
