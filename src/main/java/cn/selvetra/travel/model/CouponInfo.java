/*
 * Coupon parsed from server JSON, with the amount and deadline kept as raw strings plus an expiry
 * flag. Identity rests on the id alone, so copies of one coupon parsed separately compare equal.
 */
package cn.selvetra.travel.model;

import org.json.JSONObject;

public class CouponInfo {
    private String mId;
    private String mAmount;
    private String mName;
    private String mDesc;
    private String mDeadline;
    private boolean mIsExpired;

    public CouponInfo(JSONObject jo) {
        if (jo == null) {
            return;
        }
        mId = jo.optString("id");
        mAmount = jo.optString("amount");
        mName = jo.optString("name");
        mDesc = jo.optString("desc");
        mDeadline = jo.optString("deadline");
        // optBoolean gives false when the key is missing or not a boolean, so such a coupon counts
        // as not expired.
        mIsExpired = jo.optBoolean("is_expired");
    }

    public String getId() { return mId; }
    public String getAmount() { return mAmount; }
    public String getName() { return mName; }
    public String getDesc() { return mDesc; }
    public String getDeadline() { return mDeadline; }
    public boolean isExpired() { return mIsExpired; }

    /** Same coupon = same id (the selected coupon and the list rows are separate objects). */
    @Override
    public boolean equals(Object o) {
        // Ids are compared as strings: two coupons both parsed with id "12" are equal even if
        // their names or amounts differ.
        return o instanceof CouponInfo && mId != null && mId.equals(((CouponInfo) o).mId);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to agree with equals; a null id hashes to 0.
        return mId == null ? 0 : mId.hashCode();
    }
}
