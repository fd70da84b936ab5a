package utils;

import java.io.File;

public class StorageUtils {
    /**
     * Whether the path is an existing folder that can be written.
     */
    public static boolean isPathAvailable(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // False for a missing path, a plain file, or a folder that cannot be written.
        return file.isDirectory() && file.canWrite();
    }
}
