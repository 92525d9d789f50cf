/*
 * Serializable summary of a live feed item parsed from JSON: ids, title, image, counters kept as
 * strings, an update time and an optional captain parsed as a User. SearchResultInfo builds one
 * for each object in its lives array.
 */
package cn.selvetra.travel.model;

import org.json.JSONObject;

import java.io.Serializable;

public class LivingInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mTravelID;
    private String mSku;
    private String mTravelName;
    private String mLiveImg;
    private String mLikeCount;
    private String mCommentCount;
    private String mHitsCount;
    private long mLastUpdateTime;
    private User mCaptain;

    public LivingInfo(JSONObject jo) {
        if (jo == null) {
            return;
        }
        mTravelID = jo.optString("travel_id");
        mSku = jo.optString("sku");
        mTravelName = jo.optString("travel_name");
        mLiveImg = jo.optString("live_img");
        mLikeCount = jo.optString("like_count");
        mCommentCount = jo.optString("comment_count");
        mHitsCount = jo.optString("hits_count");
        // Read with optLong, so a missing or non-numeric value becomes 0.
        mLastUpdateTime = jo.optLong("last_update_time");
        // The captain is built only when a nested object is present; otherwise getCaptain returns
        // null and callers have to check for it.
        if (jo.optJSONObject("captain") != null) {
            mCaptain = new User(jo.optJSONObject("captain"));
        }
    }

    public String getTravelID() { return mTravelID; }
    public String getSku() { return mSku; }
    public String getTravelName() { return mTravelName; }
    public String getLiveImg() { return mLiveImg; }
    public void setLiveImg(String liveImg) { mLiveImg = liveImg; }
    public String getLikeCount() { return mLikeCount; }
    public String getCommnetCount() { return mCommentCount; }
    public String getHitsCount() { return mHitsCount; }
    public long getLastUpdateTime() { return mLastUpdateTime; }
    public User getCaptain() { return mCaptain; }
}
