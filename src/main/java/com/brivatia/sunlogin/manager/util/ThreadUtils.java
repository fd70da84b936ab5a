package com.brivatia.sunlogin.manager.util;

public class ThreadUtils {
    /**
     * Sleeps on the calling thread; an interrupt ends the sleep and is kept on the thread.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
