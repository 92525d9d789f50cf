// Working replacement for cn.yohoutils.StringUtil, written from its callers.
package cn.yohoutils;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** The number in str, or def when str is empty or not a number. */
    public static float valueOfFloat(String str, float def) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int valueOfInt(String str, int def) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
