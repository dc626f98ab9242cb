/*
 * Receives a rendered bitmap together with the integer id the caller passed along.
 */
package com.renmerix.component.cuttingroom.core;

import android.graphics.Bitmap;

public interface PhotoEffectCallback {
	public void renderEffect(Bitmap bitmap, int id);
}
