package com.renmerix.component.media;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;
import android.widget.VideoView;

import com.nordenex.component.video.R;

/**
 * Plays the video at the "url" extra. The loading view stays until the video is prepared; an error
 * closes the screen.
 */
public class VideoPlayerActivity extends Activity {

	private VideoView videoview_videoplayer;
	private View videoview_loading;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_player);

		videoview_videoplayer = (VideoView) findViewById(R.id.videoview_videoplayer);
		videoview_loading = findViewById(R.id.videoview_loading);
		videoview_loading.setVisibility(View.VISIBLE);

		videoview_videoplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoview_loading.setVisibility(View.GONE);
				videoview_videoplayer.start();
			}
		});

		videoview_videoplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(VideoPlayerActivity.this, "Cannot play this video.", Toast.LENGTH_LONG).show();
				finish();
				return true;
			}
		});

		videoview_videoplayer.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
	}
}
