// Stand-in for the Umeng update service: never finds an update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void silentUpdate(Context context) {
    }
}
