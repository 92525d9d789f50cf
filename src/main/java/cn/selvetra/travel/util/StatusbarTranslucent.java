/*
 * Sets up a translucent status bar on Android KitKat and later. For windows without
 * FLAG_FULLSCREEN, it turns on FLAG_TRANSLUCENT_STATUS, colors the content view with main_red and
 * pads its top by the status bar height. Fullscreen windows get the flag cleared and their top
 * padding reset to zero.
 */
package cn.selvetra.travel.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.selvetra.travel.R;
import cn.yohoutils.SystemUtil;

import java.lang.reflect.Field;

/**
 * 配置透明状态栏
 */
@SuppressLint("InlinedApi")
public class StatusbarTranslucent {

    public static void setup(Activity activity) {

        // Before KitKat the window is left untouched.
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.KITKAT) {
            return;
        }

        //修改透明状态栏标志位
        Window window = activity.getWindow();
        int flags = window.getAttributes().flags;
        // OR-ing FLAG_FULLSCREEN into flags changes the value only when that flag is not already
        // set, so this branch handles non-fullscreen windows.
        if ((flags | WindowManager.LayoutParams.FLAG_FULLSCREEN) != flags) {

            //开启透明状态栏
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //获取状态栏高度，填充空位
            int statusbarHeight = getStatusbarHeight(activity);
            View contentView = window.findViewById(android.R.id.content);
            //给状态栏留出高度，这里直接移动contentView内容，也可以添加单独View到最前面空出状态栏高度
            contentView.setBackgroundColor(activity.getResources().getColor(R.color.main_red));//设置状态栏背景色
            // The top padding moves the content below the now-transparent status bar, so the
            // colored background shows behind it.
            contentView.setPadding(0, statusbarHeight, 0, 0);
        } else {
            //清除标志位
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View contentView = window.findViewById(Window.ID_ANDROID_CONTENT);
            // Fullscreen windows get a fixed opaque ARGB background color.
            contentView.setBackgroundColor(0xff0099ff);
            contentView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 获取状态栏高度
     */
    private static int getStatusbarHeight(Context act){
        int statusbarHeight = 0;
        try {
            // The resource id of the framework's status_bar_height dimension is read through
            // reflection; any failure falls back to 20 dp converted to pixels.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusbarHeight = act.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();

            //未获取到,默认值为20dp
            statusbarHeight = SystemUtil.dip2px(act, 20.0F);
        }
        return statusbarHeight;
    }
}
