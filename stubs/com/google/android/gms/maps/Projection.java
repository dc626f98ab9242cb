/*
 * Linear in degrees, unlike the real Mercator projection measured from the view's top-left corner.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

// Stand-in for the Google Maps Projection: linear, the camera target at screen point (0, 0), 256 * 2^zoom pixels per 360 degrees.
public final class Projection {
	private final CameraPosition camera;
	private final double pixelsPerDegree;

	Projection(CameraPosition camera) {
		this.camera = camera;
		this.pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round((location.longitude - camera.target.longitude) * pixelsPerDegree),
				(int) Math.round((camera.target.latitude - location.latitude) * pixelsPerDegree));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(camera.target.latitude - point.y / pixelsPerDegree, camera.target.longitude + point.x / pixelsPerDegree);
	}
}
