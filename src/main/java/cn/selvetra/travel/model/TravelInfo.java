/*
 * Serializable travel product parsed from JSON. It holds name, image, fee and description as
 * strings, join and favourite flags, a numeric start time, and lists of tags (GeneralInfo) and
 * SKUs (SkuInfo). The lists are created with the fields, so they are empty rather than null when
 * the object is null or an array is missing. After parsing, only the image and the favourite flag
 * can be changed.
 */
package cn.selvetra.travel.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TravelInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mTravelID;
    private String mTravelName;
    private String mTravelImg;
    private String mFee;
    private boolean mCanJoin;
    private String mTimeDesc;
    private ArrayList<GeneralInfo> mTagList = new ArrayList<GeneralInfo>();
    private long mStartTime;
    private String mDesc;
    private boolean mIsFav;
    private ArrayList<SkuInfo> mSkuList = new ArrayList<SkuInfo>();

    public TravelInfo(JSONObject jo) {
        if (jo == null) {
            return;
        }
        mTravelID = jo.optString("travel_id");
        mTravelName = jo.optString("travel_name");
        mTravelImg = jo.optString("travel_img");
        mFee = jo.optString("fee");
        mCanJoin = jo.optBoolean("can_join");
        mTimeDesc = jo.optString("time_desc");
        // Unlike the string time description, this is read with optLong and becomes 0 when missing
        // or non-numeric.
        mStartTime = jo.optLong("start_time");
        mDesc = jo.optString("desc");
        mIsFav = jo.optBoolean("is_fav");
        // Tag entries that are not objects are skipped, so tags [{...}, "x"] gives a single
        // GeneralInfo.
        JSONArray array = jo.optJSONArray("tags");
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                mTagList.add(new GeneralInfo(array.optJSONObject(i)));
            }
        }
        // The same variable is reused for the skus array, and the loop condition copes with it
        // being null.
        array = jo.optJSONArray("skus");
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                mSkuList.add(new SkuInfo(array.optJSONObject(i)));
            }
        }
    }

    public String getTravelID() { return mTravelID; }
    public String getTravelName() { return mTravelName; }
    public String getTravelImg() { return mTravelImg; }
    public void setTravelImg(String travelImg) { mTravelImg = travelImg; }
    public String getFee() { return mFee; }
    public boolean isCanJoin() { return mCanJoin; }
    public String getTimeDesc() { return mTimeDesc; }
    public List<GeneralInfo> getTagList() { return mTagList; }
    public long getStartTime() { return mStartTime; }
    public String getDesc() { return mDesc; }
    public boolean isFav() { return mIsFav; }
    public void setFav(boolean isFav) { mIsFav = isFav; }
    /**
     * Like getTagList, this returns the internal list itself, so a caller's changes show up here.
     */
    public List<SkuInfo> getSkuList() { return mSkuList; }
}
