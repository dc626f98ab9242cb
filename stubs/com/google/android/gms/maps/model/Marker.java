package com.google.android.gms.maps.model;

import java.util.List;

// Stand-in for the Google Maps Marker: its options and visibility, in the marker list of the map that added it.
public final class Marker {
	private final List<Marker> map;
	LatLng position;
	String title;
	String snippet;
	final BitmapDescriptor icon;
	boolean visible = true;

	public Marker(List<Marker> map, MarkerOptions options) {
		this.map = map;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public void remove() {
		map.remove(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
