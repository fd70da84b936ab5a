/*
 * Small shared helpers: info-level logging under one tag, the user-facing text for a connection
 * status, and quiet closing that hands off to CloseUtils.
 */
package common;

import android.util.Log;

import java.io.Closeable;

import com.brivatia.commonutils.utils.CloseUtils;

public class CommonUtils {
    private static final String TAG = "RemoteControl";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * A readable text for a connection status that the engine reports, with its error code.
     */
    public static String getStatusMessage(int status, int error) {
        String text;
        switch (status) {
            case 3:
                text = "已连接";
                break;
            case 4:
                text = "连接已断开";
                break;
            default:
                text = "连接状态 " + status;
                break;
        }
        // An error of 0 adds no code. For example, status 4 with error 7 gives 连接已断开（错误码 7）, and
        // status 9 with error 0 gives 连接状态 9.
        return error == 0 ? text : text + "（错误码 " + error + "）";
    }

    public static void closeQuietly(Closeable closeable) {
        CloseUtils.closeQuietly(closeable);
    }

    public static void closeAll(Closeable... closeables) {
        CloseUtils.closeQuietly(closeables);
    }
}
