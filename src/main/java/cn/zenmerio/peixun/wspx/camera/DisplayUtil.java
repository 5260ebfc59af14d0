/*
 * Reads the screen size and density from the context's display metrics for pixel conversions.
 */
package cn.zenmerio.peixun.wspx.camera;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtil {

    // 屏幕宽高（像素）：x 为宽，y 为高
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    // dp 转 px
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. Example: 10dp at density 1.5 gives 10*1.5+0.5 =
        // 15.5, truncated to 15.
        return (int) (dpValue * scale + 0.5f);
    }
}
