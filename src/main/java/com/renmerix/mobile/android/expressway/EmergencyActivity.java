/*
 * Shows a title-less screen with a header, a back image and a list, and closes on either the back
 * image or the hardware back key. The header text follows the saved language setting, and the list
 * view is handed to an AdapterEmergencyCall whose fetching() runs once, from onCreate through
 * init.
 */
package com.renmerix.mobile.android.expressway;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmerix.mobile.android.expressway.adapter.AdapterEmergencyCall;
import com.renmerix.mobile.android.expressway.util.Global;

public class EmergencyActivity extends Activity{

    private TextView emergency_header_txt;
    private ImageView emergency_btn_back;
    private ListView emergency_list;

    private AdapterEmergencyCall adapter;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen; every key, back included, returns false and super.onKeyDown is
        // never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_emergency);

        init();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    private void init(){
        emergency_list = (ListView) findViewById(R.id.emergency_list);
        emergency_btn_back = (ImageView) findViewById(R.id.emergency_btn_back);
        emergency_header_txt = (TextView) findViewById(R.id.emergency_header_txt);

        // Only a setting of "en", in any case, picks the English header; any other value falls
        // back to the Thai string.
        if(Global.getSettingLanguage(EmergencyActivity.this).equalsIgnoreCase("en")){
            emergency_header_txt.setText(R.string.menu_003);
        }else{
            emergency_header_txt.setText(R.string.menu_003_th);
        }

        emergency_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmergencyActivity.this.finish();
            }
        });

        adapter = new AdapterEmergencyCall(EmergencyActivity.this, emergency_list);
        adapter.fetching();
    }
}
