package com.brivatia.sunlogin.stub;

import android.os.Looper;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the native engine and the remote host behind it, which can't be had here: the
 * Robolectric shadows in this package replace the engine's native methods, write each call that
 * reaches them to this log, and send the engine's callbacks from the engine's own thread.
 */
public final class Engine {
    private static final List<String> LOG = new ArrayList<>();
    private static final ExecutorService THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "engine");
        thread.setDaemon(true);
        return thread;
    });

    private Engine() {
    }

    /**
     * Writes one call with its arguments, as "Name arg1 arg2".
     */
    public static void log(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name);
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        synchronized (LOG) {
            LOG.add(sb.toString());
        }
    }

    public static List<String> lines() {
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }

    /**
     * Empties the log and lets screen frames run only as the clock goes on (see frame()): the
     * remote screen re-applies its window flags on every layout, so frames that ran at once would
     * never end.
     */
    public static void reset() {
        synchronized (LOG) {
            LOG.clear();
        }
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Runs the main looper through one screen frame.
     */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /**
     * Runs a callback on the engine's thread, after those sent before it.
     */
    public static void post(Runnable callback) {
        THREAD.execute(callback);
    }

    /**
     * Runs the main looper until the condition holds, while the engine's and the app's threads
     * go on; false after five seconds without it.
     */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            frame();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(10);
        }
        return false;
    }

    /**
     * Lets what the engine has been asked run out: its callbacks, and what they post to the main
     * looper.
     */
    public static void settle() {
        for (int round = 0; round < 5; round++) {
            try {
                THREAD.submit(() -> { }).get(5, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            frame();
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The remote host's desktop size, from the system property engine.display (WxH).
     */
    public static int[] displaySize() {
        String[] size = System.getProperty("engine.display", "1280x720").split("x");
        return new int[]{Integer.parseInt(size[0].trim()), Integer.parseInt(size[1].trim())};
    }

    /**
     * How many screens the remote host has, from the system property engine.screens (1 when
     * unset).
     */
    public static int screens() {
        return Integer.parseInt(System.getProperty("engine.screens", "1").trim());
    }

    /**
     * The remote host's user names, from the system property engine.users (a,b); the machine's
     * user name when unset.
     */
    public static List<String> users() {
        List<String> users = new ArrayList<>();
        for (String name : System.getProperty("engine.users", "").split(",")) {
            if (!name.trim().isEmpty()) {
                users.add(name.trim());
            }
        }
        if (users.isEmpty()) {
            users.add(System.getProperty("user.name"));
        }
        return users;
    }
}
