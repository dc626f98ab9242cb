/*
 * Lets the user choose English or Thai through two checkboxes that behave as a pair: a tap on
 * either saves the choice, checks that box, unchecks the other and re-labels the header at once.
 * The choice is saved with commit into a SharedPreferences file whose name and key are both
 * Global.STATE_SETTING_LANGUAGE.
 */
package com.renmerix.mobile.android.expressway;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmerix.mobile.android.expressway.util.Global;

public class SettingActivity extends Activity implements View.OnClickListener{

	private TextView setting_header_txt;
	private ImageView setting_btn_back;
	private CheckBox setting_checkbox_en;
	private CheckBox setting_checkbox_th;
	
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor editor;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		// Back closes the screen; every key returns false.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		// The same constant names both the preferences file here and the key written in
		// setLanguage.
		sharedPref = getSharedPreferences(Global.STATE_SETTING_LANGUAGE, MODE_PRIVATE);
		init();
	}
	
	private void init(){
		setting_header_txt = (TextView) findViewById(R.id.setting_header_txt);
		// The header and the checked box are both chosen by testing the stored language for "en";
		// any other value is treated as Thai.
		if (Global.getSettingLanguage(SettingActivity.this).equalsIgnoreCase("en")){
			setting_header_txt.setText(R.string.menu_005);
		}else{
			setting_header_txt.setText(R.string.menu_005_th);
		}
		setting_btn_back = (ImageView) findViewById(R.id.setting_btn_back);
		setting_btn_back.setOnClickListener(this);
		setting_checkbox_en = (CheckBox) findViewById(R.id.setting_checkbox_en);
		setting_checkbox_th = (CheckBox) findViewById(R.id.setting_checkbox_th);
		if (Global.getSettingLanguage(SettingActivity.this).equalsIgnoreCase("en")){
			setting_checkbox_en.setChecked(true);
			setting_checkbox_th.setChecked(false);
		}else{
			setting_checkbox_en.setChecked(false);
			setting_checkbox_th.setChecked(true);
		}
		setting_checkbox_en.setOnClickListener(this);
		setting_checkbox_th.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_btn_back:
			finish();
			break;
		case R.id.setting_checkbox_en:
			setLanguage("en");
			// A tap toggles the box first, so setting both boxes explicitly keeps one checked even
			// when the already-checked box is tapped.
			setting_checkbox_en.setChecked(true);
			setting_checkbox_th.setChecked(false);
			setting_header_txt.setText(R.string.menu_005);
			break;
		case R.id.setting_checkbox_th:
			setLanguage("th");
			setting_checkbox_en.setChecked(false);
			setting_checkbox_th.setChecked(true);
			setting_header_txt.setText(R.string.menu_005_th);
			break;
		default:
			break;
		}
	}
	
	private void setLanguage(String language){
		editor = sharedPref.edit();
		editor.putString(Global.STATE_SETTING_LANGUAGE, language);
		// commit writes synchronously before returning; its boolean result is not checked.
		editor.commit();
	}
	
}
