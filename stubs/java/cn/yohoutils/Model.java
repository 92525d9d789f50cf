// Replacement for cn.yohoutils.Model: only the VersionBaseInfo type that ConfigManager declares a field of.
package cn.yohoutils;

import java.io.Serializable;

public class Model {

    public static class VersionBaseInfo implements Serializable {
        private static final long serialVersionUID = 1L;
    }
}
