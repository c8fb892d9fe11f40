package cn.torvovio.application.clockwallpaper;

import android.app.Application;

public class App extends Application
{
	/** The display scale that LiveWallpaperView multiplies its ticks and text by. */
	public static float displayScale = 1F;

	@Override
	public void onCreate() {
		super.onCreate();
		displayScale = getResources().getDisplayMetrics().density;
	}// end onCreate
}
