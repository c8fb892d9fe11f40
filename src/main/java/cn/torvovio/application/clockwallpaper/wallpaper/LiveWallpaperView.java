/*
 * Draws a clock face on a SurfaceView: 60 ticks, an hour hand and a minute hand drawn from
 * drawables, a bar for the second hand, and below or beside it the date, the time and the
 * milliseconds as text. A java.util.Timer fires every 40 ms. Once setMainActivity(true) has been
 * called, each tick reads the current time into fractional hour, minute and second fields, marks
 * the hand bounds for recomputation and paints a full frame. Colours and cell size come from the
 * "FlutterSharedPreferences" store through loadPreferences. Surface callbacks restart the timer,
 * redraw, or cancel the timer.
 */
package cn.torvovio.application.clockwallpaper.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import cn.torvovio.application.clockwallpaper.App;

import com.qb.ad.sdk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class LiveWallpaperView extends SurfaceView implements SurfaceHolder.Callback {
    private Context context;
    /**
     * Set by each updateTime and cleared by the next drawDialAndHands, so hand bounds are
     * recomputed only once per time update.
     */
    private boolean boundsDirty;

    private Timer timer;
    /**
     * Fractional values, so the hands move smoothly: at 10:30:15, second is 15, minute is 30.25
     * and hour is about 10.504.
     */
    private float second, minute, hour;
    float screenWidth, screenHeight;
    /**
     * One random 0 or 1 per grid cell, rebuilt by initCells on each loadPreferences.
     */
    private List<Integer> cells = new ArrayList<>();
    private Random random = new Random();
    /**
     * Cell edge in pixels: the stored "flutter.cell_size" times the display density.
     */
    long cellSize;
    private int rows, columns;
    private int backgroundColor = Color.BLACK;
    private int textColor = Color.WHITE;
    private Time time;
    SimpleDateFormat dateFormat, timeFormat, millisFormat;
    private Paint strokePaint;
    private Paint timePaint;
    private Paint datePaint;
    private Date now;
    private SharedPreferences prefs;
    private boolean mainActivity = false;
    private Drawable hourHand, minuteHand;
    private float density;

    public LiveWallpaperView(Context context) {
        super(context);
        init(context);
    }

    public LiveWallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveWallpaperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * getRealSize (API 19+) includes the system bar areas, while getSize leaves them out. The
     * result overwrites the DisplayMetrics sizes set earlier in init.
     */
    private void initDisplaySize(Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point realSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(realSize);
        } else {
            display.getSize(realSize);
        }
        this.screenWidth = realSize.x;
        this.screenHeight = realSize.y;
    }

    private void drawDial(Canvas canvas) {
        int size = (int) Math.min(screenWidth, screenHeight);
        drawDialAndHands(canvas, 0, 0, size);
    }

    private void drawDialAndHands(final Canvas canvas, float x, float y, int size) {

        // The flag is copied before it is cleared, so both hand blocks below see the same value
        // within this frame.
        boolean boundsDirty = this.boundsDirty;
        if(boundsDirty) {
            this.boundsDirty = false;
        }

        // 开始画刻度
        RectF dialRect;
        // In portrait the dial box spans the full width, from 1/10 to 6/10 of the height; in
        // landscape it is the left half. For 1080x1920 the box is (0,192,1080,1152) and the centre
        // is (540,672).
        if(screenHeight > screenWidth) {
            dialRect = new RectF(0, screenHeight/ 10, screenWidth, screenHeight/ 10 + screenHeight / 2);
        } else {
            dialRect = new RectF(0, 0, screenWidth / 2, screenHeight);
        }
        int maxRadius = (int)Math.min(screenHeight, screenWidth);
        maxRadius = 3 * maxRadius / 4;
        int centerX = (int)dialRect.centerX();
        int centerY = (int)dialRect.centerY();
        // Tick sizes scale with App.displayScale; at scale 3 a minor tick is 1 px wide, an hour
        // tick 6 px and a quarter tick 12 px.
        float scale = App.displayScale;
        float w = 0.5F * scale;
        float sw = 1F * scale;
        float sh = 15F * scale;
        int i;
        // One tick every 6 degrees gives 60 ticks. The restore in the loop update pairs with the
        // save at the top, so each rotation starts from the unrotated canvas.
        for (i = 0; i < 360; i+=6, canvas.restore()) {
            canvas.save();
            canvas.rotate(i, centerX, centerY);
            if (i % 90 == 0) {
                // Each tick starts at centerY/2 in screen space, so its distance from the centre
                // is also centerY/2 (336 px in the 1080x1920 example). Major ticks are sh long;
                // minor ticks are a fixed 10 px.
                RectF rectF = new RectF(centerX - sw * 2.0F, centerY / 2, centerX + sw * 2.0F, centerY / 2 + sh);
                canvas.drawRect(rectF, this.timePaint);
            } else if (i % 30 == 0) {
                RectF rectF = new RectF(centerX - sw, centerY / 2, centerX + sw, centerY / 2 + sh);
                canvas.drawRect(rectF, this.timePaint);
            } else {
                RectF rectF = new RectF(centerX - w, centerY / 2, centerX + w, centerY / 2 + 10);
                canvas.drawRect(rectF, this.timePaint);
            }
        }

        // 刻度画完了

        datePaint.setShadowLayer(5F, 3F, 3F, Color.MAGENTA);
        // 绘制时针
        canvas.save();
        // Canvas rotation is clockwise in degrees. At 10:30:15 the hour hand turns about 315.1
        // degrees, the minute hand 181.5 and the second bar 90.
        float hourAngle = hour / 12 * 360;
        float minuteAngle = minute / 60 * 360;
        float secondAngle = second / 60 * 360;
        canvas.rotate(hourAngle, centerX, centerY);
        Drawable d_hour = hourHand;
        // Centres the drawable on the pivot at its intrinsic size. With an odd intrinsic size the
        // bounds come out one pixel smaller.
        if(boundsDirty) {
            int w_hour = d_hour.getIntrinsicWidth();
            int h_hour = d_hour.getIntrinsicHeight();
            int destW_hour = w_hour / 2;
            int destH_hour = h_hour / 2;
            d_hour.setBounds(centerX - destW_hour, centerY - destH_hour, centerX+destW_hour, centerY+destH_hour);
        }
        d_hour.draw(canvas);
        canvas.restore();
        // 绘制分针
        canvas.save();
        canvas.rotate(minuteAngle, centerX, centerY);
        Drawable d_minute = minuteHand;
        if(boundsDirty) {
            int w_min = d_minute.getIntrinsicWidth();
            int h_min = d_minute.getIntrinsicHeight();
            int destW_min = w_min / 2;
            int destH_min = h_min / 2;
            d_minute.setBounds(centerX - destW_min, centerY - destH_min, centerX+destW_min, centerY+destH_min);
        }
        d_minute.draw(canvas);
        canvas.restore();

        // 绘制秒针
        canvas.save();
        canvas.rotate(secondAngle, centerX, centerY);
        // A thin bar in the time colour from the centre out to the ticks.
        canvas.drawRect(new RectF(centerX - sw, centerY / 2, centerX + sw, centerY), this.timePaint);
        canvas.restore();
        // A zero radius takes the shadow off datePaint again before drawDateAndTime uses it.
        datePaint.setShadowLayer(0F, 3F, 3F, Color.MAGENTA);
    }

    /**
     * Order matters here. density is read before loadPreferences because the cell size is
     * multiplied by it, and initDisplaySize runs before initCells uses the screen size. The timer
     * starts first, but its ticks do nothing until setMainActivity(true).
     */
    private void init(Context context) {
        this.context = context;
        initStrokePaint();
        startTimer();
        getHolder().addCallback(this);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
        hourHand = context.getResources().getDrawable(R.drawable.clock_hand_hour);
        minuteHand =  context.getResources().getDrawable(R.drawable.clock_hand_minute);
        initDisplaySize(context);

        cellSize = 6;
        LiveWallpaperService.duration = 60;

        // These defaults are replaced by loadPreferences whenever prefs is non-null.
        backgroundColor = Color.WHITE;
        textColor = Color.WHITE;

        // The same store and "flutter." key prefix are written by WallPaperSettingActivity.
        prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        loadPreferences();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd EE");
        timeFormat = new SimpleDateFormat("HH:mm:ss");
        // "SS" means milliseconds padded to at least two digits: 7 ms gives "07" and 345 ms gives
        // "345".
        millisFormat = new SimpleDateFormat("SS");
        datePaint = new Paint();
        datePaint.setColor(Color.WHITE);
        datePaint.setAntiAlias(true);

        timePaint = new Paint();
        timePaint.setColor(Color.WHITE);
        timePaint.setAntiAlias(true);
        timePaint.setStyle(Paint.Style.FILL);
        timePaint.setFakeBoldText(true);
    }

    /**
     * Places the date 1.5 text heights above the centre of the text box. The time and the
     * milliseconds share one baseline half a time-text height below that centre.
     */
    private void drawDateAndTime(Canvas canvas) {
        datePaint.setColor(textColor);
        timePaint.setColor(textColor);
        now = new Date();
        // Undoes the 153 alpha that the previous frame left on datePaint for the milliseconds.
        datePaint.setAlpha(255);

        String todayDate = dateFormat.format(now);
        String todayTime = timeFormat.format(now);
        String todayMillis = millisFormat.format(now);
        datePaint.setTextSize(App.displayScale * 30);
        timePaint.setTextSize(App.displayScale * 80);
        float dateMeasure = datePaint.measureText(todayDate);
        float timeMeasure = timePaint.measureText(todayTime);
        float millisMeasure = datePaint.measureText(todayMillis);

        RectF destRect;
        if(screenHeight > screenWidth) {
            destRect = new RectF(0, screenHeight / 2, screenWidth, screenHeight);
        }else{
             // In landscape the text box is the right half, shifted left by 1/16 of the width.
             destRect = new RectF(screenWidth  / 2 - (screenWidth/16), 0, screenWidth - (screenWidth/16), screenHeight);
        }
        float x = destRect.left;
        float y = destRect.centerY();
        x += (destRect.width() - dateMeasure) / 2F;
        y -= datePaint.getTextSize() * 1.5F;
        canvas.drawText(todayDate, x , y, this.datePaint);
        x = destRect.left;
        y = destRect.centerY();
        x += (destRect.width() - timeMeasure - millisMeasure) / 2F;
        y += timePaint.getTextSize() * 0.5F;
        canvas.drawText(todayTime, x, y, this.timePaint);
        x = destRect.left;
        y = destRect.centerY();
        this.datePaint.setAlpha(153);
        // The milliseconds start right after the time text: left + (W + T - M)/2 equals the time's
        // x plus T. For W=1080, T=600 and M=40, the time is at 220 and the milliseconds at 820.
        // Alpha 153 is 60% opacity.
        x += (destRect.width() + timeMeasure - millisMeasure) / 2F;
        y += timePaint.getTextSize() * 0.5F;
        canvas.drawText(todayMillis, x, y, this.datePaint);
    }

    /**
     * lockCanvas returns null while the surface is unavailable, and then the frame is skipped.
     * unlockCanvasAndPost shows what was drawn.
     */
    private void drawFrame(final SurfaceHolder holder) {
        final Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(this.backgroundColor);
            drawDial(canvas);
            drawDateAndTime(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * For a 1080x1920 screen with cellSize 12 this gives 160 rows by 90 columns, so 14400 entries.
     */
    private void initCells() {
        rows = (int) (screenHeight / cellSize);
        columns = (int) (screenWidth / cellSize);
        int numberOfCells = rows * columns;
        cells.clear();
        for (int i = 0; i < numberOfCells; i += 1) {
            int value = random.nextInt(2);
            cells.add(value);
        }
    }

    private void initStrokePaint() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeWidth(1);
    }

    /**
     * Any running timer is cancelled first so two timers never draw at once. The 40 ms fixed-delay
     * period is about 25 frames per second, and the drawing runs on the timer's background thread.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mainActivity) updateTime();
            }
        }, 0, 40);
    }

    /**
     * Runs on the timer thread for ticks, and on the caller's thread when called from reload or
     * surfaceChanged.
     */
    private void updateTime() {
        if (this.time == null) {
            this.time = new Time();
        }
        this.time.setToNow();
        this.second = this.time.second;
        this.minute = this.time.minute + (this.second / 60F);
        this.hour = this.time.hour + (this.minute / 60F);

        boundsDirty = true;

        if (getHolder() != null) {
            drawFrame(getHolder());
        }
    }

    /**
     * Colours are stored as longs, and the int cast keeps the low 32 bits as ARGB, so 0xFF000000
     * becomes opaque black. With the default cell size 4 and density 3, cellSize is 12.
     */
    public void loadPreferences() {
        if (prefs != null) {
            LiveWallpaperService.duration = prefs.getLong("flutter.duration", 60);
            cellSize = (long) (prefs.getLong("flutter.cell_size", 4) * density);
            long bgColorValue = prefs.getLong("flutter.bg_color", 0xFF000000);
            long timeColorValue = prefs.getLong("flutter.time_color", 0xFFFFFFFF);
            backgroundColor = (int) bgColorValue;
            textColor = (int) timeColorValue;
        }
        initCells();
    }

    /**
     * Delegates to startTimer, which replaces any running timer.
     */
    public void restartTimer(SurfaceHolder holder) {
        startTimer();
    }

    /**
     * The display size is refreshed before loadPreferences so initCells uses the current
     * dimensions. updateTime then draws once, whatever the mainActivity state.
     */
    public void reload() {
        initDisplaySize(context);
        loadPreferences();
        updateTime();
    }

    /**
     * Gates the timer ticks: while false, they skip updateTime entirely.
     */
    public void setMainActivity(boolean mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        updateTime();
        drawFrame(holder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceDestroyed cancels the timer, so a new surface starts it again.
        startTimer();
        drawFrame(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The reference is kept, so startTimer will cancel it again later, and a second cancel on
        // a Timer has no effect.
        if (timer != null) timer.cancel();
    }
}
