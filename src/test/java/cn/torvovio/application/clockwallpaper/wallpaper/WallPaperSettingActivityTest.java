/*
 * Tests the settings screen's save, navigation and wallpaper-row behaviour under Robolectric. Most
 * tests open the screen with the intent the clock screen starts, then click views. They inspect
 * the shared preferences, the last broadcast and the activities started, through static helpers
 * that other tests can reuse.
 */
package cn.torvovio.application.clockwallpaper.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import cn.torvovio.application.clockwallpaper.MoreAppActivity;
import cn.torvovio.application.clockwallpaper.TosActivity;

import com.qb.ad.sdk.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallPaperSettingActivityTest {

    /** Opens the settings screen the way the clock screen's settings button does. */
    public static WallPaperSettingActivity openFromClockScreen() {
        Activity main = Robolectric.buildActivity(cn.torvovio.application.clockwallpaper.MainActivity.class).setup().get();
        main.findViewById(R.id.btn_settings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(WallPaperSettingActivity.class, intent).setup().get();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }

    /**
     * True only when at least one broadcast was sent and the latest one has the refresh action;
     * earlier broadcasts are ignored.
     */
    public static boolean refreshBroadcast() {
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return !sent.isEmpty() && "action_refresh_wallpaper".equals(sent.get(sent.size() - 1).getAction());
    }

    /**
     * On the settings screen the btn_settings id belongs to the save button.
     */
    private static void save(WallPaperSettingActivity activity, String duration) {
        ((EditText) activity.findViewById(R.id.et_duration)).setText(duration);
        activity.findViewById(R.id.btn_settings).performClick();
    }

    @Test
    public void saveStoresTheDurationBroadcastsAndCloses() {
        WallPaperSettingActivity activity = openFromClockScreen();
        save(activity, "120");
        // The entered text is stored as a long, and bg_color is written too, though no colour was
        // chosen here.
        assertEquals(120, prefs().getLong("flutter.duration", 0));
        assertTrue(prefs().contains("flutter.bg_color"));
        assertTrue(refreshBroadcast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyOrSmallDurationKeepsTheStoredOne() {
        prefs().edit().putLong("flutter.duration", 300).commit();
        save(openFromClockScreen(), "");
        assertEquals(300, prefs().getLong("flutter.duration", 0));
        // Since 120 is accepted above and 10 is rejected here, the smallest accepted value lies
        // between 11 and 120; the earlier 300 survives both the empty and the small input.
        save(openFromClockScreen(), "10");
        assertEquals(300, prefs().getLong("flutter.duration", 0));
    }

    @Test
    public void rowsOpenTheirScreensAndBackCloses() {
        WallPaperSettingActivity activity = openFromClockScreen();
        activity.findViewById(R.id.ll_more_app).performClick();
        assertEquals(MoreAppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ll_tos).performClick();
        assertEquals(TosActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // When the screen is opened from the clock screen, the set-wallpaper row is shown.
        // Clicking it asks the system wallpaper picker to preview LiveWallpaperService, named in
        // the component extra.
        View wallpaperRow = activity.findViewById(R.id.ll_set_wallpaper);
        assertEquals(View.VISIBLE, wallpaperRow.getVisibility());
        wallpaperRow.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", chooser.getAction());
        ComponentName service = chooser.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
        assertEquals(LiveWallpaperService.class.getName(), service.getClassName());

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wallpaperRowHiddenWithoutShowWallpaper() {
        // Launched without the clock screen's intent, the screen hides the row and stays open.
        WallPaperSettingActivity activity = Robolectric.buildActivity(WallPaperSettingActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_set_wallpaper).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
