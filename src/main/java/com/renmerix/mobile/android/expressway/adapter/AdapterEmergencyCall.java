/*
 * Loads emergency contacts from an object stored under external storage and shows them in a
 * ListView. Each row shows a phone number and a name chosen by the app's language setting. The
 * constructor builds the storage directory path and passes it to UtilFileObject.chkDir. fetching
 * then reads the config object from that directory and, only when its "res-code" is 200, binds its
 * "data" list to a new ListAdapter. Tapping a row passes that row's phone number to
 * Global.startCall.
 */
package com.renmerix.mobile.android.expressway.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renmerix.core.io.CacheObj;
import com.renmerix.core.io.UtilFileObject;
import com.renmerix.mobile.android.expressway.R;
import com.renmerix.mobile.android.expressway.json.JSONParser;
import com.renmerix.mobile.android.expressway.util.Global;

import java.util.HashMap;
import java.util.List;

public class AdapterEmergencyCall {

	private ListAdapter adapter;
	private ListView actualListViewObj;
	private List<HashMap<String, Object>> dataListObj;
	private Context context;

	@SuppressWarnings("unused")
	private JSONParser json;
	@SuppressWarnings("unused")
	private HashMap<String, Object> result;

	private CacheObj cache = null;
	/**
	 * Set once by the constructor; fetching appends the config file name to this directory path.
	 */
	private String fObject_config_path ="";
	
	public AdapterEmergencyCall(Context context, ListView listview) {
		
		this.context = context;
		this.actualListViewObj = listview;		
		
		cache = new CacheObj(this.context ,this.context.getString(R.string.cache_name));		
		// The directory is the external storage root joined with the cache id by a slash.
		fObject_config_path = Environment.getExternalStorageDirectory() + "/" + cache.getcacheId();
		UtilFileObject.chkDir(fObject_config_path);
	}
	
	@SuppressWarnings("unchecked")
	public void fetching(){
		
		// The stored object is cast unchecked to a string-keyed map, which must hold "res-code"
		// and "data" for rows to appear.
		HashMap<String, Object> data = (HashMap<String, Object>) new UtilFileObject(fObject_config_path +"/"+ this.context.getString(R.string.config_file_03)).read();
		
		// String.valueOf lets the check match both the number 200 and the string "200"; on any
		// other code the ListView keeps whatever adapter it already had.
		if(String.valueOf(data.get("res-code")).equalsIgnoreCase("200")){
			// The list is kept by reference, and the adapter below renders this same object.
			dataListObj =(List<HashMap<String, Object>>)data.get("data");
		
			// render to ListView
			adapter = new ListAdapter(this.context, R.layout.row_emergency, dataListObj);
			this.actualListViewObj.setAdapter(adapter);		
		}
		
	}
	
	
	// class: Listview Adapter
	class ListAdapter extends ArrayAdapter<HashMap<String, Object>> {
		/**
		 * The same list object as dataListObj, so the count and rows follow that list.
		 */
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
			// Ids are just positions, so they change whenever the list order changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so inflation and
			// findViewById run only for new rows.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_emergency, null);
				holder = new ViewHolder();				
				holder.row_emergency_list_desc = (TextView) v.findViewById(R.id.row_emergency_list_desc);
				holder.row_emergency_list_title = (TextView) v.findViewById(R.id.row_emergency_list_title);		
				v.setTag(holder);
			} else {
				// get ViewHolder
				holder = (ViewHolder) v.getTag();
			}
			
			final HashMap<String, Object> o = items.get(position);			
			if (o != null) {
				
				// A missing "phone" key shows the text "null", because String.valueOf of a null
				// reference returns "null".
				holder.row_emergency_list_desc.setText(String.valueOf(o.get("phone")));		
				// Any setting other than "en" (case ignored) shows the "name_th" field.
				if(Global.getSettingLanguage(this.context).equalsIgnoreCase("en")){
					holder.row_emergency_list_title.setText(String.valueOf(o.get("name_en")));
				}else{
					holder.row_emergency_list_title.setText(String.valueOf(o.get("name_th")));
				}

				// set onclick
				v.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {

						// The listener captures this row's map o, so tapping dials the same number
						// the row displays.
						Global.startCall(ListAdapter.this.context, String.valueOf(o.get("phone")));
					}
					
				});
			}
			return v;
		}
		

		
	}

	// ViewHolder
	static class ViewHolder {
		TextView row_emergency_list_desc;
		TextView row_emergency_list_title;
	}
	
}
