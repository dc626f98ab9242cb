/*
 * Static helpers shared by the app's activities: they launch other apps, the browser, calls,
 * location settings and the search-result and travel-time map screens, and they show alerts,
 * toasts and dialogs. They also convert between screen units, read preferences and asset files,
 * and start photo picking or capture. Most helpers cast the given Context to Activity, so callers
 * must pass an Activity. In the photo flow, showPhotoDialog keeps its dialog in a static field;
 * each button dismisses it and starts gallery or camera with a request code, and the result
 * returns to the calling activity's onActivityResult.
 */
package com.renmerix.mobile.android.expressway.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.renmerix.component.camera.CameraActivity;
import com.renmerix.core.io.SerializerObject;
import com.renmerix.core.util.UtilGenerator;
import com.renmerix.mobile.android.expressway.R;
import com.renmerix.mobile.android.expressway.SearchResultActivity;
import com.renmerix.mobile.android.expressway.TravelTimeMapActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Global {
	private static final boolean LOGGER = true;
	
	/**
	 * These strings serve as preference keys; getSettingLanguage uses the language key both as the
	 * preferences file name and as the key inside it.
	 */
	public static final String STATE_LOGIN_USER = "com.infratrans.dohits.homeactivity.user";
	public static final String STATE_MENU_SELECTED = "com.infratrans.dohits.homeactivity.mainmenu";
	public static final String STATE_MENU_LAYER_01 = "com.infratrans.dohits.homeactivity.quickmenu.smart_vms";
	public static final String STATE_MENU_LAYER_02 = "com.infratrans.dohits.homeactivity.quickmenu.speed_map";
	public static final String STATE_MENU_LAYER_03 = "com.infratrans.dohits.homeactivity.quickmenu.accident_incident";
	public static final String STATE_MENU_LAYER_04 = "com.infratrans.dohits.homeactivity.quickmenu.cctv";
	public static final String STATE_MENU_LAYER_05 = "com.infratrans.dohits.homeactivity.quickmenu.toll_plaza";
	public static final String STATE_MENU_LAYER_06 = "com.infratrans.dohits.homeactivity.quickmenu.satellite";
	
	public static final String STATE_DIRECTION_ISRUNNING = "com.infratrans.dohits.homeactivity.direction_mode";
	public static final String STATE_SETTING_LANGUAGE = "com.infratrans.dohits.setting.language";
	
	/**
	 * Request codes the photo dialog passes to startActivityForResult, so the calling activity can
	 * tell gallery results from camera results.
	 */
	public static final int ACTION_REQUEST_CAMERA = 98;	
	public static final int ACTION_REQUEST_GALLERY = 99;
	
	public static final int EXTERNAL_STORAGE_UNAVAILABLE = 1;
	
	/**
	 * Holds the dialog most recently built by showPhotoDialog so its button listeners can dismiss
	 * it; each call replaces it.
	 */
	private static AlertDialog dialog = null;
		
	/**
	 * Starts the package's SplashActivity if the package is installed, otherwise opens a market
	 * search for it.
	 */
	public static void openApplication(Context context, String packagename) {
		// getApplicationInfo throws NameNotFoundException when the package is not installed, which
		// selects the market search branch; an installed package is expected to have an activity
		// named package + ".SplashActivity".
		try {
			context.getPackageManager().getApplicationInfo(packagename, 0);
			Intent ai = new Intent();
			ai.setComponent(new ComponentName(packagename, packagename+".SplashActivity"));
		
			((Activity) context).startActivity(ai);
		} catch (PackageManager.NameNotFoundException e) {
			Intent i = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("market://search?q=pname:"+packagename));
			((Activity) context).startActivity(i);
		}
	}
	
	/**
	 * The OK button has no listener, so tapping it only dismisses the alert.
	 */
	public static void showAlertDialog(Context context, String text) {
		AlertDialog.Builder alert = new AlertDialog.Builder((Activity) context);
		alert.setIcon(R.drawable.ic_launcher);
		alert.setTitle(((Activity) context).getString(R.string.app_name));		
		alert.setMessage(text);
		alert.setPositiveButton(R.string.button_ok, null);
		alert.show();
	}
	
	/**
	 * Shows the given view in a dialog with no title bar; it is not stored, so only the user or
	 * the view itself can dismiss it.
	 */
	public static void showDialogView(Context context, View v) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.show();
	}
	
	public static void showToast(Context context, String text) {
		Toast ts = Toast.makeText(context, text, Toast.LENGTH_LONG);
		ts.show();
	}
	
	/**
	 * Works out the physical diagonal from pixels and dpi on each axis. For example, 1080 by 1920
	 * pixels at 480 dpi gives 2.25 by 4.0 inches, a diagonal of about 4.59 inches, which is below
	 * 6.0 and so not a tablet.
	 */
	public static boolean isTablet(Context context) {
	    DisplayMetrics dm = new DisplayMetrics();
	    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	    float w = dm.widthPixels/dm.xdpi;
	    float h = dm.heightPixels/dm.ydpi;
	    double screenInches = Math.sqrt(h*h+w*w);
	    return screenInches >= 6.0;
	}
	
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	public static void openNativeBrowser(Context context, String url) {
		((Activity) context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	/**
	 * When data is null, it copies id, name_en, name_th, lat and lng from the two endpoint maps
	 * into a_ and b_ keys matching the favourite table columns; otherwise data is sent unchanged.
	 * Either way the map is serialized into the "data" extra.
	 */
	public static void openSearchResultActivity(Context context, HashMap<String, Object> fromObj, HashMap<String, Object> toObj, HashMap<String, Object> data) {
		Intent intent = new Intent(context, SearchResultActivity.class);
		
		//set search fav value
		HashMap<String, Object> search_value = data;
		if (data ==  null) {
			search_value = new HashMap<String, Object>(); 
			search_value.put("a_id", String.valueOf(fromObj.get("id")));
			search_value.put("a_name_en", String.valueOf(fromObj.get("name_en")));
			search_value.put("a_name_th", String.valueOf(fromObj.get("name_th")));
			search_value.put("a_lat", String.valueOf(fromObj.get("lat")));
			search_value.put("a_lng", String.valueOf(fromObj.get("lng")));
						
			search_value.put("b_id", String.valueOf(toObj.get("id")));
			search_value.put("b_name_en", String.valueOf(toObj.get("name_en")));
			search_value.put("b_name_th", String.valueOf(toObj.get("name_th")));
			search_value.put("b_lat", String.valueOf(toObj.get("lat")));
			search_value.put("b_lng", String.valueOf(toObj.get("lng")));		
		}
		
		intent.putExtra("data", SerializerObject.serializeObject(search_value));

		((Activity) context).startActivity(intent);
	}
	
	public static void openTravelTimeMap(Context context, HashMap<String, Object> data, List<HashMap<String, Object>> accidentList) {
		Intent intent = new Intent(context, TravelTimeMapActivity.class);
		
		intent.putExtra("data", SerializerObject.serializeObject(data));	
		// The "accidentList" extra is only added when a list is given, so the map activity may
		// receive just "data".
		if (accidentList != null) intent.putExtra("accidentList", SerializerObject.serializeObject(accidentList));
		
		((Activity) context).startActivity(intent);
	}
	
	/**
	 * ACTION_CALL dials at once without a confirmation screen and needs the CALL_PHONE permission.
	 */
	public static void startCall(Context context, String tel) {
		((Activity) context).startActivity(new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:"+tel)));
	}

	
	public static void printLog(boolean log, String tag, String msg) {
		if (log) {
			// Messages are written at error level whenever log is true.
			Log.e(tag, msg);
		}
	}

	@SuppressWarnings("deprecation")
	public void setLocale(Context context, Locale locale) {		
		Locale.setDefault(locale);
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = locale;
		res.updateConfiguration(conf, dm);
	}
	
	/**
	 * Sizes the buffer from available() and reads it in one call, then decodes with the platform
	 * default charset; returns null if the asset cannot be opened or read.
	 */
	public static String readFileFromAssets(Context context, String file_name) {
		String s = null;
		try {
			AssetManager am = context.getAssets();
			InputStream is = am.open(file_name);
			int size = is.available();
			
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			
			s = new String(buffer);			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	
	public static Drawable changeImageColor(Drawable sign, int color) {
		// LightingColorFilter multiplies and then adds the same color; the given drawable is
		// modified in place and returned.
		sign.setColorFilter(new LightingColorFilter(color,color));
		
		return sign;
	}
	
	public static int convertPixel2DensityPoint(Context context, int pixel) {
	    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	    // Divides by density and rounds half up. For example, 45 px at density 2.0 gives 22.5 +
	    // 0.5 = 23.
	    int dp = (int) (pixel / displayMetrics.density + 0.5);

	    return dp;
	}
	
	public static int convertDensityPoint2Pixel(Context context, int dp) {
		// Get the screen's density scale
		final float scale = context.getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		int pixel = (int) (dp * scale + 0.5);

		return pixel;
	}
	
	public static String getSettingLanguage(Context context) {
		SharedPreferences prefs = ((Activity) context).getSharedPreferences(STATE_SETTING_LANGUAGE, Context.MODE_PRIVATE);        
        // Returns "en" when no language has been saved.
        String sLang = prefs.getString(STATE_SETTING_LANGUAGE, "en");
        
        return sLang;
	}
	
	public static boolean getDirectionMode(Context context) {
		// getPreferences reads the activity's own preferences file, so this value and the login
		// user are only found when the calling activity is the one that saved them.
		return ((Activity) context).getPreferences(Context.MODE_PRIVATE).getBoolean(Global.STATE_DIRECTION_ISRUNNING, false);
	}
	
	public static String getLoginUser(Context context) {
		return ((Activity) context).getPreferences(Context.MODE_PRIVATE).getString(Global.STATE_LOGIN_USER, "");
	}
	
	public static String getNextFileName_JPG(String path) {
		// The file is named inside the given directory from IMG_, a generated id and a .jpg
		// suffix.
		String filename = path+"/IMG_"+UtilGenerator.genTransactionId()+".jpg";
		
		return filename;
	}
	
	public static void updateMedia(Context context, String filepath) {
		// Asks the media scanner to index the file so it appears in media queries; no MIME type or
		// completion callback is given.
		MediaScannerConnection.scanFile(((Activity) context).getApplicationContext(), new String[] { filepath }, null,
				null);
	}
	
	public static String getRealPathFromURI(Context context, Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Queries the DATA column for the URI and returns its value from the first row.
		Cursor cursor = ((Activity) context).managedQuery(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	/**
	 * dialog_button_01 opens the gallery and dialog_button_02 opens the camera; both dismiss the
	 * stored dialog first.
	 */
	public static void showPhotoDialog(final Context context, final String path_photo) {
		LayoutInflater inflate =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflate.inflate(R.layout.dialog_photo, null);
			
		TextView dialog_button_01 = (TextView)v.findViewById(R.id.dialog_button_01);
		dialog_button_01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) dialog.dismiss();
				Global.pickFromGallery(context, ACTION_REQUEST_GALLERY);
			}
		});
			
		TextView dialog_button_02 = (TextView)v.findViewById(R.id.dialog_button_02);
		dialog_button_02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) dialog.dismiss();
				Global.capturePhoto(context, path_photo, ACTION_REQUEST_CAMERA);
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
		builder.setTitle(((Activity)context).getString(R.string.dialog_upload_text_00));
		builder.setView(v);
		
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Opens a chooser for any image type; the chosen image comes back to the calling activity
	 * under action_request.
	 */
	public static void pickFromGallery(Context context, int action_request) {        
		Intent fChooser = new Intent(Intent.ACTION_GET_CONTENT);
		fChooser.setType("image/*");
		((Activity) context).startActivityForResult(Intent.createChooser(fChooser, "Select photo"), action_request);
	}
	
	/**
	 * Three listed manufacturers get the in-app CameraActivity, and path_photo is not passed in
	 * that branch; other devices get the system capture intent with path_photo as the output
	 * extra.
	 */
	public static void capturePhoto(Context context, String path_photo, int action_request) {
		if (Build.MANUFACTURER.equalsIgnoreCase("alps") 
				|| Build.MANUFACTURER.equalsIgnoreCase("motorola") 
				|| Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
			Intent camera_intent = new Intent(context, CameraActivity.class);
			((Activity) context).startActivityForResult(camera_intent, action_request);		
		}else {
			Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);		
			camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, new File(path_photo));
			camera_intent.putExtra("return-data", true);
			((Activity) context).startActivityForResult(camera_intent, action_request);			
		}
	}
	
	/**
	 * The dialog has only a positive button, which opens location source settings; otherwise the
	 * user leaves it with back or by tapping outside.
	 */
	public static void openGPSSetting(final Context context) {        
        new AlertDialog.Builder(context)
        .setTitle(R.string.enable_gps)
        .setMessage(R.string.enable_gps_dialog)
        .setPositiveButton(R.string.enable_gps, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ((Activity) context).startActivity(settingsIntent);
            }
        })
        .create()
        .show();        
    }
}
