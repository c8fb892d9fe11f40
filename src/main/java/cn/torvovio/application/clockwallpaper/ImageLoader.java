package cn.torvovio.application.clockwallpaper;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches an image off the main thread and hands the decoded drawable back on the main thread.
 * A failed fetch hands nothing on.
 */
public class ImageLoader
{
	public interface ImageLoadCallback {
		void onImageLoaded(Drawable drawable);
	}

	private final String url;

	public ImageLoader(String url) {
		this.url = url;
	}

	public void load(final ImageLoadCallback callback) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					final Drawable drawable = Drawable.createFromStream(is, url);
					is.close();
					if (drawable != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onImageLoaded(drawable);
							}
						});
					}// end if
				} catch (Exception ex) {
					Log.e(HttpHelper.TAG, ex.toString());
				}// end catch
			}// end run
		}).start();
	}// end load
}
