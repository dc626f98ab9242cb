/*
 * Works in two passes over the same image: the first records each channel's minimum and maximum,
 * the second remaps every value linearly onto 0..255.
 */
package com.renmerix.component.cuttingroom.filters;

import com.renmerix.component.cuttingroom.core.AndroidImage;

/**
 * Stretches each channel in place so its darkest value becomes 0 and its brightest 255. A channel
 * with a single value stays unchanged.
 */
public class ContrastScaleFilter implements IAndroidFilter {

	@Override
	public AndroidImage process(AndroidImage imageIn) {
		// Starting min at 255 and max at 0 lets the first pixel set both.
		int[] min = { 255, 255, 255 };
		int[] max = { 0, 0, 0 };
		for (int i = 0; i < imageIn.getWidth(); i++) {
			for (int j = 0; j < imageIn.getHeight(); j++) {
				int[] rgb = rgb(imageIn, i, j);
				for (int c = 0; c < 3; c++) {
					min[c] = Math.min(min[c], rgb[c]);
					max[c] = Math.max(max[c], rgb[c]);
				}
			}
		}

		for (int i = 0; i < imageIn.getWidth(); i++) {
			for (int j = 0; j < imageIn.getHeight(); j++) {
				int[] rgb = rgb(imageIn, i, j);
				for (int c = 0; c < 3; c++) {
					// E.g. min 50, max 150, value 100 gives 50*255/100 = 127 after integer
					// division.
					if (max[c] > min[c]) rgb[c] = (rgb[c] - min[c]) * 255 / (max[c] - min[c]);
				}
				imageIn.setPixelColour(i, j, rgb[0], rgb[1], rgb[2]);
			}
		}
		return imageIn;
	}

	private int[] rgb(AndroidImage image, int x, int y) {
		return new int[] { image.getRComponent(x, y), image.getGComponent(x, y),
				image.getBComponent(x, y) };
	}

}
