/*
 * Converts dp to whole pixels, rounding to the nearest: 10 dp at density 1.5 gives 15.5, which is
 * cast to 15.
 */
package utils;

import android.content.Context;

public class DensityUtils {
    public static int dp2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
