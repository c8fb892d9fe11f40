/*
 * Checks the colour picker as opened from the settings screen's swatches. A hex entry updates the
 * preview, and the positive button then updates the swatch, stores the preference and sends a
 * refresh broadcast. With alpha off there are three sliders and an eight-digit pick is stored
 * opaque. The negative button stores nothing. Helpers read swatch colours, open the latest dialog
 * and press its buttons with the looper drained.
 */
package cn.torvovio.application.clockwallpaper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.torvovio.application.clockwallpaper.wallpaper.WallPaperSettingActivity;
import cn.torvovio.application.clockwallpaper.wallpaper.WallPaperSettingActivityTest;

import com.qb.ad.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {

    private static int colorOf(View view) {
        // Assumes the background is a ColorDrawable, which setBackgroundColor produces.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static AlertDialog tap(View swatch) {
        swatch.performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets any work posted by the button click run before the asserts.
        ShadowLooper.idleMainLooper();
    }

    private static long stored(String key) {
        // A missing key reads as 0.
        return WallPaperSettingActivityTest.prefs().getLong(key, 0);
    }

    @Test
    public void swatchOpensThePickerAndAHexPickIsStored() {
        WallPaperSettingActivity activity = WallPaperSettingActivityTest.openFromClockScreen();
        View swatch = activity.findViewById(R.id.view_bg_color);
        int initial = colorOf(swatch);
        AlertDialog dialog = tap(swatch);
        EditText hex = dialog.findViewById(R.id.colorHex);
        // Six digits are expected, which setColor prints only with alpha off, so this swatch's
        // picker runs without alpha.
        assertEquals(String.format("%06X", initial & 0xFFFFFF), hex.getText().toString());
        assertEquals(initial, colorOf(dialog.findViewById(R.id.colorIndicator)));
        assertEquals("Choose", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Six digits parse as opaque red, and the preview follows at once because the text watcher
        // runs during setText.
        hex.setText("FF0000");
        assertEquals(Color.RED, colorOf(dialog.findViewById(R.id.colorIndicator)));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.RED, colorOf(swatch));
        assertEquals(Color.RED, (int) stored("flutter.bg_color"));
        assertTrue(WallPaperSettingActivityTest.refreshBroadcast());
    }

    @Test
    public void alphaOffKeepsEveryPickOpaque() {
        WallPaperSettingActivity activity = WallPaperSettingActivityTest.openFromClockScreen();
        AlertDialog dialog = tap(activity.findViewById(R.id.view_time_color));
        LinearLayout sliders = dialog.findViewById(R.id.colorPickerView);
        // With alpha off, the alpha slider is never made, which leaves three.
        assertEquals("red, green and blue only", 3, sliders.getChildCount());
        ((EditText) dialog.findViewById(R.id.colorHex)).setText("80123456");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // setColor drops the 0x80 alpha, so 0xFF123456 is stored.
        assertEquals(0xFF123456, (int) stored("flutter.time_color"));
    }

    @Test
    public void negativeButtonStoresNothing() {
        WallPaperSettingActivity activity = WallPaperSettingActivityTest.openFromClockScreen();
        View swatch = activity.findViewById(R.id.view_bg_color);
        int before = colorOf(swatch);
        AlertDialog dialog = tap(swatch);
        ((EditText) dialog.findViewById(R.id.colorHex)).setText("0000FF");
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // The negative button has no listener, so the dialog simply closes.
        assertFalse(dialog.isShowing());
        assertEquals(before, colorOf(swatch));
        // Uses contains, because stored() would return 0 for a missing key as well.
        assertFalse(WallPaperSettingActivityTest.prefs().contains("flutter.bg_color"));
    }
}
