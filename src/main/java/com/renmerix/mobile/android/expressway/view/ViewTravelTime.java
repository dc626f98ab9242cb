/*
 * Builds a from/to route picker whose two spinners list the places under the "data" key of the
 * given map, each behind a prompt entry at position 0. A search button sends the chosen pair of
 * place maps to an OnTravelTimeListener. The selected positions are tracked in two index fields
 * that run one ahead of spinnerList indexes. The language setting picks "en" names, prompts and
 * button image, or the name_th ones otherwise. The listener is asked to add pins for all places
 * when the view is built and to remove them through clearTravelTimeMarker; setSpinner selects a
 * place from outside by matching its map.
 */
package com.renmerix.mobile.android.expressway.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.renmerix.mobile.android.expressway.R;
import com.renmerix.mobile.android.expressway.json.JSONParser;
import com.renmerix.mobile.android.expressway.util.Global;

import java.util.HashMap;
import java.util.List;

public class ViewTravelTime extends RelativeLayout
{
	public interface OnTravelTimeListener
	{
		public void onQueryTraveltime(HashMap<String, Object> fromObj, HashMap<String, Object> toObj);

		public void updateTravelTimePin(List<HashMap<String, Object>> spinnerList, boolean add);
	}

	private View v = null;
	private LayoutInflater vi = null;

	/**
	 * 0 means the prompt is selected; a value n above 0 stands for spinnerList.get(n - 1).
	 */
	private int spinner_to_current_index = 0;
	private int spinner_from_current_index = 0;

	private Spinner viewtraveltime_spinner_to;
	private Spinner viewtraveltime_spinner_from;

	private ImageView viewtraveltime_search_btn_search;

	private ArrayAdapter<String> spinner_to_adapter = null;
	private ArrayAdapter<String> spinner_from_adapter = null;

	private List<HashMap<String, Object>> spinnerList;

	private String spinnerList_to_arr[];
	private String spinnerList_from_arr[];

	private Context context;

	private OnTravelTimeListener listener;

	private JSONParser json;

	private HashMap<String, Object> result;

	public ViewTravelTime(Context context, HashMap<String, Object> data, OnTravelTimeListener listener)
	{
		super(context);
		this.context = context;
		this.listener = listener;

		// data.get("data") must be a list of maps. Each array gets one extra slot for the prompt,
		// so 3 places give arrays of length 4.
		spinnerList = (List<HashMap<String, Object>>) data.get("data");
		spinnerList_to_arr = new String[spinnerList.size() + 1];
		spinnerList_from_arr = new String[spinnerList.size() + 1];
		// Any setting other than "en" takes the searchresult prompts here and name_th below.
		if (Global.getSettingLanguage(context).equalsIgnoreCase("en"))
		{
			spinnerList_to_arr[0] = context.getString(R.string.spinner_to_promt);
			spinnerList_from_arr[0] = context.getString(R.string.spinner_from_promt);
		} else
		{
			spinnerList_to_arr[0] = context.getString(R.string.searchresult_text_02);
			spinnerList_from_arr[0] = context.getString(R.string.searchresult_text_01);
		}

		HashMap<String, Object> obj;
		for (int i = 0; i < spinnerList.size(); i++)
		{
			obj = spinnerList.get(i);

			if (Global.getSettingLanguage(context).equalsIgnoreCase("en"))
			{
				// A missing name key puts the text "null" into the list.
				spinnerList_to_arr[i + 1] = String.valueOf(obj.get("name_en"));
				spinnerList_from_arr[i + 1] = String.valueOf(obj.get("name_en"));
			} else
			{
				spinnerList_to_arr[i + 1] = String.valueOf(obj.get("name_th"));
				spinnerList_from_arr[i + 1] = String.valueOf(obj.get("name_th"));
			}
		}

		vi = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(R.layout.view_traveltime, null);

		init();
	}

	private void init()
	{
		viewtraveltime_spinner_to = (Spinner) v.findViewById(R.id.viewtraveltime_spinner_to);
		viewtraveltime_spinner_from = (Spinner) v.findViewById(R.id.viewtraveltime_spinner_from);

		viewtraveltime_search_btn_search = (ImageView) v.findViewById(R.id.viewtraveltime_search_btn_search);

		if (Global.getSettingLanguage(context).equalsIgnoreCase("en"))
		{
			viewtraveltime_search_btn_search.setImageResource(R.drawable.wrapper_quickmenu_search_bt_go);
		} else
		{
			viewtraveltime_search_btn_search.setImageResource(R.drawable.wrapper_quickmenu_search_bt_go_th);
		}

		// The cast requires an Activity context. Both spinners share the same row layouts but each
		// has its own adapter and array.
		spinner_to_adapter = new ArrayAdapter<String>((Activity) context, R.layout.row_spinner_traveltime, spinnerList_to_arr);
		spinner_to_adapter.setDropDownViewResource(R.layout.row_spinner_traveltime_dropdown_item);
		viewtraveltime_spinner_to.setAdapter(spinner_to_adapter);

		spinner_from_adapter = new ArrayAdapter<String>((Activity) context, R.layout.row_spinner_traveltime, spinnerList_from_arr);
		spinner_from_adapter.setDropDownViewResource(R.layout.row_spinner_traveltime_dropdown_item);
		viewtraveltime_spinner_from.setAdapter(spinner_from_adapter);

		viewtraveltime_spinner_to.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				// Only records the position; nothing is queried until the search button is
				// pressed.
				spinner_to_current_index = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		viewtraveltime_spinner_from.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				spinner_from_current_index = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		viewtraveltime_search_btn_search.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both spinners must be past the prompt, and the same place in both shows an alert
				// instead. For example, from position 2 and to position 5 send spinnerList.get(1)
				// and spinnerList.get(4).
				if (spinner_to_current_index > 0 && spinner_from_current_index > 0)
				{
					if (spinner_to_current_index == spinner_from_current_index)
					{
						Global.showAlertDialog(context, "ต้นทางกับปลายทาง ซ้ำ กรุณาเลือกใหม่อีกครั้งค่ะ");
					} else
					{
						// spinner index 0 is the prompt entry
						if (listener != null)
							listener.onQueryTraveltime(spinnerList.get(spinner_from_current_index - 1), spinnerList.get(spinner_to_current_index - 1));
					}
				} else
				{
					Global.showAlertDialog(context, "กรุณาเลือกเส้นทางด้วยค่ะ");
				}
			}
		});

		addView(v);

		// Runs once per construction, after the view is added, asking for pins for every place in
		// the list.
		if (listener != null)
			listener.updateTravelTimePin(spinnerList, true);
	}

	/**
	 * Sends the same list with false so the listener removes the pins added at construction.
	 */
	public void clearTravelTimeMarker()
	{
		if (listener != null)
			listener.updateTravelTimePin(spinnerList, false);
	}

	/**
	 * Matches with HashMap.equals, so an equal map works even if it is a different object. If
	 * nothing matches, position stays 0 and the spinner goes back to the prompt. start true sets
	 * the from spinner, false the to spinner, and the selection listener then updates the tracked
	 * index.
	 */
	public void setSpinner(HashMap<String, Object> data, boolean start)
	{
		int position = 0;

		HashMap<String, Object> obj = null;

		for (int i = 0; i < spinnerList.size(); i++)
		{
			obj = spinnerList.get(i);
			if (obj.equals(data))
			{
				position = i + 1;
				break;
			}
		}

		if (start)
			viewtraveltime_spinner_from.setSelection(position);
		else
			viewtraveltime_spinner_to.setSelection(position);
	}
}
