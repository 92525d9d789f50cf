package cn.selvetra.photoviewlibrary;

/**
 * 自动生成的文件。请勿修改。
 */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200ac;
    }
    public static final class string {
        public static final int app_name=0x7f090000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0002;
        public static final int AppTheme=0x7f0a0003;
    }
}
