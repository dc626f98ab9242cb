/*
 * Checks the cutting-room filters on tiny bitmaps with known pixels. image builds an AndroidImage
 * from a row-major colour list, and halves builds a 6x5 black-and-white split with one vertical
 * edge. The synchronous filters are checked on exact output pixels. NeonFilter is checked through
 * its callback, which must run on another thread and receive the id given to process.
 */
package com.renmerix.component.cuttingroom.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renmerix.component.cuttingroom.core.AndroidImage;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoFiltersTest {

	@Test
	public void filtersChangeThePixels() {
		// One pure green and one pure blue pixel, with their expected greys checked next.
		AndroidImage grey = new BlackWhiteFilter().process(image(2, 1, Color.GREEN, Color.BLUE));
		assertEquals(Color.rgb(150, 150, 150), grey.getImage().getPixel(0, 0));
		assertEquals(Color.rgb(28, 28, 28), grey.getImage().getPixel(1, 0));

		// Column 2 is the last black column beside white column 3, so it is the edge; column 1
		// sees only black neighbours. This filter is expected to give white on flat areas and
		// black on the edge.
		Bitmap edges = new EdgeFilter().process(halves()).getImage();
		assertEquals(Color.WHITE, edges.getPixel(1, 2));
		assertEquals(Color.BLACK, edges.getPixel(2, 2));

		// The darkest pixel is stretched to black and the brightest to white, and the one halfway
		// between them in every channel becomes 127 in each channel.
		Bitmap stretched = new ContrastScaleFilter().process(image(3, 1, Color.rgb(50, 60, 70), Color.rgb(100, 110, 120), Color.rgb(150, 160, 170))).getImage();
		assertEquals(Color.BLACK, stretched.getPixel(0, 0));
		assertEquals(Color.rgb(127, 127, 127), stretched.getPixel(1, 0));
		assertEquals(Color.WHITE, stretched.getPixel(2, 0));
	}

	@Test
	public void neonRendersBrightEdgesOnAWorkerThread() throws Exception {
		// Released by the callback; the test waits on it instead of sleeping.
		CountDownLatch done = new CountDownLatch(1);
		// Holds the bitmap, the id and the thread the callback ran on.
		Object[] got = new Object[3];
		new NeonFilter(halves(), (bitmap, id) -> {
			got[0] = bitmap;
			got[1] = id;
			got[2] = Thread.currentThread();
			done.countDown();
		}).process(7);
		// await returns false after 10 seconds, which fails the test instead of hanging it.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(7, got[1]);
		assertTrue(got[2] != Thread.currentThread());
		int edge = ((Bitmap) got[0]).getPixel(2, 2), flat = ((Bitmap) got[0]).getPixel(1, 2);
		// A sum of 510 is two channels at 255 on the edge pixel, while the flat pixel stays black.
		assertEquals(510, Color.red(edge) + Color.green(edge) + Color.blue(edge));
		assertEquals(Color.BLACK, flat);
	}

	private static AndroidImage image(int width, int height, int... colours) {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The stride equals the width, so colours must hold width times height entries in
		// row-major order.
		bmp.setPixels(colours, 0, width, 0, 0, width, height);
		return new AndroidImage(bmp);
	}

	/** 6x5, black left half and white right half: a vertical edge between x = 2 and x = 3. */
	private static AndroidImage halves() {
		int[] colours = new int[30];
		// i % 6 is the column: columns 0 to 2 are black and 3 to 5 white.
		for (int i = 0; i < 30; i++) colours[i] = i % 6 < 3 ? Color.BLACK : Color.WHITE;
		return image(6, 5, colours);
	}
}
