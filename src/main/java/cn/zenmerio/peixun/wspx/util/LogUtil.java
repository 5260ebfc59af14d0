/*
 * Forwards messages to Android's verbose log level under the given tag.
 */
package cn.zenmerio.peixun.wspx.util;

import android.util.Log;

public class LogUtil {

    public static void v(String tag, String text) {
        Log.v(tag, text);
    }
}
