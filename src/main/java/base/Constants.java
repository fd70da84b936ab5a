package base;

/**
 * RECORD_DIR is static but not final, so any code can reassign it.
 */
public class Constants {
    /**
     * Folder of the screen recordings, under the app's Downloads folder.
     */
    public static String RECORD_DIR = "record";
}
