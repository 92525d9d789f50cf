/*
 * Builds sized image URLs by appending a width parameter, with each public method fixing its own
 * width.
 */
package cn.selvetra.travel.util;

import cn.yohoutils.StringUtil;

/**
 * 图片地址：在地址后加上需要的宽度(?w=宽度)
 */
public final class ImageUrlUtil {

    private ImageUrlUtil() {
    }

    private static String sized(String url, int width) {
        if (StringUtil.isEmpty(url)) {
            return url;
        }
        // Example: width 300 turns "a.jpg" into "a.jpg?w=300" and "a.jpg?v=2" into
        // "a.jpg?v=2&w=300". Null or empty URLs come back unchanged.
        return url + (url.indexOf('?') < 0 ? "?w=" : "&w=") + width;
    }

    /** type 参数目前不影响地址 */
    public static String getUserBgImage_720(String url, int type) {
        return sized(url, 720);
    }

    public static String getUserBgImage_600(String url, int type) {
        return sized(url, 600);
    }

    public static String getUserBgImage_450(String url) {
        return sized(url, 450);
    }

    public static String getHeadImageUrl(String url) {
        return sized(url, 200);
    }

    public static String getTravelImageUrl(String url, int type) {
        return sized(url, 300);
    }

    public static String getLiveImageUrl(String url, int type) {
        return sized(url, 450);
    }
}
