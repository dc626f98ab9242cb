/*
 * Shows a list screen whose header follows the language setting. Its rows are loaded by
 * AdapterRelated, which shows and hides a loading overlay through the OnRelatedAdapterListener
 * callback. Both the back key and the back button simply finish the activity.
 */
package com.renmerix.mobile.android.expressway;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renmerix.mobile.android.expressway.adapter.AdapterRelated;
import com.renmerix.mobile.android.expressway.util.Global;

public class RelatedActivity extends Activity implements AdapterRelated.OnRelatedAdapterListener {

	private ImageView  related_btn_back;
	private TextView   related_header_txt;
	
	private LinearLayout related_loading_frame;
	
	private ListView   related_list;
	
	private AdapterRelated adapter;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		

		// Finishes on back and returns false for every key, so no key event is reported as handled
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_related);

		
		init();
	}

	private void init() {
		
		related_list = (ListView)findViewById(R.id.related_list);
		related_btn_back = (ImageView)findViewById(R.id.related_btn_back);
		related_header_txt = (TextView)findViewById(R.id.related_header_txt);
		related_loading_frame = (LinearLayout)findViewById(R.id.related_loading_frame);
		
		// Any language other than "en", compared ignoring case, gets the _th header string.
		if(Global.getSettingLanguage(this).equalsIgnoreCase("en")) {
			related_header_txt.setText(R.string.menu_007);
		} else {
			related_header_txt.setText(R.string.menu_007_th);
		}
		
		related_btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		
		// Swallows clicks while the loading overlay is shown
		related_loading_frame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		

		
		// The adapter loads the list itself and reports progress through onSetLoadingFrame, so the
		// listener has to be ready before fetching starts.
		adapter = new AdapterRelated(this, related_list, this);
		adapter.fetching();
	}

	/**
	 * Called by the adapter while it fetches. VISIBLE shows the overlay, which absorbs taps
	 * because of the empty listener set in init; GONE removes the overlay from the layout.
	 */
	@Override
	public void onSetLoadingFrame(boolean visible) {
		if(visible)
		{
			related_loading_frame.setVisibility(View.VISIBLE);
		}
		else
		{
			related_loading_frame.setVisibility(View.GONE);
		}
	}
}
