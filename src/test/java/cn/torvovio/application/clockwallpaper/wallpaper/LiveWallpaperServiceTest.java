/*
 * Drives the live-wallpaper engine through its lifecycle against a fake surface holder and checks
 * what it draws. Settings go into shared preferences, and each posted frame lands in an in-memory
 * bitmap. The main looper's clock is advanced to count frames. The test then changes a colour and
 * broadcasts a refresh, hides the engine to confirm drawing stops, and samples the second hand at
 * a known second.
 */
package cn.torvovio.application.clockwallpaper.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.text.format.Time;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Native graphics mode makes Canvas drawing write real pixels, so getPixel reads back what the
 * engine painted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest {

    /** The system's side of the surface: each frame is drawn into a bitmap. */
    static class BitmapHolder implements SurfaceHolder {
        /**
         * Every canvas handed out wraps this one bitmap, so each frame overwrites the last one in
         * place.
         */
        final Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        int frames;

        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        /**
         * Counts posted frames; the test compares this count before and after advancing the
         * looper.
         */
        @Override public void unlockCanvasAndPost(Canvas canvas) { frames++; }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Surface getSurface() { return null; }

        /**
         * Scans all 320×480 = 153,600 pixels and counts those unlike the given colour, which tells
         * a bare background from one with the clock drawn on it.
         */
        int differentFrom(int color) {
            int count = 0;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    if (bitmap.getPixel(x, y) != color) count++;
                }
            }
            return count;
        }
    }

    /**
     * Writes a long into the preference file the engine reads. Int colours widen with sign, so
     * 0xFF204080 is stored as a negative long.
     */
    private static void store(String key, long value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .edit().putLong(key, value).commit();
    }

    @Test
    public void engineDrawsTheClockInTheStoredColoursWhileVisible() {
        store("flutter.bg_color", 0xFF204080);
        store("flutter.time_color", Color.WHITE);
        store("flutter.duration", 500);
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        BitmapHolder holder = new BitmapHolder();
        engine.onCreate(holder);
        assertEquals(500, LiveWallpaperService.duration);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 0, 320, 480);
        engine.onVisibilityChanged(true);

        assertEquals(0xFF204080, holder.bitmap.getPixel(0, 0));
        assertTrue("clock drawn on the background", holder.differentFrom(0xFF204080) > 100);

        int frames = holder.frames;
        // With duration 500, advancing 1000 ms should post exactly two frames.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("a frame every duration ms", frames + 2, holder.frames);

        store("flutter.bg_color", Color.RED);
        // The refresh broadcast makes the engine reread the colours, and idling the looper runs
        // the redraw so the corner pixel turns red.
        service.sendBroadcast(new Intent("action_refresh_wallpaper"));
        ShadowLooper.idleMainLooper();
        assertEquals(Color.RED, holder.bitmap.getPixel(0, 0));

        engine.onVisibilityChanged(false);
        frames = holder.frames;
        // Five seconds of looper time while hidden must post no frame.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("no frame while hidden", frames, holder.frames);

        Time now = new Time();
        now.setToNow();
        // Advances by 15 minus the current second, e.g. 6 s at second 9, so the clock stands at
        // second 15, when the second hand points to three.
        ShadowLooper.idleMainLooper(15 - now.second, TimeUnit.SECONDS);
        engine.onVisibilityChanged(true);
        Point size = new Point();
        service.getSystemService(WindowManager.class).getDefaultDisplay().getRealSize(size);
        // The centre comes from the display's real size, not the bitmap's: a 320×480 display gives
        // (160, 48 + 120 = 168), and the sampled pixel sits 40 px to its right.
        int centerX = size.x / 2, centerY = (int) (size.y / 10f + size.y / 4f);
        assertEquals("at 00:00:15 the second hand points to three in the time colour",
                Color.WHITE, holder.bitmap.getPixel(centerX + 40, centerY));

        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
    }
}
