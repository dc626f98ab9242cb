package com.renmerix.mobile.android.expressway;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmerix.mobile.android.expressway.adapter.AdapterFavorite;
import com.renmerix.mobile.android.expressway.util.Global;

/**
 * R has no favourite layout, so this screen borrows activity_emergency's header, back button and
 * list.
 */
public class FavoriteActivity extends Activity {

	private TextView emergency_header_txt;
	private ImageView emergency_btn_back;
	private ListView emergency_list;

	private AdapterFavorite adapter;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_emergency);

		init();
	}

	/**
	 * Refetched on every resume so a favourite added or removed on the search result shows on
	 * return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		adapter.fetching();
	}

	private void init() {
		emergency_list = (ListView) findViewById(R.id.emergency_list);
		emergency_btn_back = (ImageView) findViewById(R.id.emergency_btn_back);
		emergency_header_txt = (TextView) findViewById(R.id.emergency_header_txt);

		if (Global.getSettingLanguage(FavoriteActivity.this).equalsIgnoreCase("en")) {
			emergency_header_txt.setText(R.string.menu_004);
		} else {
			emergency_header_txt.setText(R.string.menu_004_th);
		}

		emergency_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new AdapterFavorite(FavoriteActivity.this, emergency_list);
	}
}
