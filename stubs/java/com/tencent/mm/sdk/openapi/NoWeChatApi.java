// Stand-in for the WeChat SDK: WeChat is not installed, so nothing can be sent (sendReq is false).
// handleIntent reads the reply the WeChat app would send to the app's WXPayEntryActivity, from the extras
//   "_wxapi_command_type"     int, the command answered (e.g. ConstantsAPI.COMMAND_PAY_BY_WX = 5)
//   "_wxapi_baseresp_errcode" int, BaseResp.errCode (BaseResp.ErrCode.ERR_OK = 0, ...; default 0)
// and passes it to onResp; it returns false when the intent has no "_wxapi_command_type".
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

class NoWeChatApi implements IWXAPI {

    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return false;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        return false;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) return false;
        final int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
        BaseResp resp = new BaseResp() {
            @Override
            public int getType() {
                return type;
            }
        };
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        handler.onResp(resp);
        return true;
    }
}
