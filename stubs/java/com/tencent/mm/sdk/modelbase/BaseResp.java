// Stand-in for the WeChat SDK: a reply from WeChat (see IWXAPI.handleIntent for how one is made).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    /** The command type of the request this answers, e.g. ConstantsAPI.COMMAND_PAY_BY_WX. */
    public abstract int getType();
}
