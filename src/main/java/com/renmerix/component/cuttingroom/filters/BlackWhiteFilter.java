/*
 * Turns the image gray in place by giving each pixel's three channels one weighted sum, and
 * returns the same object.
 */
package com.renmerix.component.cuttingroom.filters;

import com.renmerix.component.cuttingroom.core.AndroidImage;

public class BlackWhiteFilter implements IAndroidFilter {

	@Override
	public AndroidImage process(AndroidImage imageIn) {

		for (int i = 0; i < imageIn.getWidth(); i++) {
			for (int j = 0; j < imageIn.getHeight(); j++) {

				int r = imageIn.getRComponent(i, j);
				int g = imageIn.getGComponent(i, j);
				int b = imageIn.getBComponent(i, j);

				// E.g. r=100, g=200, b=50 gives 30+118+5.5=153.5, which the cast truncates to 153.
				int corfinal = (int) ((r * 0.3) + (g * 0.59) + (b * 0.11));

				imageIn.setPixelColour(i, j, corfinal, corfinal, corfinal);

			}
		}
		return imageIn;
	}

}
