/*
 * Keeps a camera preview in a small overlay window while a client is bound. Binding reads the
 * camera facing and status bar height from the intent and builds the window. Unbinding or
 * destroying the service stops the camera and removes the window. Clients reach the service
 * through FloatingWindowBinder, set the listener that gives the recording bar height and hears
 * taps, and read or change the camera. The touch handler drags the window with the finger, and a
 * touch that never travels more than 10 px counts as a tap.
 */
package com.belrazo.binder.ui.clip2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.belrazo.util.Log;
import com.google.android.cameraview.CameraView;

/**
 * Shows the camera preview in a small floating window over every screen while a clip records.
 * The window can be dragged; a tap asks the host to take the camera back to full screen.
 */
public class FloatingWindowService extends Service {
    private static final String TAG = "FloatingWindowService";

    /**
     * Hears the floating camera window.
     */
    public interface OnFloatingWindowListener {
        /**
         * Height of the host's recording bar, which the window keeps clear of.
         */
        int getRecordingBarHeight();

        /**
         * Receives the touched view and the camera's facing at the moment of the tap.
         */
        void onFloatingWindowMaximized(View view, int facingId);
    }

    /**
     * What a bound client gets: the service itself.
     */
    public class FloatingWindowBinder extends Binder {
        public FloatingWindowService getFloatingWindowService() {
            return FloatingWindowService.this;
        }
    }

    private final IBinder binder = new FloatingWindowBinder();
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private CameraView cameraView;
    private OnFloatingWindowListener listener;
    /**
     * This is the highest position the window may be dragged to, and part of its starting y.
     */
    private int statusBarHeight;

    @Override
    public IBinder onBind(Intent intent) {
        // Missing extras default to 0, and showWindow builds nothing when a window already exists.
        int facing = intent != null ? intent.getIntExtra("cameraId", 0) : 0;
        statusBarHeight = intent != null ? intent.getIntExtra("statusBarHeight", 0) : 0;
        showWindow(facing);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        removeWindow();
        // The default result is false, so the system does not call onRebind later.
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        removeWindow();
        super.onDestroy();
    }

    public void setOnFloatingWindowListener(OnFloatingWindowListener listener) {
        this.listener = listener;
        if (listener != null && cameraView != null) {
            // The listener may arrive after the window was placed with a bar height of 0, so the
            // window is pushed down to at least status bar plus bar: with 63 and 100, y becomes at
            // least 163.
            layoutParams.y = Math.max(layoutParams.y,
                    statusBarHeight + listener.getRecordingBarHeight());
            // layoutParams is set whenever cameraView is. The update can still throw for a view
            // that was never added, and that is only logged.
            try {
                windowManager.updateViewLayout(cameraView, layoutParams);
            } catch (RuntimeException e) {
                Log.w(TAG, "setOnFloatingWindowListener: {}", e.getMessage());
            }
        }
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    public boolean isCameraOpened() {
        return cameraView != null && cameraView.isCameraOpened();
    }

    public int getCameraFacing() {
        return cameraView != null ? cameraView.getFacing() : 0;
    }

    public void setFacing(int facing) {
        if (cameraView != null) {
            cameraView.setFacing(facing);
        }
    }

    public void stopCamera() {
        if (cameraView != null) {
            cameraView.stop();
        }
    }

    private void showWindow(int facing) {
        if (cameraView != null) {
            return;
        }
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // This is a 120 dp square in pixels: at density 2.75 it is 330 px.
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        // From API 26 an app overlay must use TYPE_APPLICATION_OVERLAY; earlier releases take
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input to the window underneath.
        layoutParams = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // TOP | START makes x and y offsets from the screen's top-left corner.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        int barHeight = listener != null ? listener.getRecordingBarHeight() : 0;
        layoutParams.x = 0;
        layoutParams.y = statusBarHeight + barHeight;

        cameraView = new CameraView(this);
        cameraView.setFacing(facing);
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int startX;
            private int startY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = layoutParams.x;
                        startY = layoutParams.y;
                        moved = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Travel of more than 10 px on either axis marks a drag, so the up event
                        // is not taken as a tap.
                        if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                            moved = true;
                        }
                        layoutParams.x = startX + (int) dx;
                        // The position is the start position plus the finger's travel since the
                        // down event. x is not limited, and y is held only at or below the status
                        // bar height.
                        layoutParams.y = Math.max(statusBarHeight, startY + (int) dy);
                        windowManager.updateViewLayout(cameraView, layoutParams);
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!moved && listener != null) {
                            listener.onFloatingWindowMaximized(v, cameraView.getFacing());
                        }
                        return true;
                    default:
                        // Other actions are not consumed.
                        return false;
                }
            }
        });
        try {
            // Adding an overlay without permission to draw over other apps throws; the catch logs
            // it and the camera is not started.
            windowManager.addView(cameraView, layoutParams);
            cameraView.start();
        } catch (RuntimeException e) {
            // No overlay permission: there is no window to show.
            Log.e(TAG, "showWindow", e);
        }
    }

    private void removeWindow() {
        // The camera stops before the view leaves the window. cameraView is then cleared, so a
        // later bind can build a new window.
        if (cameraView != null) {
            cameraView.stop();
            try {
                windowManager.removeView(cameraView);
            } catch (RuntimeException e) {
                Log.w(TAG, "removeWindow: {}", e.getMessage());
            }
            cameraView = null;
        }
    }
}
