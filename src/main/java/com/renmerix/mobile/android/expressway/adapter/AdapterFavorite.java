/*
 * Shows saved favourites from the DatabasePoolAdapter.TABLE_FAV_NAME table, sorted by id
 * ascending, as a ListView of titles that join two names in the chosen language. fetching can be
 * called repeatedly. The first call queries the table, creates the adapter and binds it. Later
 * calls refill that same list in place and notify the adapter, so the ListView stays bound to one
 * adapter. Tapping a row hands the row's map to Global.openSearchResultActivity.
 */
package com.renmerix.mobile.android.expressway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renmerix.mobile.android.expressway.R;
import com.renmerix.mobile.android.expressway.db.DatabasePoolAdapter;
import com.renmerix.mobile.android.expressway.util.Global;

import java.util.HashMap;
import java.util.List;

public class AdapterFavorite {

	private ListAdapter adapter;
	private ListView actualListViewObj;
	private List<HashMap<String, Object>> dataListObj;
	private Context context;

	public AdapterFavorite(Context context, ListView listview) {
		
		this.context = context;
		this.actualListViewObj = listview;		
	}
	
 	@SuppressWarnings("unchecked")
	public void fetching(){

 		// A non-null list means an earlier call already created the adapter, because the else
 		// branch sets both together.
 		if(dataListObj != null){
 			
 			// The list is cleared and refilled instead of replaced because the adapter holds a
 			// reference to this exact object; notifyDataSetChanged then redraws from it.
 			dataListObj.clear();
 			
 			List<HashMap<String,Object>> temp = DatabasePoolAdapter.getInstance(this.context).selectforList(DatabasePoolAdapter.TABLE_FAV_NAME, null, "id ASC");
 			for(int i=0; i<temp.size(); i++){
 				dataListObj.add(temp.get(i));
 			}

 			adapter.notifyDataSetChanged();
 			
 		}else{
 			// On the first call the query result itself becomes the backing list.
 			dataListObj = DatabasePoolAdapter.getInstance(this.context).selectforList(DatabasePoolAdapter.TABLE_FAV_NAME, null, "id ASC");
 			
 			// render to ListView
 			adapter = new ListAdapter(this.context, R.layout.row_favorite, dataListObj);
 			this.actualListViewObj.setAdapter(adapter);	
 		}
	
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
			// New rows are inflated and get a ViewHolder stored in their tag; recycled rows reuse
			// the holder already in their tag.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_favorite, null);
				holder = new ViewHolder();				
				holder.row_favorite_list_title = (TextView) v.findViewById(R.id.row_favorite_list_title);		
				v.setTag(holder);
			} else {
				// get ViewHolder
				holder = (ViewHolder) v.getTag();
			}
			
			final HashMap<String, Object> o = items.get(position);			
			if (o != null) {
				
				// Any setting other than "en" (case ignored) uses the Thai name fields.
				if(Global.getSettingLanguage(this.context).equalsIgnoreCase("en")){
					// For example, a_name_en "A" and b_name_en "B" display "A - B"; a missing key
					// shows "null" because String.valueOf of null returns "null".
					holder.row_favorite_list_title.setText(String.valueOf(o.get("a_name_en"))+" - "+String.valueOf(o.get("b_name_en")));
				}else{
					holder.row_favorite_list_title.setText(String.valueOf(o.get("a_name_th"))+" - "+String.valueOf(o.get("b_name_th")));
				}

				// set onclick
				v.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						
						// The whole row map is passed along, with null for the two other
						// arguments.
						Global.openSearchResultActivity(ListAdapter.this.context, null, null, o);
					}
					
				});
			}
			return v;
		}
		

		
	}

	// ViewHolder
	static class ViewHolder {
		TextView row_favorite_list_title;
	}
	

	
}
