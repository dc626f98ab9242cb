/*
 * Runs the same 3x3 edge detection as EdgeFilter on a background thread, painting edges from a
 * palette tinted in one random channel, then hands the modified bitmap and the caller's key to the
 * callback. The image is changed in place, and the callback runs on the worker thread that was
 * started, not on the caller's thread.
 */
package com.renmerix.component.cuttingroom.filters;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.renmerix.component.cuttingroom.core.AndroidImage;
import com.renmerix.component.cuttingroom.core.PhotoEffectCallback;

public class NeonFilter {
	private AndroidImage bmp;
	private PhotoEffectCallback callback;

	public NeonFilter(final AndroidImage bmp, final PhotoEffectCallback callback) {
		this.bmp = bmp;
		this.callback = callback;
	}

	public void process(final int key) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				final int width = bmp.getWidth();
				final int height = bmp.getHeight();
				boolean selection = false;
				boolean[][] mask = null;

				// build a custom grayscale "palette"
				Paint grayscale[] = new Paint[256];
				// Random tint channel: d in (0.33, 0.66) picks 2, d above 0.66 picks 3, anything
				// else, including exactly 0.33 or 0.66, keeps 1.
				int edge = 1;
				double d = Math.random();
				if (d > 0.33 && d < 0.66) {
					edge = 2;
				} else if (d > 0.66) {
					edge = 3;
				}

				// Entry 255-k holds gray k, with the chosen channel inverted when k>127; e.g. with
				// edge 1, k=200 stores rgb(55,200,200) at index 55.
				for (int k = 255; k >= 0; k--) {
					Paint g = new Paint();
					int r = k;
					int gr = k;
					int b = k;
					if (k > 127) {
						switch (edge) {
						case 1:
							r = 255 - k;
							break;
						case 2:
							gr = 255 - k;
							break;
						case 3:
							b = 255 - k;
							break;
						}
					}

					g.setColor(Color.rgb(r, gr, b));
					grayscale[255 - k] = g;
				}

				int[][] lum = new int[width][height];

				// create a buffered luminance array
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						if (!selection || mask[x][y]) lum[x][y] = luminance(
								bmp.getRComponent(x, y), bmp.getGComponent(x, y),
								bmp.getBComponent(x, y));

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
							Log.e("x", x + "");
							Log.e("y", y + "");
							Log.e("grayscaleColor.getColor()", col.getColor() + "");
							bmp.setPixelColour(x, y, col.getColor());

						}

					}
				}

				// Reached only after every interior pixel is written; the key given to process is
				// passed through unchanged as the id.
				callback.renderEffect(bmp.getImage(), key);
			}
		}).start();
	}

	private int truncate(int x) {
		if (x < 0) return 0;
		if (x > 255) return 255;
		return x;
	}

	/**
	 * Same weights as EdgeFilter, so the result stays within 0..252.
	 */
	private int luminance(int red, int green, int blue) {
		// return an int 0>=value<=255
		return (int) (.299 * red + .58 * green + .11 * blue);
	}

}
