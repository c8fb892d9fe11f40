/*
 * Drives the clock screen under Robolectric. It launches the manifest's launcher activity and
 * checks App's display scale, the date text and ticking time, and the text size in each
 * orientation. It then checks that time ticks and resume reload the refresh interval, that the
 * settings button opens the settings screen, and that the wallpaper view's timer thread starts and
 * stops with its surface. StartApp shares the static launch helper.
 */
package cn.torvovio.application.clockwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.widget.TextView;

import cn.torvovio.application.clockwallpaper.wallpaper.LiveWallpaperService;
import cn.torvovio.application.clockwallpaper.wallpaper.LiveWallpaperView;
import cn.torvovio.application.clockwallpaper.wallpaper.WallPaperSettingActivity;

import com.qb.ad.sdk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the manifest's launcher activity, as the home screen does. */
    static ActivityController<? extends Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the package manager, so the test follows whichever
        // activity the manifest marks as launcher.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, as a real launch would.
        return Robolectric.buildActivity(activityClass, launcher).setup();
    }

    @Test
    public void clockScreenTicksAndOpensSettings() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity activity = controller.get();
        assertTrue(activity instanceof MainActivity);
        assertTrue(activity.getApplication() instanceof App);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A delta of 0 requires App.onCreate to have copied the density exactly.
        assertEquals(metrics.density, App.displayScale, 0f);

        TextView day = activity.findViewById(R.id.tv_day);
        TextView time = activity.findViewById(R.id.tv_time);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd EE").format(new Date()), day.getText().toString());
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        String before = time.getText().toString();
        // the looper runs on for a second of wall-clock time, which the clock text follows
        for (int i = 0; i < 22; i++) {
            // Each pass adds a real 50 ms sleep plus 50 ms of looper time. 22 passes give about
            // 1.1 s, enough for the seconds to change.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertNotEquals(before, time.getText().toString());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Landscape expects 100sp and portrait 50sp, turned into pixels with the same metrics:
        // 100sp at density 1 and font scale 1 is 100 px.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 100, metrics), time.getTextSize(), 0.5f);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 50, metrics), time.getTextSize(), 0.5f);

        SharedPreferences prefs = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before the broadcast is sent.
        prefs.edit().putLong("flutter.duration", 250).commit();
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        // duration is static on LiveWallpaperService, so this reads the value the view loaded.
        assertEquals("a time tick reloads the wallpaper view", 250, LiveWallpaperService.duration);
        prefs.edit().putLong("flutter.duration", 400).commit();
        // pause then resume drives onResume without recreating the activity.
        controller.pause().resume();
        assertEquals("onResume reloads the wallpaper view", 400, LiveWallpaperService.duration);

        activity.findViewById(R.id.btn_settings).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallPaperSettingActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("showWallpaper", false));

        LiveWallpaperView view = activity.findViewById(R.id.wallpaperView);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(view).getFakeSurfaceHolder();
        assertTrue("the view hears its own surface", surface.getCallbacks().contains(view));
        // A snapshot of live threads, so the timer thread that surfaceCreated starts can be found
        // by difference.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        // Iterates over a copy in case a callback adds or removes itself during the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) callback.surfaceCreated(surface);
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(running);
        // java.util.Timer names its threads Timer-N by default, which singles out the timer among
        // any other new threads.
        timers.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        assertEquals("a new surface starts the timer", 1, timers.size());
        assertTrue("and goes on hearing it", surface.getCallbacks().contains(view));
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) callback.surfaceDestroyed(surface);
        Thread timer = timers.iterator().next();
        // Waits up to 2 s for the timer thread to end after surfaceDestroyed.
        timer.join(2000);
        assertFalse("a destroyed surface ends the timer", timer.isAlive());
    }
}
