// Working replacement for cn.yohoutils.Logger: writes to android.util.Log only in debug mode.
package cn.yohoutils;

import android.util.Log;

public class Logger {

    private static boolean mIsDebug = false;

    public static void setIsDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    public static void d(String tag, String msg) {
        if (mIsDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (mIsDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (mIsDebug) Log.e(tag, String.valueOf(msg));
    }
}
