/*
 * Shows a caller-supplied list of SpringboardItem objects in a GridView. Each cell is an icon with
 * a title in the language chosen by the app's settings. render creates the adapter and binds it to
 * the grid, so notifyDataSetChanged does nothing until render has run. Tapping an icon reports the
 * item's mKey to the OnAdapterSpringboardListener, which may be null.
 */
package com.renmerix.mobile.android.expressway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmerix.mobile.android.expressway.R;
import com.renmerix.mobile.android.expressway.model.SpringboardItem;
import com.renmerix.mobile.android.expressway.util.Global;

import java.util.List;

public class AdapterSpringboard{

	private Context context; 
	private GridView grid_view;
	/**
	 * The caller's list is rendered directly; after changing it, call notifyDataSetChanged.
	 */
	private List<SpringboardItem> data ;
	private ListAdapter adapter;
	
	private OnAdapterSpringboardListener listener;
	
	
	public AdapterSpringboard(Context context, GridView grid_view, List<SpringboardItem> data, OnAdapterSpringboardListener listener) {
		this.data = data;
		this.context = context;
		this.listener = listener;
		
		this.grid_view = grid_view;
	}

	public void render() {
		
		// set grid view adapter
		this.adapter = new ListAdapter(this.context, R.layout.row_springboard, this.data);
		// Each call builds a fresh adapter over the same list and rebinds the grid.
		this.grid_view.setAdapter(adapter);	
	}
	
	public void notifyDataSetChanged(){
		// Before render the adapter is null, so the call is ignored.
		if(adapter != null){
			this.adapter.notifyDataSetChanged();
		}
	}
	
	// class: Listview Adapter
	class ListAdapter extends ArrayAdapter<SpringboardItem> {
		private List<SpringboardItem> items;
		Context context;
		/**
		 * The layout given to the constructor is stored and inflated for each new cell.
		 */
		private int resourceId;

		public ListAdapter(Context context, int textViewResourceId,List<SpringboardItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
			this.resourceId = textViewResourceId;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public SpringboardItem getItem(int position) {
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
			// A recycled cell already carries its ViewHolder in its tag, so inflation and
			// findViewById run only for new cells.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(resourceId, null);
				holder = new ViewHolder();
				
				holder.row_springboard_icon = (ImageView) v.findViewById(R.id.row_springboard_icon );
				holder.row_springboard_title =  (TextView) v.findViewById(R.id.row_springboard_title);
				
				v.setTag(holder);
			} else {
				// get ViewHolder
				holder = (ViewHolder) v.getTag();
			}
			
			final SpringboardItem o = items.get(position);
				
			// The icon's tag holds the item's key, so the click listener reads the key from the
			// clicked view rather than from the item.
			holder.row_springboard_icon.setTag(o.mKey);
			holder.row_springboard_icon.setImageResource(o.mIconRes);
			// Any setting other than "en" (case ignored) shows title_th.
			if(Global.getSettingLanguage(this.context).equalsIgnoreCase("en")){
				holder.row_springboard_title.setText(o.title_en);
			}else{
				holder.row_springboard_title.setText(o.title_th);
			}
			
			
			// set onclick
			holder.row_springboard_icon.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					if(listener != null){
						// String.valueOf turns a null tag into the text "null".
						listener.onSpringboardClick(String.valueOf(v.getTag()));
					}
					
				}
					
			});
				
			return v;
		}
	}
	
	// ViewHolder
	static class ViewHolder {
		
		ImageView row_springboard_icon;
		TextView row_springboard_title;	
		
	}
	
	public interface OnAdapterSpringboardListener {

		public void onSpringboardClick(String key);

	}
}
