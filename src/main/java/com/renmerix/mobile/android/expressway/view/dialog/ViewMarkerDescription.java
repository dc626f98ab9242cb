/*
 * Builds a map-marker popup view from a data map. The constructor stores the map and context and
 * inflates the layout into v before calling init, because init reads all three. init loads the
 * picture from "picture_link", then picks the name and detail fields for the language setting. It
 * calls either showAccidentDetail or showMarkerDetail; each sets a background on v and sizes this
 * view to that background's bitmap.
 */
package com.renmerix.mobile.android.expressway.view.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmerix.core.util.Imageloader;
import com.renmerix.core.util.UtilString;
import com.renmerix.mobile.android.expressway.R;
import com.renmerix.mobile.android.expressway.util.Global;

import java.util.HashMap;

public class ViewMarkerDescription extends RelativeLayout {
	private Imageloader imgLoader;
	private HashMap<String, Object> data;
	private Context context;
	private ImageView viewmarkerdesc_imgview;
	private TextView viewmarkerdesc_title,viewmarkerdesc_messaging;

	private View v = null; 
	private LayoutInflater vi = null;


	public ViewMarkerDescription(Context context,HashMap<String, Object> data) {
		super(context);
		this.data = data;
		this.context = context;
		imgLoader = new Imageloader(this.context,this.context.getString(R.string.cache_name));
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(R.layout.view_marker_desc, null); 
		init();
	}
	
	private void init(){
		viewmarkerdesc_title = (TextView)v.findViewById(R.id.viewmarkerdesc_title);
		viewmarkerdesc_messaging = (TextView)v.findViewById(R.id.viewmarkerdesc_messaging);
		viewmarkerdesc_imgview = (ImageView)v.findViewById(R.id.viewmarkerdesc_imgview);
		
		// String.valueOf turns a missing key or a null value into the text "null", which is why
		// the checks below compare against "null" rather than null.
		String strImg = String.valueOf(data.get("picture_link"));
		if (strImg.indexOf("https") != -1) {
			strImg = UtilString.replaceAll(strImg, "https", "http");
		}
		viewmarkerdesc_imgview.setTag(strImg);
		imgLoader.clearCache();
		imgLoader.DisplayImage(strImg, (FragmentActivity) context, viewmarkerdesc_imgview, Global.getScreenWidth(context), 0, R.drawable.header_logo);

		// Any setting other than "en" (case-insensitive) reads the _th fields.
		if (Global.getSettingLanguage(context).equalsIgnoreCase("en")) {
			// The accident layout is used only when both name and detail are "null"; if only one
			// is, showMarkerDetail shows the literal text "null" for it.
			if(String.valueOf(data.get("item_name_en")).equalsIgnoreCase("null") && String.valueOf(data.get("item_detail_en")).equalsIgnoreCase("null")){
				showAccidentDetail();
			}else{
				showMarkerDetail(String.valueOf(data.get("item_name_en")), String.valueOf(data.get("item_detail_en"))); 
			}
		} else {
			if(String.valueOf(data.get("item_name_th")).equalsIgnoreCase("null") && String.valueOf(data.get("item_detail_th")).equalsIgnoreCase("null")){
				showAccidentDetail();
			}else{
				showMarkerDetail(String.valueOf(data.get("item_name_th")), String.valueOf(data.get("item_detail_th"))); 
			}
		}

		// v is attached only after its texts, visibility and background are set.
		addView(v);
	}

	private void showAccidentDetail(){
		//Map accident
		viewmarkerdesc_title.setText(String.valueOf(data.get("topic")));
		// Accidents show only the "topic" title, so the message line is hidden.
		viewmarkerdesc_messaging.setVisibility(View.GONE);
		//*set background.
		v.setBackgroundResource(R.drawable.popup_photo);
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.popup_photo);
		// The view's size is taken from the decoded background bitmap, so the popup matches its
		// drawable.
		LayoutParams params =  new LayoutParams(bmp.getWidth(), bmp.getHeight());
		this.setLayoutParams(params); 
	}
	
	private void showMarkerDetail(String markerTitle, String markerMsg){
		viewmarkerdesc_title.setText(markerTitle);
		viewmarkerdesc_messaging.setText(markerMsg);
		// A blank or whitespace-only detail is treated like no detail: the message is hidden and
		// the photo-only background is used.
		if(markerMsg.trim().equalsIgnoreCase("")){
			// no detail text
			viewmarkerdesc_messaging.setVisibility(View.GONE);
			//*set background.
			v.setBackgroundResource(R.drawable.popup_photo);
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.popup_photo);
			LayoutParams params = new LayoutParams(bmp.getWidth(), bmp.getHeight());
			this.setLayoutParams(params); 
		}else{
			//*set background.
			v.setBackgroundResource(R.drawable.popup_photoandtext);
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.popup_photoandtext);
			LayoutParams params = new LayoutParams(bmp.getWidth(), bmp.getHeight());
			this.setLayoutParams(params);  
		}
	} 
}
