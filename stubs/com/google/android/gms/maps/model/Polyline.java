package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the Google Maps Polyline: the points it was added with (a copy), colour, width and visibility.
public final class Polyline {
	final List<LatLng> points;
	int color = 0xff000000;
	float width = 10;
	boolean visible = true;

	public Polyline(PolylineOptions options) {
		points = new ArrayList<LatLng>(options.points);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
