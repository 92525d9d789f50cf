/*
 * Payment parameters read from a server JSON object: partner and prepay ids, a nonce, a timestamp,
 * a package name and a signature. All are stored as strings without checks and cannot be changed
 * after construction.
 */
package cn.selvetra.travel.model;

import org.json.JSONObject;

public class PayDataInfo {
    private String mPartnerId;
    private String mPrepayId;
    private String mNonceStr;
    private String mTimeStamp;
    private String mPackageName;
    private String mSign;

    public PayDataInfo(JSONObject jo) {
        // A null object leaves every field null rather than empty.
        if (jo == null) {
            return;
        }
        mPartnerId = jo.optString("partner_id");
        mPrepayId = jo.optString("prepay_id");
        mNonceStr = jo.optString("nonce_str");
        mTimeStamp = jo.optString("time_stamp");
        mPackageName = jo.optString("package_name");
        mSign = jo.optString("sign");
    }

    public String getPartnerId() { return mPartnerId; }
    public String getPrepayId() { return mPrepayId; }
    public String getNonceStr() { return mNonceStr; }
    public String getTimeStamp() { return mTimeStamp; }
    public String getPackageName() { return mPackageName; }
    public String getSign() { return mSign; }
}
