/*
 * Lists other apps from a JSON catalog. onCreate fills the list from a bundled asset, then a
 * background thread fetches the remote catalog through HttpHelper and posts the text to
 * loadHandler. loadHandler reparses it on the main thread and replaces the list contents in place.
 * Tapping a row opens its link in a market app if installed, else through the system or a browser.
 */
package cn.torvovio.application.clockwallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.torvovio.application.clockwallpaper.model.AppInfo;

import com.qb.ad.sdk.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreAppActivity extends Activity
{
	private TextView tvMore; // 更多
	private ImageView backButton; // 返回按钮

	private ListView appListView;

	private Thread loadThread;
	/**
	 * The adapter holds this same instance. It must be mutated in place, not reassigned, or the
	 * list view won't see new data.
	 */
	private List<AppInfo> appInfos = new ArrayList<AppInfo>();

	private AppListAdapter adapter;

	/**
	 * The no-argument Handler binds to the looper of the thread building the activity, the main
	 * thread. So parseAppList and the adapter update run there.
	 */
	private Handler loadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				String result = (String) msg.obj;
				parseAppList(result);
			} // end if
		}// end handleMessage
	};

	/**
	 * Reads the asset with one read sized by available(). Any exception leaves "", and
	 * parseAppList cannot parse "", so the list stays as it was.
	 */
	public static String readAssetText(Context ctx, String fileName) {
		String content = "";
		try {
			InputStream in = ctx.getAssets().open(fileName);
			// 获取文件的字节数
			int length = in.available();
			// 创建byte数组
			byte[] buffer = new byte[length];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			in.close();
			content = new String(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}// end readAssetText

	public static void startMoreApps(Context context) {
		Intent intent = new Intent(context, MoreAppActivity.class);
		// CLEAR_TOP returns to an existing instance by finishing activities above it. NEW_TASK is
		// added only for non-Activity contexts, which need it to start an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}// end if
		context.startActivity(intent);
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.iv_back) {
				// 返回按钮
				finish();
			}
		}
	};

	private String getMoreAppsUrl() {
		// isGooglePlayBuild always returns false, so the non-Google-Play URL and asset are the
		// ones used.
		if (isGooglePlayBuild()) {
			return "https://cdn.example/more_apps_google_play.json";
		} else {
			return "https://cdn.example/more_apps.json";
		}
	}// end getMoreAppsUrl

	public static final boolean isPackageInstalled(Context ctx, String packageName) {
		try {
			PackageManager pm = ctx.getPackageManager();
			// getApplicationInfo throws when the package is absent, and the catch turns that into
			// false.
			pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}// end isPackageInstalled

	private void initViews() {
		tvMore = findViewById(R.id.tv_more);
		backButton = findViewById(R.id.iv_back);

		appListView = findViewById(R.id.lv);

		backButton.setOnClickListener(backClickListener);

		adapter = new AppListAdapter(this, appInfos);
		appListView.setAdapter(adapter);

		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This goes through the adapter's getItem, so a position outside the list gives
				// null and fails the instanceof check.
				Object val = parent.getItemAtPosition(position);
				if (val instanceof AppInfo) {
					AppInfo appInfo = (AppInfo) val;
					openInMarket(MoreAppActivity.this, appInfo.getLink());
				}// end if
			}// end onItemClick
		});

	}// end initViews

	/**
	 * NEW_TASK lets any context launch the viewer. Failures, such as no activity handling the URI,
	 * are ignored.
	 */
	public static void openUrlInBrowser(Context ctx, String strUrl) {
		try {
			Uri uri = Uri.parse(strUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		} catch (Exception ex) {
			// silent exception
		}
	}// end openUrlInBrowser

	public static void openInBrowserWithFallback(Context ctx, String strUrl) {
		try {
			Uri uri = Uri.parse(strUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setData(uri);
			// Pins one browser component. If it is absent, startActivity throws and the catch
			// retries with the plain intent from openUrlInBrowser.
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			ctx.startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
			openUrlInBrowser(ctx, strUrl);
		}// end catch
	}// end openInBrowserWithFallback

	private static boolean isGooglePlayBuild() {
        return false;
    }// end isGooglePlayBuild

	/**
	 * If the market package is installed, the intent is pinned to it; otherwise the system picks
	 * any handler for the link. If starting fails, the same URL goes to the browser fallback.
	 */
	public static void openInMarket(Context ctx, String installUrl) {
		try {
			Uri uri = Uri.parse(installUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			boolean installedPackage = false;
			if (isGooglePlayBuild()) {
				String googleMarketId = "com.android.vending";
				installedPackage = isPackageInstalled(ctx, googleMarketId);
				if (installedPackage) {
					intent.setPackage(googleMarketId);
				}
			} else {
				String coolApkId = "com.coolapk.market";
				installedPackage = isPackageInstalled(ctx, coolApkId);
				if (installedPackage) {
					intent.setPackage(coolApkId);
				}// end if
			}// end
			ctx.startActivity(intent);
		} catch (Exception ax) {
			openInBrowserWithFallback(ctx, installUrl);
		}// end catch
	}// end openInMarket

	public void loadAppsAsync() {
		if (loadThread != null) {
			// Dropping the reference does not stop an earlier thread, which can still post its
			// result.
			loadThread = null;
		}// end if
		loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HttpHelper.httpGet(getMoreAppsUrl());
				// A failed or non-200 fetch returns "", so nothing is posted and the asset-based
				// list stays.
				if (!TextUtils.isEmpty(result)) {
					Message msg = new Message();
					msg.what = 1000;
					msg.obj = result;
					loadHandler.sendMessage(msg);
				}// end if
			}// end run
		});
		loadThread.start();
	}// end loadAppsAsync

	/**
	 * Builds the full new list before touching appInfos. If any entry lacks name, name_zh, icon or
	 * link (say the third has no "link"), the exception skips the clear and the current list
	 * stays.
	 */
	public void parseAppList(String data) {
		try {
			List<AppInfo> parsed = new ArrayList<AppInfo>();
			JSONObject json = new JSONObject(data);
			JSONArray appList = json.getJSONArray("appList");
			for (int i = 0; i < appList.length(); i++) {
				AppInfo appInfo = new AppInfo();
				appInfo.setName(appList.getJSONObject(i).getString("name"));
				appInfo.setNameZh(appList.getJSONObject(i).getString("name_zh"));
				appInfo.setIcon(appList.getJSONObject(i).getString("icon"));
				appInfo.setLink(appList.getJSONObject(i).getString("link"));
				parsed.add(appInfo);
			}// end for
			appInfos.clear();
			appInfos.addAll(parsed);
			adapter.notifyDataSetChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}// end catch
	}// end parseAppList

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_more);
		initViews();

		// Parsing the bundled asset synchronously gives the list content before the network reply
		// arrives.
		String jsonText = readAssetText(MoreAppActivity.this, isGooglePlayBuild() ? "more_apps_google_play.json" : "more_apps.json");
		parseAppList(jsonText);
		loadAppsAsync();
	}// end onCreate

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadHandler != null) {
			// Removing pending messages keeps a late network reply from being parsed after
			// destruction. A running fetch thread is not stopped.
			loadHandler.removeCallbacksAndMessages(null);
		}// end if
		if (loadThread != null) {
			loadThread = null;
		}// end if
	}// end onDestroy
}// end class
