package com.renmerix.mobile.android.expressway.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.io.IOException;
import java.util.List;

/**
 * Broadcasts every location fix, with its address, to the screens listening for
 * "com.renmerix.mobile.android.expressway.service.location_tracker". The app holds MAPS_RECEIVE
 * itself, so a plain sendBroadcast also reaches IncidentActivity's receiver.
 */
public class LocationService extends Service implements LocationListener {

	private static final String ACTION = "com.renmerix.mobile.android.expressway.service.location_tracker";

	private LocationManager locationManager;
	private Geocoder geocoder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		geocoder = new Geocoder(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}
	}

	/**
	 * Every start, one per screen resume, asks the receivers for the GPS settings dialog while GPS
	 * is off.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Intent i = new Intent(ACTION);
			i.putExtra("opensetting", true);
			sendBroadcast(i);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		Intent i = new Intent(ACTION);
		i.putExtra("latitude", String.valueOf(location.getLatitude()));
		i.putExtra("longitude", String.valueOf(location.getLongitude()));
		i.putExtra("addressText", getAddressText(location));
		sendBroadcast(i);
	}

	/**
	 * The first address's lines joined by ", "; empty when there is none or the lookup fails.
	 */
	private String getAddressText(Location location) {
		StringBuilder text = new StringBuilder();
		try {
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					if (i > 0) text.append(", ");
					text.append(address.getAddressLine(i));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text.toString();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
