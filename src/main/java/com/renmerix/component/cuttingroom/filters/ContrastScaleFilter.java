package com.renmerix.component.cuttingroom.filters;

import com.renmerix.component.cuttingroom.core.AndroidImage;

public class ContrastScaleFilter implements IAndroidFilter {

	@Override
	public AndroidImage process(AndroidImage imageIn) {
		return null;
	}

}
