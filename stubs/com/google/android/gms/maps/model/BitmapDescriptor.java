package com.google.android.gms.maps.model;

// Stand-in for the Google Maps BitmapDescriptor: remembers the drawable resource it stands for.
public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
