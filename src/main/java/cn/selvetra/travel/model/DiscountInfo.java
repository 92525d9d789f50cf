/*
 * Serializable name/discount pair for one entry of an order's discounts array; the discount stays
 * the server's string, and a null object leaves both fields null.
 */
package cn.selvetra.travel.model;

import org.json.JSONObject;

import java.io.Serializable;

public class DiscountInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mName;
    private String mDiscount;

    public DiscountInfo(JSONObject jo) {
        if (jo != null) {
            mName = jo.optString("name");
            mDiscount = jo.optString("discount");
        }
    }

    public String getName() { return mName; }
    public String getDiscount() { return mDiscount; }
}
