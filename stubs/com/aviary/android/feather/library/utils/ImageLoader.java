package com.aviary.android.feather.library.utils;

// Stand-in for Aviary's ImageLoader: only its ImageSizes holder, which DecodeUtils.decode takes.
public class ImageLoader {
	public static class ImageSizes {
	}
}
