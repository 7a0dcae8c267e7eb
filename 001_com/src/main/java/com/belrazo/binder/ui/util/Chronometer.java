package com.belrazo.binder.ui.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.Formatter;
import java.util.Locale;

/**
 * Class that implements a simple timer.
 *
 */
public class Chronometer {
    /**
     * Times are SystemClock.elapsedRealtime milliseconds. The displayed value is now minus base.
     */
    private long base;
    private boolean started;
    private OnChronometerTickListener tickListener;
    private StringBuilder scratchBuilder;
    private StringBuilder formatBuilder;
    private String format;
    private Object[] formatArgs = new Object[1];
    private boolean running;
    private long hours;
    private long minutes;
    private long seconds;

    /**
     * Initialize the chronometer with the current time as its base.
     */
    private Chronometer() {
        this.scratchBuilder = new StringBuilder(8);
        setFormat(null);
        init();
    }

    public static Chronometer createInstance() {
        return new Chronometer();
    }

    private void init() {
        long time = SystemClock.elapsedRealtime();
        this.base = time;
        updateElapsed(time);
    }

    public static String formatElapsedTime(StringBuilder recycle, long hours, long minutes,
                                           long seconds) {
        StringBuilder sb = recycle;
        if (sb == null) {
            sb = new StringBuilder(8);
        } else {
            sb.setLength(0);
        }
        Formatter f = new Formatter(sb, Locale.getDefault());
        // Hours are omitted when zero: (0, 5, 7) gives "05:07", while (1, 5, 7) gives "1:05:07".
        if (hours > 0) {
            return f.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds).toString();
        }
        return f.format("%1$02d:%2$02d", minutes, seconds).toString();
    }

    public static String formatElapsedTime(StringBuilder recycle, long hours, long minutes) {
        StringBuilder sb = recycle;
        if (sb == null) {
            sb = new StringBuilder(8);
        } else {
            sb.setLength(0);
        }
        Formatter f = new Formatter(sb, Locale.getDefault());
        // A newline sits between hours and minutes, so (2, 5) gives "2\n:05".
        return f.format("%1$d\n:%2$02d", hours, minutes).toString();
    }

    private synchronized void updateElapsed(long now) {
        // Integer division truncates to whole seconds. For example, 3725400 ms gives 3725 s.
        updateDisplay((now - this.base) / 1000);
    }

    /**
     * The fields are reset first so no stale hours or minutes remain. For example, 3725 s gives 1
     * hour, then 125 s gives 2 minutes, leaving 5 s.
     */
    private void updateDisplay(long seconds) {
        long hours = 0;
        long minutes = 0;
        this.hours = 0;
        this.minutes = 0;
        this.seconds = 0;
        if (seconds >= 3600) {
            hours = seconds / 3600;
            this.hours = hours;
            seconds -= hours * 3600;
        }
        if (seconds >= 60) {
            minutes = seconds / 60;
            this.minutes = minutes;
            seconds -= minutes * 60;
        }
        this.seconds = seconds;
        if (this.tickListener != null) {
            this.tickListener.onChronometerTick(hours, minutes, seconds);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so instances must be
     * created on a looper thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            if (Chronometer.this.running) {
                updateElapsed(SystemClock.elapsedRealtime());
                // Each tick schedules the next one only while running, so stop() ends the chain.
                sendMessageDelayed(Message.obtain(this, 2), 1000);
            }
        }
    };

    private void updateRunning() {
        // Acting only on a state change keeps repeated start() calls from queuing a second message
        // chain.
        if (this.started != this.running) {
            if (this.started) {
                updateElapsed(SystemClock.elapsedRealtime());
                this.handler.sendMessageDelayed(Message.obtain(this.handler, 2), 1000);
            } else {
                handler.removeMessages(2);
            }
            this.running = this.started;
        }
    }

    /**
     * Set the listener that will be called when the chronometer changes.
     *
     * @param listener The listener.
     */
    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        this.tickListener = listener;
        if (this.tickListener != null) {
            // A new listener is told the current value at once instead of waiting for the next
            // tick.
            this.tickListener.onChronometerTick(this.hours, this.minutes, this.seconds);
        }
    }

    /**
     * Set the format string of the chronometer.
     *
     * @param format The format string; may be null.
     */
    public void setFormat(String format) {
        this.format = format;
        if (format != null && this.formatBuilder == null) {
            this.formatBuilder = new StringBuilder(format.length() * 2);
        }
    }

    /**
     * @return The format of this chronometer.  May be null.
     */
    public String getFormat() {
        return this.format;
    }

    /**
     * Sets the base elapsed time for the chronometer.
     * @param base The elapsed time to use.
     * @see android.os.SystemClock#elapsedRealtime
     */
    public void setBase(long base) {
        this.base = base;
        updateElapsed(SystemClock.elapsedRealtime());
    }

    /**
     * Return the base elapsed time in milliseconds.
     */
    public long getBase() {
        return this.base;
    }

    /**
     * Start counting up.
     */
    public void start() {
        this.started = true;
        updateRunning();
    }

    /**
     * Stop counting up.
     */
    public void stop() {
        this.started = false;
        updateRunning();
    }

    /**
     * Goes to 00:00, and stops.
     */
    public void reset() {
        // The base is reset before stopping so the final state reads 00:00.
        setBase(SystemClock.elapsedRealtime());
        stop();
    }

    /**
     * Sets the started chronometer state.
     * @param started whether the chronometer should be counting
     */
    public void setStarted(boolean started) {
        this.started = started;
        updateRunning();
    }

    /**
     * @return whether the chronometer is running.
     */
    public boolean isRunning() {
        return this.running;
    }

    /**
     * Callback interface you can use with a {@link Chronometer} to get
     * notified when its timer tick happens.
     */
    public interface OnChronometerTickListener {
        void onChronometerTick(long hours, long minutes, long seconds);
    }
}
