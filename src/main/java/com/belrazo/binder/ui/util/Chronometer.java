/*
 * Counts whole seconds elapsed since a base time from SystemClock.elapsedRealtime and reports them
 * as hours, minutes and seconds to an optional listener. Starting posts a TICK_WHAT message to an
 * internal Handler one second later, and each handled message recomputes the split and posts the
 * next one, until stop removes pending ticks. Callers set the started flag, the tick loop obeys
 * running, and updateRunning brings running in line with started. The static formatElapsedTime
 * helpers turn split values into display text.
 */
package com.belrazo.binder.ui.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.Formatter;
import java.util.Locale;

public class Chronometer {
    private static final String logTag = Chronometer.class.getSimpleName();

    private long base;
    private String format;
    private boolean started;
    private boolean running;
    private OnChronometerTickListener tickListener;
    private StringBuilder formatBuilder;
    private Object[] formatArgs = new Object[1];
    private StringBuilder timeBuilder = new StringBuilder(8);

    private long hours;
    private long minutes;
    private long seconds;

    /**
     * The base is set to now, so a new instance reads zero elapsed time until it is started.
     */
    private Chronometer() {
        setFormat(null);
        initBase();
    }

    public static Chronometer createInstance() {
        return new Chronometer();
    }

    private void initBase() {
        base = SystemClock.elapsedRealtime();
        updateElapsed(base);
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        // The new listener gets the current values at once, so it has a reading before the first
        // tick.
        tickListener = listener;
        if (tickListener != null) {
            tickListener.onChronometerTick(hours, minutes, seconds);
        }
    }

    public void setFormat(String format) {
        this.format = format;
        // The builder is created only for the first non-null format, sized at twice its length;
        // later formats reuse it.
        if (format != null && formatBuilder == null) {
            formatBuilder = new StringBuilder(format.length() * 2);
        }
    }

    public String getFormat() {
        return format;
    }

    public void setBase(long base) {
        // Elapsed time is recomputed against now at once; a base later than now gives negative
        // seconds, with hours and minutes left at 0.
        this.base = base;
        updateElapsed(SystemClock.elapsedRealtime());
    }

    public long getBase() {
        return base;
    }

    public void start() {
        started = true;
        updateRunning();
    }

    public void stop() {
        started = false;
        updateRunning();
    }

    public void reset() {
        // The base is reset before stopping, so the listener receives zero elapsed time first.
        setBase(SystemClock.elapsedRealtime());
        stop();
    }

    public void setStarted(boolean started) {
        this.started = started;
        updateRunning();
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the Chronometer, so
     * ticks and listener calls run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            // Checking running again means a tick handled after stop schedules nothing further.
            if (running) {
                updateElapsed(SystemClock.elapsedRealtime());
                sendMessageDelayed(Message.obtain(this, Chronometer.TICK_WHAT), 1000);
            }
        }
    };

    private static final int TICK_WHAT = 2;

    /**
     * Hours above zero give the long form, so (1, 2, 5) yields "1:02:05"; otherwise minutes are
     * padded, so (0, 2, 5) yields "02:05". A supplied builder is cleared and reused, and the
     * returned String stays valid after that.
     */
    public static String formatElapsedTime(StringBuilder recycle, long hours, long minutes,
                                           long seconds) {
        StringBuilder sb = recycle;
        if (sb == null) {
            sb = new StringBuilder(8);
        } else {
            sb.setLength(0);
        }
        Formatter f = new Formatter(sb, Locale.getDefault());

        if (hours > 0) {
            return f.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds).toString();
        } else {
            return f.format("%1$02d:%2$02d", minutes, seconds).toString();
        }
    }

    public static String formatElapsedTime(StringBuilder recycle, long minutes,
                                           long seconds) {
        StringBuilder sb = recycle;
        if (sb == null) {
            sb = new StringBuilder(8);
        } else {
            sb.setLength(0);
        }
        Formatter f = new Formatter(sb, Locale.getDefault());

        // Minutes are unpadded and followed by a line break before the colon, so (2, 5) gives "2",
        // a newline, then ":05".
        return f.format("%1$d\n:%2$02d", minutes, seconds).toString();
    }

    private synchronized void updateElapsed(long now) {
        // Integer division truncates, so 3999 ms counts as 3 seconds.
        long seconds = (now - base) / 1000;
        splitElapsed(seconds);
    }

    /**
     * Example: 3725 seconds gives 1 hour with 125 left, then 2 minutes with 5 left, then 5
     * seconds.
     */
    private void splitElapsed(long elapsedSeconds) {
        hours = 0L;
        minutes = 0L;
        seconds = 0L;

        if (elapsedSeconds >= 3600) {
            hours = elapsedSeconds / 3600;
            elapsedSeconds -= hours * 3600;
        }
        if (elapsedSeconds >= 60) {
            minutes = elapsedSeconds / 60;
            elapsedSeconds -= minutes * 60;
        }
        seconds = elapsedSeconds;

        if (tickListener != null) {
            tickListener.onChronometerTick(hours, minutes, seconds);
        }
    }

    private void updateRunning() {
        boolean running = started;
        // Acts only on a change, so calling start() twice does not queue a second chain of ticks.
        if (running != this.running) {
            if (running) {
                // The reading is refreshed at once on start; the first scheduled tick comes one
                // second later.
                updateElapsed(SystemClock.elapsedRealtime());
                handler.sendMessageDelayed(Message.obtain(handler, TICK_WHAT), 1000);
            } else {
                handler.removeMessages(TICK_WHAT);
            }
            this.running = running;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public interface OnChronometerTickListener {
        void onChronometerTick(long hours, long minutes, long seconds);
    }
}
