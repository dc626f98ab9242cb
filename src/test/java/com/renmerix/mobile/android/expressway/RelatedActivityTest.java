/*
 * Checks RelatedActivity's list of related apps served by the local ApiServer. Two rows load,
 * thumbnails are fetched into the row icons, and a row click opens a market search when the app is
 * absent and the app's splash activity once its package is installed. Finally the adapter's fetch
 * is restarted and the list laid out mid-fetch, after which it must fill again.
 */
package com.renmerix.mobile.android.expressway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmerix.mobile.android.expressway.adapter.AdapterRelated;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RelatedActivityTest extends ApiTestBase {

	@Test
	public void listsAppsWithThumbnailsAndOpensAppOrMarket() throws Exception {
		RelatedActivity activity = Robolectric.buildActivity(RelatedActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.related_list);
		// The list fills from a worker thread, so the test waits for both rows.
		waitFor("the list", () -> list.getAdapter().getCount() == 2);
		assertEquals(View.GONE, activity.findViewById(R.id.related_loading_frame).getVisibility());
		// Creates the row views so getChildAt can return them.
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertEquals("Toll Card", ((TextView) row.findViewById(R.id.row_relate_list_title)).getText().toString());
		ImageView icon = row.findViewById(R.id.row_relate_ic);
		// A reference pixel from the same PNG the server serves; a match at (24, 24) shows the
		// downloaded image has replaced whatever the icon showed first.
		int thumb = BitmapFactory.decodeFile("stubs/apiserver/app-tollcard.png").getPixel(24, 24);
		waitFor("the thumbnail", () -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(24, 24) == thumb);

		row.performClick();
		// With the app not installed, the click opens a market search for its package.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pname:com.renmerix.mobile.android.tollcard", market.getDataString());

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.renmerix.mobile.android.tollcard";
		// Once the package is known to the package manager, the same click opens the app's splash
		// activity instead.
		shadowOf(activity.getPackageManager()).installPackage(installed);
		row.performClick();
		assertEquals("com.renmerix.mobile.android.tollcard.SplashActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// a second fetch empties the shown list: a layout before its answer must not fail
		this.<AdapterRelated>field(activity, "adapter").fetching();
		// Lays the list out while the adapter is empty and waiting.
		list.requestLayout();
		list.layout(0, 0, 480, 800);
		waitFor("the list again", () -> list.getAdapter().getCount() == 2);
	}
}
