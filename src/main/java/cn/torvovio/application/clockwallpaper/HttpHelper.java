/*
 * Runs a blocking HTTP GET with 5-second connect and read timeouts and returns the body as text.
 * For a non-200 status or an exception, httpGet returns an empty string.
 */
package cn.torvovio.application.clockwallpaper;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper
{
	public static final String TAG = "c";

	/**
	 * Reads 1 KB chunks until end of stream, closes the input, and decodes the bytes with the
	 * platform default charset. Any exception is logged and gives null.
	 */
	public static String readStream(InputStream is) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bo.write(buffer, 0, len);
			}// end while
			bo.close();
			is.close();
			return new String(bo.toByteArray());
		} catch (Exception ax) {
			Log.e(TAG, ax.toString());
			return null;
		}// end catch
	}// end readStream

	/**
	 * Callers must run this off the UI thread, as MoreAppActivity does, because it can block up to
	 * both timeouts. It returns "" on failure, but can return null when readStream fails.
	 */
	public static String httpGet(String reqUrl) {
		String result = "";
		try {
			URL url = new URL(reqUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);
			urlConnection.setUseCaches(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.addRequestProperty("Connection", "Keep-Alive");
			urlConnection.connect();
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = urlConnection.getInputStream();
				result = readStream(is);
				Log.e(TAG, "Get方式请求成功，result--->" + result);
			} else {
				Log.e(TAG, "Get方式请求失败");
				urlConnection.disconnect();
			}// end else
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}// end catch
		return result;
	}// end httpGet
}
