/*
 * Closes any number of streams in one call and skips null entries.
 */
package com.brivatia.commonutils.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {
    /**
     * Closes each non-null stream, ignoring errors.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    // Only IOException is swallowed, so a failing close does not stop the rest.
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
