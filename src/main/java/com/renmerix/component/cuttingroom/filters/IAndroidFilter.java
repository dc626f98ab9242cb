package com.renmerix.component.cuttingroom.filters;

import com.renmerix.component.cuttingroom.core.AndroidImage;

/**
 * Interface for filters.
 * 
 * @see AndroidImage
 * 
 * all Filter filter classes implement the Interface.
 */
public interface IAndroidFilter {

	/**
	 * implementation will process and return the AndroidImage.
	 */
	public AndroidImage process(AndroidImage imageIn);
}
