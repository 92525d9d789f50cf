/*
 * Receives the WeChat SDK's payment result, which the SDK delivers to this activity as an intent,
 * and sends the user on to the right screen. onCreate and onNewIntent both pass the current intent
 * to the shared application-wide API object, which calls back onResp. For a pay response, a
 * zero-error outcome opens the order-done screen and any other code opens the order detail screen.
 * Both paths read and remove the pending order code from the application's shared map before
 * finishing this activity.
 */
package cn.selvetra.travel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.core.Constants;
import cn.selvetra.travel.ui.OrderDetaiActivity;
import cn.selvetra.travel.ui.OrderDoneActivity;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_result);

        // Creates the shared API object only if no earlier screen has done so, for example after
        // the process was restarted.
        if (SelvetraApplication.mWXApi == null) {
            SelvetraApplication.mWXApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
        }

        SelvetraApplication.mWXApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the latest delivery when this instance is reused;
        // onCreate has already ensured mWXApi exists.
        setIntent(intent);
        SelvetraApplication.mWXApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types are ignored and leave this activity open.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            String errMsg = null;
            // errMsg stays null only for ERR_OK; every other code, including unlisted ones through
            // default, gets a non-null message, which selects the failure branch below.
            switch (resp.errCode){
                case BaseResp.ErrCode.ERR_OK:
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    errMsg = "\u53d6\u6d88\u4ed8\u6b3e";
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    errMsg = "\u542f\u52a8\u5931\u8d25";
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    errMsg = "\u9a8c\u8bc1\u9519\u8bef";
                    break;
                default:
                    errMsg = "\u672a\u77e5\u9519\u8bef";
            }

            // Failed payment goes back to the order detail, success to the done screen
            if(errMsg != null ){
                Intent intent = new Intent();
                String orderCode = null;
                // Removing the key consumes it, so a later result cannot reuse a stale order code;
                // if the key is absent, a null extra is sent.
                if (SelvetraApplication.mHashMap.containsKey("orderCode")) {
                    orderCode = (String) SelvetraApplication.mHashMap.get("orderCode");
                    SelvetraApplication.mHashMap.remove("orderCode");
                }
                intent.setClass(getApplicationContext(), OrderDetaiActivity.class);
                intent.putExtra("orderCode", orderCode);
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            } else {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), OrderDoneActivity.class);
                String orderCode = null;
                if (SelvetraApplication.mHashMap.containsKey("orderCode")) {
                    orderCode = (String) SelvetraApplication.mHashMap.get("orderCode");
                    SelvetraApplication.mHashMap.remove("orderCode");
                }
                intent.putExtra("orderCode", orderCode);
                startActivity(intent);
                finish();
            }
        }
    }
}
