package com.renmerix.core.io;

import android.content.Context;

/**
 * Names the app's folder under external storage; the screens build their paths from getcacheId().
 */
public class CacheObj {
	private String cacheId;

	public CacheObj(Context context, String name) {
		cacheId = name;
	}

	public String getcacheId() {
		return cacheId;
	}
}
