package com.renmerix.mobile.android.expressway;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmerix.mobile.android.expressway.util.Global;

/**
 * about_text_01.._05 are the Thai texts, the _en ones English: the first is the title, the other
 * four are shown one per line below it.
 */
public class AboutActivity extends Activity {

	private ImageView about_btn_back;
	private TextView about_header_txt;
	private TextView about_text_01;
	private TextView about_text_02;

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
		setContentView(R.layout.activity_about);

		init();
	}

	private void init() {
		about_btn_back = (ImageView) findViewById(R.id.about_btn_back);
		about_header_txt = (TextView) findViewById(R.id.about_header_txt);
		about_text_01 = (TextView) findViewById(R.id.about_text_01);
		about_text_02 = (TextView) findViewById(R.id.about_text_02);

		if (Global.getSettingLanguage(AboutActivity.this).equalsIgnoreCase("en")) {
			about_header_txt.setText(R.string.menu_006);
			about_text_01.setText(R.string.about_text_01_en);
			about_text_02.setText(getString(R.string.about_text_02_en) + "\n" + getString(R.string.about_text_03_en) + "\n"
					+ getString(R.string.about_text_04_en) + "\n" + getString(R.string.about_text_05_en));
		} else {
			about_header_txt.setText(R.string.menu_006_th);
			about_text_01.setText(R.string.about_text_01);
			about_text_02.setText(getString(R.string.about_text_02) + "\n" + getString(R.string.about_text_03) + "\n"
					+ getString(R.string.about_text_04) + "\n" + getString(R.string.about_text_05));
		}

		about_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
