/*
 * Serializable place record holding coordinates and a name as strings plus an optional CityInfo.
 * It is filled either from JSON or through the setters after the no-argument constructor, and User
 * builds one for each object in its visit_list.
 */
package cn.selvetra.travel.model;

import org.json.JSONObject;

import java.io.Serializable;

public class LocalInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Latitude and longitude are stored as text exactly as received or set; nothing here parses or
     * range-checks them.
     */
    private String mLatitude;
    private String mLongitude;
    private String mLocalName;
    private CityInfo mCityInfo;

    public LocalInfo() {
    }

    public LocalInfo(JSONObject jo) {
        if (jo == null) {
            return;
        }
        mLatitude = jo.optString("latitude");
        mLongitude = jo.optString("longitude");
        mLocalName = jo.optString("local_name");
        // Without a nested city object the CityInfo stays null.
        if (jo.optJSONObject("city") != null) {
            mCityInfo = new CityInfo(jo.optJSONObject("city"));
        }
    }

    public String getLatitude() { return mLatitude; }
    public void setLatitude(String latitude) { mLatitude = latitude; }
    public String getLongitude() { return mLongitude; }
    public void setLongitude(String longitude) { mLongitude = longitude; }
    public String getLocalName() { return mLocalName; }
    public void setLocalName(String localName) { mLocalName = localName; }
    public CityInfo getCityInfo() { return mCityInfo; }
    public void setCityInfo(CityInfo cityInfo) { mCityInfo = cityInfo; }
}
