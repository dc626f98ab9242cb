package com.renmerix.component.cuttingroom.core;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The image the filters work on: a mutable ARGB_8888 copy of the given bitmap, so the original
 * stays unchanged. Written pixels are opaque.
 */
public class AndroidImage {
	private Bitmap image;

	public AndroidImage(Bitmap bitmap) {
		image = bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public int getRComponent(int x, int y) {
		return Color.red(image.getPixel(x, y));
	}

	public int getGComponent(int x, int y) {
		return Color.green(image.getPixel(x, y));
	}

	public int getBComponent(int x, int y) {
		return Color.blue(image.getPixel(x, y));
	}

	public void setPixelColour(int x, int y, int r, int g, int b) {
		image.setPixel(x, y, Color.rgb(r, g, b));
	}

	public void setPixelColour(int x, int y, int colour) {
		image.setPixel(x, y, colour);
	}

	public Bitmap getImage() {
		return image;
	}
}
