/*
 * Shows a live clock (date with weekday, time and milliseconds) above a LiveWallpaperView. A
 * message with what 1000 refreshes the text and reposts itself about every 41 ms; onResume starts
 * this chain and onPause cancels it. A broadcast receiver reloads the wallpaper view on each
 * minute tick and on the custom refresh action. Resume and configuration changes reload it too.
 */
package cn.torvovio.application.clockwallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.torvovio.application.clockwallpaper.wallpaper.LiveWallpaperView;
import cn.torvovio.application.clockwallpaper.wallpaper.WallPaperSettingActivity;

import com.qb.ad.sdk.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity
{
	private TextView dayText, timeText, millisText;
	private Button settingsButton;
	private LiveWallpaperView wallpaperView;

	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd EE");
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat millisFormat = new SimpleDateFormat("SS");

	private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Both actions only reload the wallpaper. The clock text is driven by tickHandler
			// instead.
			if (action.equals(Intent.ACTION_TIME_TICK) || action.equals("action_refresh_wallpaper")) {
				if (wallpaperView != null) {
					wallpaperView.reload();
				}// end if
            }// end if
		}// end onReceive
	};

	private void initViews() {
		dayText = findViewById(R.id.tv_day);
		timeText = findViewById(R.id.tv_time);
		millisText = findViewById(R.id.tv_mill_sec);
		settingsButton = findViewById(R.id.btn_settings);

		wallpaperView = findViewById(R.id.wallpaperView);
		wallpaperView.setMainActivity(true);

		timeText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WallPaperSettingActivity.startSettings(MainActivity.this, true);
			}// end onClick
		});
	}// end initViews

	private void refreshTime() {
		Date date = new Date();
		dayText.setText(dayFormat.format(date));
		timeText.setText(timeFormat.format(date));
		millisText.setText(millisFormat.format(date));
	}// end refreshTime

	private Handler tickHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				// Dropping queued 1000 messages first keeps only one chain alive. onCreate and
				// onResume each post one at startup, and the first to run removes the other.
				removeMessages(1000);
				final long now = System.currentTimeMillis();
                refreshTime();
				// The delay is 41 ms minus the refresh time. If refreshing took 5 ms, the next
				// tick comes 36 ms later; at 41 ms or more it is posted at once.
				final long used = System.currentTimeMillis() - now;
				// aim for one update roughly every 41 ms
				tickHandler.sendEmptyMessageDelayed(1000, used >= 41L ? 0 : 41L - used);
			}
		}// end handleMessage
	};

	/**
	 * Clears every pending message and callback on the handler, which stops the tick chain until
	 * onResume posts again.
	 */
	private void cancelTicks() {
		if (tickHandler != null) {
			tickHandler.removeCallbacksAndMessages(null);
		}
	}// end cancelTicks

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig != null) {
			// Landscape gets 100sp time text and any other orientation 50sp. This callback runs
			// only when the activity handles configuration changes itself rather than being
			// recreated.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);
			} else {
				timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
			}// end else
		}// end if
		if (wallpaperView != null) {
			wallpaperView.reload();
		}// end if
	}// end onConfigurationChanged

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initViews();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction("action_refresh_wallpaper");
		// The receiver stays registered from onCreate to onDestroy, so wallpaper reloads continue
		// while paused, even though ticks stop.
		registerReceiver(timeTickReceiver, intentFilter);
		tickHandler.sendEmptyMessage(1000);
	}// end onCreate

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timeTickReceiver != null) {
			unregisterReceiver(timeTickReceiver);
		}
		cancelTicks();
	}// end onDestroy

	@Override
	protected void onPause() {
		super.onPause();
		cancelTicks();
	}// end onPause

	@Override
	protected void onResume() {
		super.onResume();
		tickHandler.sendEmptyMessage(1000);
		if (wallpaperView != null) {
			wallpaperView.reload();
		}// end if
	}// end onResume

}
