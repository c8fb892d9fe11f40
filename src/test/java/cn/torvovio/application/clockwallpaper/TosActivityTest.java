/*
 * Opens the terms screen from the settings row, as a user coming from the clock screen would. It
 * checks that the text matches the tos_text string and is not empty, and that the back icon
 * finishes the screen.
 */
package cn.torvovio.application.clockwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.torvovio.application.clockwallpaper.wallpaper.WallPaperSettingActivity;
import cn.torvovio.application.clockwallpaper.wallpaper.WallPaperSettingActivityTest;

import com.qb.ad.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TosActivityTest {

    @Test
    public void termsRowShowsTheTermsAndBackCloses() {
        WallPaperSettingActivity settings = WallPaperSettingActivityTest.openFromClockScreen();
        settings.findViewById(R.id.ll_tos).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The intent the row recorded is fed to buildActivity, so the terms screen starts just as
        // the row asked.
        TosActivity tos = Robolectric.buildActivity(TosActivity.class, intent).setup().get();
        TextView text = tos.findViewById(R.id.tv_tos);
        // The string is looked up by name at run time rather than through a generated resource
        // field.
        assertEquals(tos.getString(tos.getResources().getIdentifier("tos_text", "string", tos.getPackageName())),
                text.getText().toString());
        assertTrue(text.getText().length() > 0);
        tos.findViewById(R.id.iv_back).performClick();
        // Only isFinishing can be checked, since finish() under Robolectric marks the activity
        // without destroying it.
        assertTrue(tos.isFinishing());
    }
}
