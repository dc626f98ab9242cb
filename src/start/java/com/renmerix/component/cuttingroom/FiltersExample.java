package com.renmerix.component.cuttingroom;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renmerix.component.cuttingroom.core.AndroidImage;
import com.renmerix.component.cuttingroom.core.PhotoEffectCallback;
import com.renmerix.component.cuttingroom.filters.BlackWhiteFilter;
import com.renmerix.component.cuttingroom.filters.ContrastScaleFilter;
import com.renmerix.component.cuttingroom.filters.EdgeFilter;
import com.renmerix.component.cuttingroom.filters.NeonFilter;

/**
 * Applies the four filters to the image file given as the argument and writes each result as a
 * PNG beside it (name-blackwhite.png, name-edge.png, name-contrast.png, name-neon.png). It runs
 * inside Robolectric because Bitmap needs it.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersExample {

	public static void main(String[] args) {
		System.setProperty("filters.input", args[0]);
		Result result = JUnitCore.runClasses(FiltersExample.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void applyFilters() throws Exception {
		// NeonFilter logs three lines per pixel; Robolectric would keep them all in memory.
		ShadowLog.setCaptureLogsEnabled(false);
		File input = new File(System.getProperty("filters.input")).getAbsoluteFile();
		Bitmap bitmap = BitmapFactory.decodeFile(input.getPath());

		write(input, "blackwhite", new BlackWhiteFilter().process(new AndroidImage(bitmap)).getImage());
		write(input, "edge", new EdgeFilter().process(new AndroidImage(bitmap)).getImage());
		write(input, "contrast", new ContrastScaleFilter().process(new AndroidImage(bitmap)).getImage());

		final Bitmap[] neon = new Bitmap[1];
		final CountDownLatch done = new CountDownLatch(1);
		new NeonFilter(new AndroidImage(bitmap), new PhotoEffectCallback() {
			@Override
			public void renderEffect(Bitmap result, int id) {
				neon[0] = result;
				done.countDown();
			}
		}).process(0);
		done.await();
		write(input, "neon", neon[0]);
	}

	private static void write(File input, String filter, Bitmap image) throws Exception {
		String name = input.getName().replaceFirst("\\.[^.]*$", "");
		File file = new File(input.getParentFile(), name + "-" + filter + ".png");
		FileOutputStream out = new FileOutputStream(file);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(file.getPath());
	}
}
