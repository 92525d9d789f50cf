/*
 * Handles broadcasts from the push service, keyed by the integer "action" extra. A client-id
 * action stores the id in ConfigManager.mGetuiClientID and binds it to the server. A payload
 * action parses the bytes as JSON banner info and opens the matching screen on top of
 * MainActivity.
 */
package cn.selvetra.travel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.BannerInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.ui.MainActivity;
import cn.selvetra.travel.util.SelvetraPublicFunction;
import cn.yohoutils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SelvetraPushMessagReceiver extends BroadcastReceiver {
    public static final String TAG = "PushMsgTag";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras leave action at 0, which falls to the default case and does nothing; the
        // cases below therefore only run with a non-null bundle.
        int action = 0;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            action = bundle.getInt("action");
        }
        switch (action) {
            // client id assigned by the push service
            case 10002:
                String clientID = bundle.getString("clientid");
                // Stored so a later login through ConfigManager.setUser can bind the same id.
                ConfigManager.mGetuiClientID = clientID;
                MainManager.instance().bindGetuiClientID(clientID, new ContentListener<ResultInfo<String>>() {
                    @Override
                    public void onSuccess(ResultInfo<String> result) {
                    }

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                    }
                });
                Logger.d(TAG, "GET_CLIENTID: " + clientID);
                return;
            default:
                return;
            // push message payload
            case 10001:
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // Decoded with the platform default charset.
                    String data = new String(payload);
                    try {
                        BannerInfo info = new BannerInfo(new JSONObject(data));
                        // When this returns null, no activity is started.
                        Intent pushIntent = SelvetraPublicFunction.getIntentByPushInfo(context, info.getBannerType(), info.getBannerValue());
                        if (pushIntent != null) {
                            Intent main = new Intent(context, MainActivity.class);
                            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Starting both builds a back stack with MainActivity beneath the
                            // target; FLAG_ACTIVITY_NEW_TASK is needed because a receiver's
                            // context is not an activity.
                            context.startActivities(new Intent[]{main, pushIntent});
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only printed; the raw data is still logged below.
                        e.printStackTrace();
                    }
                    Logger.d(TAG, "Push data:" + data);
                    return;
                }
                return;
        }
    }
}
