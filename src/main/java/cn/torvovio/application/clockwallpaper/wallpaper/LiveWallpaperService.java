/*
 * Runs the clock as a live wallpaper. Each engine hands its surface events to a LiveWallpaperView
 * and re-posts a draw on the main looper every duration milliseconds while it is visible and has a
 * surface. A broadcast with action action_refresh_wallpaper makes the view reload its preferences
 * and redraws at once. Hiding, losing the surface or destroying the engine removes the pending
 * draw, which ends the loop.
 */
package cn.torvovio.application.clockwallpaper.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class LiveWallpaperService extends WallpaperService {
    /** Redraw interval in milliseconds, the stored "flutter.duration" once LiveWallpaperView loads it. */
    public static long duration = 60;

    @Override
    public Engine onCreateEngine() {
        return new ClockEngine();
    }

    /**
     * Hands the surface's events to a LiveWallpaperView and redraws it every duration
     * milliseconds while visible.
     */
    private class ClockEngine extends Engine {
        /**
         * Posts draws to the main looper. Each run posts the next one, so removing the pending run
         * stops the cycle.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private LiveWallpaperView view;
        private SurfaceHolder holder;
        private boolean visible;

        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This can fire while hidden. draw() then only clears pending runs and schedules
                // nothing.
                view.loadPreferences();
                draw();
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            view = new LiveWallpaperView(LiveWallpaperService.this);
            // Registered per engine and unregistered in onDestroy, so each engine hears refreshes
            // only while it lives.
            registerReceiver(refreshReceiver, new IntentFilter("action_refresh_wallpaper"));
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Kept for draw() and restartTimer. It is cleared in onSurfaceDestroyed, which makes
            // draw() stop.
            this.holder = holder;
            view.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            this.holder = holder;
            view.surfaceChanged(holder, format, width, height);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // Becoming visible restarts the view's timer on the current holder and draws at
                // once, which also starts the repeating cycle again.
                view.restartTimer(holder);
                draw();
            } else {
                // Cancelling the queued run is enough to stop the loop, since only a run posts its
                // successor.
                handler.removeCallbacks(drawRunner);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(drawRunner);
            view.surfaceDestroyed(holder);
            this.holder = null;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            visible = false;
            handler.removeCallbacks(drawRunner);
            unregisterReceiver(refreshReceiver);
        }

        private void draw() {
            // Drops any queued run first, so a refresh or visibility change never leaves two loops
            // posting side by side.
            handler.removeCallbacks(drawRunner);
            if (visible && holder != null) {
                Rect frame = holder.getSurfaceFrame();
                // The redraw goes through surfaceChanged with the surface's current size.
                view.surfaceChanged(holder, PixelFormat.RGBA_8888, frame.width(), frame.height());
                // Reads duration each time, so a new interval applies from the next frame. With
                // 60, the view redraws about every 60 ms.
                handler.postDelayed(drawRunner, duration);
            }
        }
    }
}
