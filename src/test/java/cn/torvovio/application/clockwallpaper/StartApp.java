/*
 * Launches the app under Robolectric through MainActivityTest.launch and prints what it shows. It
 * prints the started component and its Application class, three readings of the date and time
 * about a second apart, and the activity the settings button starts. It asserts nothing and only
 * reports.
 */
package cn.torvovio.application.clockwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.qb.ad.sdk.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host here, Robolectric: the manifest's launcher activity under App, shown
 * for a few seconds. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = MainActivityTest.launch().get();
        System.out.println("Started " + activity.getComponentName().flattenToShortString()
                + " under " + activity.getApplication().getClass().getSimpleName());
        for (int second = 0; second < 3; second++) {
            // 20 passes of a 50 ms real sleep and 50 ms of looper time make each reading about one
            // second apart, so the clock text advances.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            System.out.println(((TextView) activity.findViewById(R.id.tv_day)).getText() + "  "
                    + ((TextView) activity.findViewById(R.id.tv_time)).getText() + "."
                    + ((TextView) activity.findViewById(R.id.tv_mill_sec)).getText());
        }
        Button settings = activity.findViewById(R.id.btn_settings);
        settings.performClick();
        // getNextStartedActivity returns the intent the click recorded, since Robolectric does not
        // really open the activity.
        System.out.println("[" + settings.getText() + "] opens "
                + shadowOf(activity).getNextStartedActivity().getComponent().flattenToShortString());
    }
}
