package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the Google Maps Polyline: the points it was added with (a copy), colour, width and visibility, in
// the polyline list of the map that added it.
public final class Polyline {
	private final List<Polyline> map;
	final List<LatLng> points;
	int color = 0xff000000;
	float width = 10;
	boolean visible = true;

	public Polyline(List<Polyline> map, PolylineOptions options) {
		this.map = map;
		points = new ArrayList<LatLng>(options.points);
	}

	public void remove() {
		map.remove(this);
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
