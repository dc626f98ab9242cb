package com.renmerix.core.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.renmerix.core.io.UtilFileObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads are kept as files in external storage/cache name/images (named by the hex hash of the
 * URL) and the decoded bitmaps in memory by URL.
 */
public class Imageloader {
	private File dir;
	private Map<String, Bitmap> memory = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public Imageloader(Context context, String cacheName) {
		dir = new File(Environment.getExternalStorageDirectory() + "/" + cacheName + "/images");
	}

	/**
	 * Shows defaultRes at once, then the image scaled to width (height 0 keeps the aspect ratio,
	 * otherwise it fits within width x height), if the view's tag still holds url by then.
	 */
	public void DisplayImage(final String url, final Activity activity, final ImageView view, final int width, final int height, int defaultRes) {
		view.setImageResource(defaultRes);
		Bitmap bmp = memory.get(url);
		if (bmp != null) {
			view.setImageBitmap(bmp);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				final Bitmap loaded = load(url, width, height);
				if (loaded == null) return;
				memory.put(url, loaded);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(view.getTag())) view.setImageBitmap(loaded);
					}
				});
			}
		}).start();
	}

	public void clearCache() {
		memory.clear();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) file.delete();
		}
	}

	private Bitmap load(String url, int width, int height) {
		File file = new File(dir, Integer.toHexString(url.hashCode()));
		try {
			if (!file.exists()) {
				dir.mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				UtilFileObject.copy(conn.getInputStream(), new FileOutputStream(file));
			}
		} catch (IOException e) {
			file.delete();
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int w = options.outWidth, h = options.outHeight;
		if (w <= 0 || h <= 0) return null;
		float scale = height == 0 ? (float) width / w : Math.min((float) width / w, (float) height / h);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (scale * options.inSampleSize * 2 <= 1) options.inSampleSize *= 2;
		Bitmap bmp = BitmapFactory.decodeFile(file.getPath(), options);
		return bmp == null ? null : Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
	}
}
