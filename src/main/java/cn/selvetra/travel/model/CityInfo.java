/*
 * Serializable city record whose name can come from JSON, while the province is only ever set by
 * callers.
 */
package cn.selvetra.travel.model;

import org.json.JSONObject;

import java.io.Serializable;

public class CityInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mCityName;
    private String mProvince;

    public CityInfo() {
    }

    /**
     * Reads just city_name, and a null object leaves the name null; the province stays null until
     * setProvince is called.
     */
    public CityInfo(JSONObject jo) {
        if (jo == null) {
            return;
        }
        mCityName = jo.optString("city_name");
    }

    public String getCityName() { return mCityName; }
    public void setCityName(String cityName) { mCityName = cityName; }
    public void setProvince(String province) { mProvince = province; }
}
