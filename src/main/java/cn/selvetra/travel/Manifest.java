/*
 * Permission name constants: a push-service permission for this package and flashlight.
 */
package cn.selvetra.travel;

public final class Manifest {

    public static final class permission {
        public static final String travel = "getui.permission.GetuiService.cn.selvetra.travel";
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
