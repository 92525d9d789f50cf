/*
 * One page of search results parsed from JSON, holding separate lists of users, lives and travels
 * plus per-kind totals and a page count. The three lists are filled by the same loop shape.
 * Because they are created with the fields, they are empty rather than null when the object is
 * null or an array is missing.
 */
package cn.selvetra.travel.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SearchResultInfo {
    private ArrayList<User> mUserList = new ArrayList<User>();
    private ArrayList<LivingInfo> mLiveList = new ArrayList<LivingInfo>();
    private ArrayList<TravelInfo> mTravelList = new ArrayList<TravelInfo>();
    private int mUserCount;
    private int mLiveCount;
    private int mTravelCount;
    private int mTotalPage;

    public SearchResultInfo(JSONObject jo) {
        if (jo == null) {
            return;
        }
        // The counts and total page come from their own keys, not from the list sizes, and optInt
        // gives 0 for a missing key, so they can differ from what the lists hold.
        mUserCount = jo.optInt("user_count");
        mLiveCount = jo.optInt("live_count");
        mTravelCount = jo.optInt("travel_count");
        mTotalPage = jo.optInt("total_page");
        JSONArray array = jo.optJSONArray("users");
        // Entries that are not JSON objects are skipped, so a list can be shorter than its array.
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                mUserList.add(new User(array.optJSONObject(i)));
            }
        }
        array = jo.optJSONArray("lives");
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                mLiveList.add(new LivingInfo(array.optJSONObject(i)));
            }
        }
        array = jo.optJSONArray("travels");
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                mTravelList.add(new TravelInfo(array.optJSONObject(i)));
            }
        }
    }

    /**
     * The getters return the internal lists themselves, not copies.
     */
    public List<User> getUserList() { return mUserList; }
    public List<LivingInfo> getLiveList() { return mLiveList; }
    public List<TravelInfo> getTravelList() { return mTravelList; }
    public int getUserCount() { return mUserCount; }
    public int getLiveCount() { return mLiveCount; }
    public int getTravelCount() { return mTravelCount; }
    public int getTotalPage() { return mTotalPage; }
}
