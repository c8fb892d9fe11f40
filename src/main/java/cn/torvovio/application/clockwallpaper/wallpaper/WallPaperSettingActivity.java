/*
 * Settings screen for the clock wallpaper. It shows the stored background and time colours from
 * "FlutterSharedPreferences", lets the user pick new colours through ColorPickerDialog and enter a
 * duration, writes them back under "flutter." keys, and broadcasts "action_refresh_wallpaper". A
 * single click listener serves every bound view, dispatching on the view id. Static helpers open
 * this screen, with an extra that decides whether the set-wallpaper row is shown, or open the
 * system live-wallpaper chooser with LiveWallpaperService preselected.
 */
package cn.torvovio.application.clockwallpaper.wallpaper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.torvovio.application.clockwallpaper.MoreAppActivity;
import cn.torvovio.application.clockwallpaper.TosActivity;
import cn.torvovio.application.clockwallpaper.utils.ColorPickerDialog;

import com.qb.ad.sdk.R;

public class WallPaperSettingActivity extends Activity {

    private EditText durationInput;
    private Button settingsButton;
    private ImageView backButton;
    private SharedPreferences prefs;
    private View bgColorView;
    private View timeColorView;
    private int timeColor;
    private int bgColor;
    private LinearLayout moreAppLayout;
    private LinearLayout setWallpaperLayout;
    private LinearLayout tosLayout;
    private boolean showWallpaper = false;


    /**
     * Shared by the seven views wired in bindViews. An if-else chain on the view id picks the
     * action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_settings) {
                // parseDuration returns 0 for bad input, and only values above 10 are stored. So
                // "", "abc" or "10" leave the saved duration unchanged, while "30" replaces it.
                long duration = parseDuration(durationInput.getText().toString().trim());
                if (duration > 10) {
                    prefs.edit().putLong("flutter.duration", duration).apply();
                }

                // A colour value of 0 (transparent black) is never written, so the stored value
                // stays.
                if (bgColor != 0) {
                    prefs.edit().putLong("flutter.bg_color", bgColor).apply();
                }

                if (timeColor != 0) {
                    prefs.edit().putLong("flutter.time_color", timeColor).apply();
                }
                sendBroadcast(new Intent("action_refresh_wallpaper"));
                // Saving the settings also closes the screen
                WallPaperSettingActivity.this.finish();
            } else if (id == R.id.iv_back) {
                WallPaperSettingActivity.this.finish();
            } else if (id == R.id.view_bg_color || id == R.id.view_time_color) {
                selectColor(v);
            } else if (id == R.id.ll_more_app) {
                MoreAppActivity.startMoreApps(WallPaperSettingActivity.this);
            } else if (id == R.id.ll_set_wallpaper) {
                openWallpaperChooser(WallPaperSettingActivity.this);
            } else if (id == R.id.ll_tos) {
                TosActivity.startTos(WallPaperSettingActivity.this);
            }

        }
    };

    private void bindViews() {
        durationInput = findViewById(R.id.et_duration);
        settingsButton = findViewById(R.id.btn_settings);
        backButton = findViewById(R.id.iv_back);
        bgColorView = findViewById(R.id.view_bg_color);
        timeColorView = findViewById(R.id.view_time_color);
        moreAppLayout = findViewById(R.id.ll_more_app);
        setWallpaperLayout = findViewById(R.id.ll_set_wallpaper);
        tosLayout = findViewById(R.id.ll_tos);

        bgColorView.setOnClickListener(clickListener);
        timeColorView.setOnClickListener(clickListener);
        settingsButton.setOnClickListener(clickListener);
        moreAppLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        setWallpaperLayout.setOnClickListener(clickListener);
        tosLayout.setOnClickListener(clickListener);

    }


    /**
     * The CHANGE_LIVE_WALLPAPER action, with the component extra, asks the system to show the
     * preview for LiveWallpaperService.
     */
    public static void openWallpaperChooser(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
        intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(context, LiveWallpaperService.class));
        context.startActivity(intent);
    }

    /**
     * The boolean extra is read in onCreate to show or hide the set-wallpaper row.
     */
    public static void startSettings(Context context, boolean showWallpaper) {
        if (context == null) return;
        Intent intent = new Intent(context, WallPaperSettingActivity.class);
        intent.putExtra("showWallpaper", showWallpaper);
        context.startActivity(intent);
    }

    /**
     * When no colour is stored, the swatches show a white background and black time colour.
     */
    private void loadSettings() {
        if (prefs != null) {
            long bgColorValue = prefs.getLong("flutter.bg_color", 0xFFFFFFFF);
            long timeColorValue = prefs.getLong("flutter.time_color", 0xFF000000);
            bgColor = (int) bgColorValue;
            timeColor = (int) timeColorValue;
        }
        bgColorView.setBackgroundColor(bgColor);
        timeColorView.setBackgroundColor(timeColor);
    }

    /**
     * Any exception, such as a NumberFormatException for empty, non-numeric or overflowing text,
     * yields 0.
     */
    public long parseDuration(String durationStr) {
        try {
            return Long.parseLong(durationStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_setting_wallpaper);
        // Must be set before loadSettings, which reads prefs, and before any click handler writes
        // to it.
        prefs = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        bindViews();
        loadSettings();
        // The extra defaults to false, so the set-wallpaper row is hidden unless the caller asks
        // for it.
        if (getIntent() != null) {
            showWallpaper = getIntent().getBooleanExtra("showWallpaper", false);
        }
        setWallpaperLayout.setVisibility(showWallpaper ? View.VISIBLE : View.GONE);
    }

    /**
     * The picker opens at the colour currently held for the clicked swatch, with alpha editing
     * off. A chosen colour is saved and broadcast at once, so the wallpaper updates without the
     * settings button being pressed.
     */
    public void selectColor(View view) {
        int initial;
        if (view == bgColorView) {
            initial = bgColor;
        } else {
            initial = timeColor;
        }

        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(WallPaperSettingActivity.this);
        builder.setInitialColor(initial);
        builder.setAlphaEnabled(false);
        builder.setPositiveText(getString(R.string.choose));
        builder.setNegativeText(getString(R.string.cancel));
        builder.setHexEnabled(true);
        builder.setPreviewEnabled(true);

        builder.create().show(view, new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                if (view != null) {
                    view.setBackgroundColor(color);
                    if (view == bgColorView) {
                        bgColor = color;
                        if (bgColor != 0) {
                            prefs.edit().putLong("flutter.bg_color", bgColor).apply();
                        }
                    } else {
                        timeColor = color;
                        if (timeColor != 0) {
                            prefs.edit().putLong("flutter.time_color", timeColor).apply();
                        }
                    }
                    sendBroadcast(new Intent("action_refresh_wallpaper"));
                }
            }
        });

    }

}
