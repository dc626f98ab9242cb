/*
 * Starts VideoPlayerActivity with a "url" extra and checks, through ShadowVideoView, that the URL
 * is loaded while a loading view shows. The prepared callback must hide the loading view and start
 * playback, and the error callback must show a toast and finish the activity. The activity's own
 * listeners are fired by hand with null players, so nothing is actually decoded.
 */
package com.renmerix.component.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.nordenex.component.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	@Test
	public void playsUrlOncePreparedAndClosesOnError() {
		String url = "http://localhost:18431/files/cctv-01.mp4";
		VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent().putExtra("url", url)).setup().get();
		ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoview_videoplayer));
		View loading = activity.findViewById(R.id.videoview_loading);
		assertEquals(url, video.getVideoURIString());
		assertEquals(View.VISIBLE, loading.getVisibility());

		// Fires the listener the activity registered, as if the player had finished preparing.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Error codes 1 and 0 are passed, and the same toast is expected.
		video.getOnErrorListener().onError(null, 1, 0);
		assertEquals("Cannot play this video.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
