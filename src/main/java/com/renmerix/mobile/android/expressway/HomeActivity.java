/*
 * Shows a home grid of seven springboard items and opens one of seven activities when an item is
 * tapped. While the screen is in front, from onResume to onPause, it runs LocationService and
 * listens for its broadcasts. Each broadcast either opens the GPS settings or stores the reported
 * latitude, longitude and address text as strings. The header text follows the language setting,
 * and it is set both in init and on every resume.
 */
package com.renmerix.mobile.android.expressway;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.renmerix.mobile.android.expressway.adapter.AdapterSpringboard;
import com.renmerix.mobile.android.expressway.model.SpringboardItem;
import com.renmerix.mobile.android.expressway.service.LocationService;
import com.renmerix.mobile.android.expressway.util.Global;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity implements AdapterSpringboard.OnAdapterSpringboardListener{
    private AdapterSpringboard adapter;

    private TextView home_header_txt;
    private GridView home_gridview;
    private List<SpringboardItem> menu_list;

    private Intent intent_service;

    /**
     * Each starts empty and is replaced on each location broadcast; the fields are not read
     * anywhere in this class.
     */
    private String latitude = "", longitude = "", address_text = "";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The service is stopped before finishing; onPause will call stopService again as the
        // activity leaves.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopService(intent_service);
            finish();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);

        // Built once so the same intent starts the service in onResume and stops it on pause and back.
        intent_service = new Intent(HomeActivity.this, LocationService.class);

        init();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();

        // Runs on every resume; starting a service that is already running only delivers another
        // start command. onPause and the back key stop it.
        startService(intent_service);
        // Registered here and unregistered in onPause, so the calls stay paired. Unregistering a
        // receiver that was never registered throws IllegalArgumentException. The action must
        // match the one onReceive checks.
        registerReceiver(broadcastReceiver, new IntentFilter("com.renmerix.mobile.android.expressway.service.location_tracker"));

        // adapter and home_header_txt are set by init in onCreate, which runs before the first
        // onResume. The null checks only matter if that order is broken.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }

        // Re-applied on each resume, so a language change made while another screen was in front
        // shows on return.
        if(home_header_txt!=null){
            if(Global.getSettingLanguage(HomeActivity.this).equalsIgnoreCase("en")){
                home_header_txt.setText(R.string.about_text_01_en);
            }else{
                home_header_txt.setText(R.string.about_text_01);
            }
        }

    }

    @Override
    public void onPause(){
        super.onPause();

        // Unregistering first means no broadcast reaches the receiver once the activity is paused.
        unregisterReceiver(broadcastReceiver);
        stopService(intent_service);
    }

    private void init(){
        home_header_txt = (TextView) findViewById(R.id.home_header_txt);

        if(Global.getSettingLanguage(HomeActivity.this).equalsIgnoreCase("en")){
            home_header_txt.setText(R.string.about_text_01_en);
        }else{
            home_header_txt.setText(R.string.about_text_01);
        }

        // The first argument of each item is the same resource string that onSpringboardClick
        // compares against. An added item needs a matching branch there, or tapping it does
        // nothing.
        menu_list = new ArrayList<SpringboardItem>();
        menu_list.add(new SpringboardItem(getString(R.string.menu_001), R.drawable.dashboard_menu_smartmap, getString(R.string.menu_001), getString(R.string.menu_001_th)));
        menu_list.add(new SpringboardItem(getString(R.string.menu_002), R.drawable.dashboard_menu_incidentreport, getString(R.string.menu_002), getString(R.string.menu_002_th)));
        menu_list.add(new SpringboardItem(getString(R.string.menu_003), R.drawable.dashboard_menu_emergencycall, getString(R.string.menu_003), getString(R.string.menu_003_th)));
        menu_list.add(new SpringboardItem(getString(R.string.menu_004), R.drawable.dashboard_menu_favorite, getString(R.string.menu_004), getString(R.string.menu_004_th)));
        menu_list.add(new SpringboardItem(getString(R.string.menu_005), R.drawable.dashboard_menu_setting, getString(R.string.menu_005), getString(R.string.menu_005_th)));
        menu_list.add(new SpringboardItem(getString(R.string.menu_006), R.drawable.dashboard_menu_about, getString(R.string.menu_006), getString(R.string.menu_006_th)));
        menu_list.add(new SpringboardItem(getString(R.string.menu_007), R.drawable.dashboard_menu_related, getString(R.string.menu_007), getString(R.string.menu_007_th)));

        home_gridview = (GridView) findViewById(R.id.home_gridview);
        // This activity is passed as the listener, so taps come back through onSpringboardClick.
        adapter = new AdapterSpringboard(HomeActivity.this, home_gridview, menu_list, this);
        adapter.render();

    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is compared ignoring case.
            if ("com.renmerix.mobile.android.expressway.service.location_tracker".equalsIgnoreCase(intent.getAction())) {

                // The service asks for the GPS settings screen instead of sending a location
                if(intent.hasExtra("opensetting") && intent.getBooleanExtra("opensetting", false)){
                    Global.openGPSSetting(HomeActivity.this);
                }else{
                    // getStringExtra gives null for a missing extra, and String.valueOf turns that
                    // into the text "null" rather than leaving the field null.
                    latitude = String.valueOf(intent.getStringExtra("latitude"));
                    longitude = String.valueOf(intent.getStringExtra("longitude"));
                    address_text = String.valueOf(intent.getStringExtra("addressText"));
                }

            }
        }
    };

    @Override
    public void onSpringboardClick(String key) {
        // Keys are matched ignoring case, in order, and a key matching no branch starts nothing.
        // For example, the key getString(R.string.menu_003) opens EmergencyActivity, which shows
        // that same string as its English header.
        if(key.equalsIgnoreCase(getString(R.string.menu_001))){
            startActivity(new Intent(HomeActivity.this, SmartMapActivity.class));
        }else if(key.equalsIgnoreCase(getString(R.string.menu_002))){
            startActivity(new Intent(HomeActivity.this, IncidentActivity.class));
        }else if(key.equalsIgnoreCase(getString(R.string.menu_003))){
            startActivity(new Intent(HomeActivity.this, EmergencyActivity.class));
        } else if(key.equalsIgnoreCase(getString(R.string.menu_004))){
            startActivity(new Intent(HomeActivity.this, FavoriteActivity.class));
        } else if(key.equalsIgnoreCase(getString(R.string.menu_005))){
            startActivity(new Intent(HomeActivity.this, SettingActivity.class));
        } else if(key.equalsIgnoreCase(getString(R.string.menu_006))){
            startActivity(new Intent(HomeActivity.this, AboutActivity.class));
        } else if(key.equalsIgnoreCase(getString(R.string.menu_007))){
            startActivity(new Intent(HomeActivity.this, RelatedActivity.class));
        }

    }
}
