/*
 * Writes debug-level log lines under the same tag that CommonUtils uses for info-level lines.
 */
package logging;

import android.util.Log;

public class LogUtil {
    public static void log(String message) {
        Log.d("RemoteControl", message);
    }
}
