/*
 * Serializable SKU with an id, a description and start and end times, all kept as the server's
 * strings; OrderInfo and TravelInfo build it from nested JSON.
 */
package cn.selvetra.travel.model;

import org.json.JSONObject;

import java.io.Serializable;

public class SkuInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mSkuID;
    private String mDesc;
    private String mStartTime;
    private String mEndTime;

    /**
     * A null object leaves all four fields null.
     */
    public SkuInfo(JSONObject jo) {
        if (jo == null) {
            return;
        }
        mSkuID = jo.optString("sku_id");
        mDesc = jo.optString("desc");
        mStartTime = jo.optString("start_time");
        mEndTime = jo.optString("end_time");
    }

    public String getSkuID() { return mSkuID; }
    public String getDesc() { return mDesc; }
    public String getStartTime() { return mStartTime; }
    public String getEndTime() { return mEndTime; }
}
