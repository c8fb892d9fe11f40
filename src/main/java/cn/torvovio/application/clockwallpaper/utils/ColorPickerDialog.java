/*
 * Builds a colour-picker dialog in code from framework widgets and reports the chosen colour
 * through OnColorSelectedListener. Builder collects the options, and create() passes it to the
 * private constructor, which seeds the current colour. show() then lays out the preview, sliders
 * and hex field and opens an AlertDialog. All of these controls share one colour field. Every edit
 * goes through setColor, which pushes the value back to each control while the updating flag stops
 * their listeners from feeding the change back in.
 */
package cn.torvovio.application.clockwallpaper.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.qb.ad.sdk.R;

/**
 * A colour picker built from the framework's widgets: a slider for each channel (alpha only when
 * alpha is enabled), an optional hex field and an optional preview.
 */
public class ColorPickerDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public static class Builder {
        private final Context context;
        /**
         * Black until setInitialColor is called. With alpha off, the first setColor in show()
         * makes it opaque.
         */
        private int initialColor = Color.BLACK;
        /**
         * On by default. When false, no alpha slider is made and every colour is forced to alpha
         * 0xFF.
         */
        private boolean alphaEnabled = true;
        /**
         * Off unless set. When off, show() creates no hex field and setColor skips it.
         */
        private boolean hexEnabled;
        /**
         * Off unless set. When off, no preview view is made and setColor skips it.
         */
        private boolean previewEnabled;
        private String positiveText;
        private String negativeText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setInitialColor(int initialColor) {
            this.initialColor = initialColor;
            return this;
        }

        public Builder setAlphaEnabled(boolean alphaEnabled) {
            this.alphaEnabled = alphaEnabled;
            return this;
        }

        public Builder setHexEnabled(boolean hexEnabled) {
            this.hexEnabled = hexEnabled;
            return this;
        }

        public Builder setPreviewEnabled(boolean previewEnabled) {
            this.previewEnabled = previewEnabled;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public ColorPickerDialog create() {
            return new ColorPickerDialog(this);
        }
    }

    private final Builder builder;
    /**
     * The current pick, read by the positive button. After construction only setColor writes it.
     */
    private int color;
    /**
     * True while setColor moves the controls, so their listeners ignore the changes it causes
     * instead of calling setColor again.
     */
    private boolean updating;
    // alpha, red, green, blue
    private final SeekBar[] channels = new SeekBar[4];
    /**
     * Stays null unless show() ran with the matching option, so setColor checks it before use.
     */
    private View preview;
    private EditText hexInput;

    private ColorPickerDialog(Builder builder) {
        this.builder = builder;
        this.color = builder.initialColor;
    }

    /**
     * Shows the picker as a dialog for the view it was opened from. The positive button hands the
     * colour to the listener; the negative button closes with no pick.
     */
    public void show(View anchor, final OnColorSelectedListener listener) {
        Context context = builder.context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels: 32 px at density 2. The preview is three paddings tall, which is 96 px
        // there.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        if (builder.previewEnabled) {
            preview = new View(context);
            preview.setId(R.id.colorIndicator);
            layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, 3 * padding);
        }
        LinearLayout sliders = new LinearLayout(context);
        sliders.setId(R.id.colorPickerView);
        sliders.setOrientation(LinearLayout.VERTICAL);
        layout.addView(sliders);
        // Starting at 1 when alpha is off leaves channels[0] null, which progressOf then reads as
        // 255.
        for (int i = builder.alphaEnabled ? 0 : 1; i < channels.length; i++) {
            channels[i] = new SeekBar(context);
            channels[i].setMax(255);
            channels[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Skips the setProgress calls made by setColor. A user drag rebuilds the
                    // colour from all four channels and also rewrites the hex field.
                    if (!updating) {
                        setColor(Color.argb(progressOf(0), progressOf(1), progressOf(2), progressOf(3)), true);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            sliders.addView(channels[i]);
        }
        if (builder.hexEnabled) {
            hexInput = new EditText(context);
            hexInput.setId(R.id.colorHex);
            hexInput.setSingleLine();
            hexInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String hex = s.toString().trim();
                    // Only 6 or 8 digits are tried, so partial typing changes nothing. parseColor
                    // reads 6 digits as RRGGBB with full alpha and 8 digits as AARRGGBB.
                    if (!updating && (hex.length() == 6 || hex.length() == 8)) {
                        try {
                            // false stops setColor from rewriting the field the user is typing in.
                            setColor(Color.parseColor("#" + hex), false);
                        } catch (IllegalArgumentException ex) {
                            // not a colour yet: keep the current one
                        }
                    }
                }
            });
            layout.addView(hexInput);
        }
        // Pushes the starting colour to every control, with the hex text filled, before the dialog
        // appears.
        setColor(color, true);

        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(builder.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the colour at click time, so the last slider or hex edit wins.
                        listener.onColorSelected(color);
                    }
                })
                .setNegativeButton(builder.negativeText, null)
                .show();
    }

    private int progressOf(int channel) {
        // A channel without a slider counts as 255. Only the alpha slot can be missing, so the
        // result is opaque.
        return channels[channel] == null ? 255 : channels[channel].getProgress();
    }

    /**
     * Takes a new colour, opaque when alpha is off, and shows it on every control; the hex field
     * is rewritten only when the change did not come from it.
     */
    private void setColor(int newColor, boolean showHex) {
        // OR-ing 0xFF000000 forces full alpha: 0x80123456 becomes 0xFF123456.
        color = builder.alphaEnabled ? newColor : newColor | 0xFF000000;
        // Set before setProgress, which calls the listeners, and cleared only after every control
        // is updated.
        updating = true;
        int[] values = {Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < channels.length; i++) {
            if (channels[i] != null) {
                channels[i].setProgress(values[i]);
            }
        }
        if (preview != null) {
            preview.setBackgroundColor(color);
        }
        if (hexInput != null && showHex) {
            // Prints eight hex digits with alpha, otherwise six from the low 24 bits. Opaque red
            // prints as FFFF0000 or FF0000.
            hexInput.setText(builder.alphaEnabled ? String.format("%08X", color)
                    : String.format("%06X", color & 0xFFFFFF));
        }
        updating = false;
    }
}
