package com.google.android.gms.maps;

// Stand-in for the Google Maps UiSettings: keeps the zoom-controls choice.
public class UiSettings {
	boolean zoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
