package com.aviary.android.feather.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

// Stand-in for Aviary's DecodeUtils: decodes a file: or content: Uri scaled to fit within maxW x maxH.
public class DecodeUtils {
	public static Bitmap decode(Context context, Uri uri, int maxW, int maxH, ImageLoader.ImageSizes sizes) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(context, uri, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) return null;
			float scale = Math.min(1f, Math.min((float) maxW / options.outWidth, (float) maxH / options.outHeight));
			int width = Math.max(1, Math.round(options.outWidth * scale));
			int height = Math.max(1, Math.round(options.outHeight * scale));
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) options.inSampleSize *= 2;
			Bitmap bitmap = decode(context, uri, options);
			if (bitmap == null || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) return bitmap;
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		} catch (IOException e) {
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
