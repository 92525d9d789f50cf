/*
 * Reads the active network on each connectivity broadcast, reduces it to one of three states and
 * stores that in the static ConfigManager.NetState; the receiver keeps no state of its own.
 */
package cn.selvetra.travel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps ConfigManager.NetState in step with the active network.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    public enum NETWORK_STATE {
        NONE, WIFI, MOBILE
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no active network, so the state becomes NONE
        // instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            ConfigManager.NetState = NETWORK_STATE.NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            ConfigManager.NetState = NETWORK_STATE.WIFI;
        } else {
            // Any connected network that is not Wi-Fi counts as MOBILE, whatever its actual type.
            ConfigManager.NetState = NETWORK_STATE.MOBILE;
        }
    }
}
