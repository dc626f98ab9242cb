/*
 * Downloads a list of related apps over HTTP and shows each as a row with a thumbnail, title and
 * description. The constructor binds an empty list to the adapter, builds a UtilHttpConnection
 * with the cache and a timeout taken from resources, and registers itself as that connection's
 * listener. fetching shows the loading frame, empties the list and sends a GET request. Both HTTP
 * callbacks post their work through a Handler. On success the response is parsed, appended to the
 * same list and rendered. Both callbacks, including the parse-failure path, hide the loading
 * frame. Tapping a row with a non-blank "android_app_url" passes it to Global.openApplication.
 */
package com.renmerix.mobile.android.expressway.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmerix.core.http.UtilHttpConnection;
import com.renmerix.core.io.CacheObj;
import com.renmerix.core.util.Imageloader;
import com.renmerix.mobile.android.expressway.R;
import com.renmerix.mobile.android.expressway.json.JSONParser;
import com.renmerix.mobile.android.expressway.util.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class AdapterRelated implements UtilHttpConnection.OnHttpListener{

	private Context context;

	
	// http
	private UtilHttpConnection connection;
	private JSONParser json;
	private HashMap<String, Object> result;
	
	// cache
	private CacheObj cache = null;
	/**
	 * Parsed with Integer.parseInt from a string resource, which throws NumberFormatException if
	 * the resource is not a whole number.
	 */
	private int cache_timeout = 0;
	
	// log, setting
	private boolean LOGGER = false;

	// ListView
	private ListView actualListViewObj;
	private ListAdapter adapter;
	
	/**
	 * Created once in the constructor and never replaced, because the adapter renders this object;
	 * updates must change it in place and then notify.
	 */
	private List<HashMap<String, Object>> dataListObj;
	
	// Bitmap
	private Bitmap ic_bmp;
	private Imageloader imgLoader;
	
	// for showing event
	private OnRelatedAdapterListener listener;
	
	// Handler
	Handler handler = new Handler();
	
	public AdapterRelated(Context context,ListView actualListViewObj, OnRelatedAdapterListener listener) {
		
		this.context = context;
		this.listener = listener;		

		// set ListView
		this.actualListViewObj =  actualListViewObj;		
		// The empty list is bound at once, so the ListView has an adapter before any response
		// arrives.
		dataListObj = new ArrayList<HashMap<String,Object>>();
		adapter = new ListAdapter(this.context, R.layout.row_related, dataListObj);
		this.actualListViewObj.setAdapter(adapter);

		// set Cache
		cache = new CacheObj(this.context ,this.context.getString(R.string.cache_name));
		cache_timeout = Integer.parseInt(this.context.getString(R.string.cache_api_relatedapp_timeout));
		
		
		// The launcher bitmap is decoded only for its width and height, which size every
		// thumbnail.
		ic_bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);	
		imgLoader = new Imageloader(this.context ,this.context.getString(R.string.cache_name));
		
		// http
		this.connection= new UtilHttpConnection(this.context);
		this.connection.setCache(cache, this.context.getString(R.string.cache_name), cache_timeout);
		this.connection.setOnHttpListener(this);		
		
	}
	

	
	public void fetching(){
		if(this.listener != null){
			this.listener.onSetLoadingFrame(true);
		}
		
		// initial array
		dataListObj.clear();
		adapter.notifyDataSetChanged();
		
		// "relatedapp" is the connection key this request is sent with.
		this.connection.setURL(this.context.getString(R.string.api_get_relatedapp), "relatedapp");
		this.connection.setMethod(UtilHttpConnection.METHOD_GET);		
		this.connection.send(LOGGER);
		
	}
	

	@Override
	public void onHttpError(final String msg) {
		
		handler.post(new Runnable() {
			public void run() {
				if(AdapterRelated.this.listener != null){
					AdapterRelated.this.listener.onSetLoadingFrame(false);
				}	
				Global.showToast(AdapterRelated.this.context, msg);
			}
		});
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHttpSuccess(final String data,final String connection_key) {
		
		handler.post(new Runnable() {
			public void run() {
				try {			
					// The response body is wrapped as {"data": body} before conversion, so the
					// resulting map is read below through its "data" and "res-code" keys.
					json = new JSONParser("{\"data\":"+ data+"}");
					result = json.convertJson2HashMap();				

					// assign to dataListObj
					if(String.valueOf(result.get("res-code")).equalsIgnoreCase("200")){
						
						// Unchecked cast; each element must be a string-keyed map carrying
						// "thumb", "title", "description" and "android_app_url".
						List<HashMap<String, Object>> tempList = (List<HashMap<String, Object>>) result.get("data");
						for(int i=0; i<tempList.size(); i++){
							dataListObj.add(tempList.get(i));
						}
			
						// render
						adapter.notifyDataSetChanged();
					}	
					
					if(AdapterRelated.this.listener != null){
						AdapterRelated.this.listener.onSetLoadingFrame(false);
					}					
				} catch (JSONException e) {
					e.printStackTrace();
					
					if(AdapterRelated.this.listener != null){
						AdapterRelated.this.listener.onSetLoadingFrame(false);
					}	
					
					if(Global.getSettingLanguage(AdapterRelated.this.context).equalsIgnoreCase("en")){
						Global.showAlertDialog(AdapterRelated.this.context, AdapterRelated.this.context.getString(R.string.error_map_msg_001_en));
					}else{
						Global.showAlertDialog(AdapterRelated.this.context, AdapterRelated.this.context.getString(R.string.error_map_msg_001_th));
					}
				}
			}
		});
		
		
	}
	

	// class: Listview Adapter
	class ListAdapter extends ArrayAdapter<HashMap<String, Object>> {
		private List<HashMap<String, Object>> items;
		Context context;

		public ListAdapter(Context context, int textViewResourceId,List<HashMap<String, Object>> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_related, null);
				holder = new ViewHolder();	
				holder.row_relate_ic = (ImageView) v.findViewById(R.id.row_relate_ic);
				holder.row_relate_list_title = (TextView) v.findViewById(R.id.row_relate_list_title);	
				holder.row_relate_list_desc = (TextView) v.findViewById(R.id.row_relate_list_desc);	
				
				v.setTag(holder);
			} else {
				// get ViewHolder
				holder = (ViewHolder) v.getTag();
			}
			
			final HashMap<String, Object> o = items.get(position);			
			if (o != null) {
				
				
				holder.row_relate_ic.setTag(String.valueOf(o.get("thumb")));
				// Casting the context to Activity requires this adapter to be built with an
				// Activity, or a ClassCastException is thrown here.
				imgLoader.DisplayImage(String.valueOf(o.get("thumb")), ((Activity)context), holder.row_relate_ic,ic_bmp.getWidth(), ic_bmp.getHeight(), R.drawable.ic_launcher);
				holder.row_relate_list_title.setText(String.valueOf(o.get("title")));	
				holder.row_relate_list_desc.setText(String.valueOf(o.get("description")));	
				


				// set onclick
				v.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						
						 // A blank or whitespace-only URL makes the tap do nothing; a missing key
						 // yields "null", which is not blank and is passed on.
						 if(!(String.valueOf(o.get("android_app_url")).trim().equalsIgnoreCase(""))){
							

							 Global.openApplication(ListAdapter.this.context, String.valueOf(o.get("android_app_url")));
								
						 }
					}
					
				});
			}
			return v;
		}
	}

	// ViewHolder
	static class ViewHolder {
		ImageView row_relate_ic;
		TextView row_relate_list_title;
		TextView row_relate_list_desc;	
	}
	
	/**
	 * onSetLoadingFrame(true) is sent when fetching starts. false is sent after an HTTP error, a
	 * parsed response, or a parse failure.
	 */
	public interface OnRelatedAdapterListener {

		/**
		 * Called with true when fetching starts and with false when an HTTP error or response has
		 * been handled.
		 */
		public void onSetLoadingFrame(boolean loading_status);

	}

	

	



}
