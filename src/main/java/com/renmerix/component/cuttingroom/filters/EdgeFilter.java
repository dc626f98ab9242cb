/*
 * Edge detection in place: the image is reduced to a luminance buffer, then each interior pixel
 * gets a gray level from 3x3 horizontal and vertical gradient sums, dark where edges are strong
 * and white on flat areas. The one-pixel border is never written.
 */
package com.renmerix.component.cuttingroom.filters;

import android.graphics.Color;
import android.graphics.Paint;

import com.renmerix.component.cuttingroom.core.AndroidImage;

public class EdgeFilter implements IAndroidFilter {

	@Override
	public AndroidImage process(AndroidImage imageIn) {

		final int width = imageIn.getWidth();
		final int height = imageIn.getHeight();
		// With selection false the mask is never read, because the || short-circuits.
		boolean selection = false;
		boolean[][] mask = null;

		// build a custom grayscale "palette"
		Paint grayscale[] = new Paint[256];
		for (int k = 0; k <= 255; k++) {
			Paint g = new Paint();
			g.setColor(Color.rgb(k, k, k));
			grayscale[k] = g;
		}

		// Gradients read this buffer rather than the image, so pixels already overwritten do not
		// affect their neighbours' sums.
		int[][] lum = new int[width][height];

		// create a buffered luminance array
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (!selection || mask[x][y]) lum[x][y] = luminance(
						imageIn.getRComponent(x, y), imageIn.getGComponent(x, y),
						imageIn.getBComponent(x, y));

			}
		}

		// now find the edges
		for (int y = 1; y < height - 1; y++) {
			for (int x = 1; x < width - 1; x++) {
				if (!selection || mask[x][y]) {

					// apply the horizontal and vertical masks
					int h = -lum[x - 1][y - 1] + lum[x - 1][y + 1] - 2
							* lum[x][y - 1] + 2 * lum[x][y + 1] - lum[x + 1][y - 1]
							+ lum[x + 1][y + 1];

					int v = +lum[x - 1][y - 1] + 2 * lum[x - 1][y] + lum[x - 1][y + 1]
							- lum[x + 1][y - 1] - 2 * lum[x + 1][y] - lum[x + 1][y + 1];

					// find color to be painted at this point
					int k = 255 - truncate(Math.abs(h) + Math.abs(v));

					Paint col = grayscale[k];

					imageIn.setPixelColour(x, y, col.getColor());

				}

			}
		}

		return imageIn;
	}

	private int truncate(int x) {
		if (x < 0) return 0;
		if (x > 255) return 255;
		return x;
	}

	/**
	 * The weights sum to 0.989, so white 255,255,255 maps to 252 and the result always indexes the
	 * 256-entry palette.
	 */
	private int luminance(int red, int green, int blue) {
		// return an int 0>=value<=255
		return (int) (.299 * red + .58 * green + .11 * blue);
	}

}
