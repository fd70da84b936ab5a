/*
 * Parses strings into numbers and dates without throwing: each method returns a fallback (0 or a
 * caller-given default) when the input is empty, null or unparsable. Dates use SimpleDateFormat
 * with the device's default locale and time zone, and getCurrentDate formats today with the same
 * year-month-day pattern.
 */
package com.brivatia.sunlogin.manager.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataFormatUtils {
    private final static String DATA_FORMAT_YMD = "yyyy-MM-dd";

    /**
     * A new formatter per call keeps this usable from several threads, since SimpleDateFormat is
     * not thread-safe.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat(DATA_FORMAT_YMD, Locale.getDefault()).format(new Date());
    }

    /**
     * 将给到的时间转化成时间戳.
     *
     * @param dataStr 给到的时间.
     */
    public static long dataTransSecond(String dataStr) {
        // The result is epoch milliseconds (Date.getTime) for local midnight of the given day, not
        // seconds. 0 comes back for empty or unparsable input and also for the epoch itself, so
        // callers cannot tell these cases apart.
        if (!TextUtils.isEmpty(dataStr)) {
            DateFormat dateFormat = new SimpleDateFormat(DATA_FORMAT_YMD, Locale.getDefault());
            try {
                // The formatter is lenient, and parse reads from the start without needing the
                // whole string, so an out-of-range day rolls into the next month and trailing text
                // is ignored.
                Date parseTime = dateFormat.parse(dataStr);
                return parseTime.getTime();
            } catch (ParseException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 将给到的时间转化成时间戳.
     *
     * @param dataStr   给到的时间.
     * @param dataPatter 给到时间的格式yyyy-MM-dd,yyyy年MM月dd日等等.
     */
    public static long dataTransSecond(String dataStr, String dataPatter) {
        // An empty or null dataStr returns 0. An invalid or null pattern makes the
        // SimpleDateFormat constructor throw, and that exception is not caught here.
        if (!TextUtils.isEmpty(dataStr)) {
            DateFormat dateFormat = new SimpleDateFormat(dataPatter, Locale.getDefault());
            try {
                Date parseTime = dateFormat.parse(dataStr);
                return parseTime.getTime();
            } catch (ParseException e) {
                return 0;
            }
        }
        return 0;
    }

    public static byte string2Byte(String numStrings) {
        return string2Byte(numStrings, (byte) 0);
    }

    /**
     * Byte.parseByte accepts only -128 to 127 with no surrounding spaces, so "300" or " 5" return
     * defaultByte.
     */
    public static byte string2Byte(String numStrings, byte defaultByte) {
        if (!TextUtils.isEmpty(numStrings)) {
            try {
                return Byte.parseByte(numStrings);
            } catch (Exception e) {
                return defaultByte;
            }
        }
        return defaultByte;
    }

    public static long string2Long(String numStrings) {
        return string2Long(numStrings, 0);
    }

    public static long string2Long(String numStrings, long defaultNum) {
        if (!TextUtils.isEmpty(numStrings)) {
            try {
                return Long.parseLong(numStrings);
            } catch (Exception e) {
                return defaultNum;
            }
        }
        return defaultNum;
    }

    public static int string2Int(String numStrings) {
        return string2Int(numStrings, 0);
    }

    /**
     * Values beyond the int range, a decimal point, or whitespace all fall back to defaultNum.
     */
    public static int string2Int(String numStrings, int defaultNum) {
        if (!TextUtils.isEmpty(numStrings)) {
            try {
                return Integer.parseInt(numStrings);
            } catch (Exception e) {
                return defaultNum;
            }
        }
        return defaultNum;
    }

    /**
     * Unlike the integer helpers, Float.parseFloat trims whitespace and accepts forms such as
     * "1e3" or "NaN".
     */
    public static float string2Float(String numStrings, float defaultNum) {
        if (!TextUtils.isEmpty(numStrings)) {
            try {
                return Float.parseFloat(numStrings);
            } catch (Exception e) {
                return defaultNum;
            }
        }
        return defaultNum;
    }
}
