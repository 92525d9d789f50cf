/*
 * Singleton over the system ConnectivityManager. create must run before instance returns anything
 * but null, and isDataUp reports whether the active network is connected.
 */
package cn.selvetra.travel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkManager {
    private static NetworkManager mInstance;
    private final ConnectivityManager mConnectivityManager;

    private NetworkManager(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static void create(Context context) {
        if (mInstance == null) {
            mInstance = new NetworkManager(context);
        }
    }

    public static NetworkManager instance() {
        return mInstance;
    }

    /**
     * 当前是否有可用的网络连接
     */
    public boolean isDataUp() {
        // A missing service and no active network both count as no connection.
        NetworkInfo info = mConnectivityManager == null ? null : mConnectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
