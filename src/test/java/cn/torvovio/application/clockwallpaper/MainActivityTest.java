package cn.torvovio.application.clockwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import cn.torvovio.application.clockwallpaper.wallpaper.LiveWallpaperService;
import cn.torvovio.application.clockwallpaper.wallpaper.WallPaperSettingActivity;

import com.qb.ad.sdk.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the manifest's launcher activity, as the home screen does. */
    static ActivityController<? extends Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activityClass, launcher).setup();
    }

    @Test
    public void clockScreenTicksAndOpensSettings() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity activity = controller.get();
        assertTrue(activity instanceof MainActivity);
        assertTrue(activity.getApplication() instanceof App);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.density, App.a_5, 0f);

        TextView day = activity.findViewById(R.id.tv_day);
        TextView time = activity.findViewById(R.id.tv_time);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd EE").format(new Date()), day.getText().toString());
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        String before = time.getText().toString();
        // the looper runs on for a second of wall-clock time, which the clock text follows
        for (int i = 0; i < 22; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertNotEquals(before, time.getText().toString());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 100, metrics), time.getTextSize(), 0.5f);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 50, metrics), time.getTextSize(), 0.5f);

        SharedPreferences prefs = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        prefs.edit().putLong("flutter.duration", 250).commit();
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertEquals("a time tick reloads the wallpaper view", 250, LiveWallpaperService.d);
        prefs.edit().putLong("flutter.duration", 400).commit();
        controller.pause().resume();
        assertEquals("onResume reloads the wallpaper view", 400, LiveWallpaperService.d);

        activity.findViewById(R.id.btn_settings).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallPaperSettingActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("showWallpaper", false));
    }
}
