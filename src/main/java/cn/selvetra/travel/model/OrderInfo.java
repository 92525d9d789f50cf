/*
 * Serializable order parsed from server JSON. It carries ids, amounts and status as strings, two
 * evaluation flags, an optional SkuInfo and a list of DiscountInfo entries. The no-argument
 * constructor and setters let an order be assembled locally. equals and hashCode key on the order
 * id alone, so a locally held order matches a freshly parsed copy of the same order.
 */
package cn.selvetra.travel.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mOrderID;
    private String mOrderNum;
    private String mOrderAmount;
    private String mOriginalAmount;
    private String mTravelName;
    private String mTravelImg;
    private String mStatusName;
    private String mOrderStatus;
    private String mOrderTime;
    private boolean mHasEvaluate;
    private boolean mCanEvaluate;
    private SkuInfo mSkuInfo;
    /**
     * Created with the field so it is never null, even when the JSON constructor returns early on
     * a null object or the JSON has no discounts array.
     */
    private ArrayList<DiscountInfo> mDiscountList = new ArrayList<DiscountInfo>();

    public OrderInfo() {
    }

    public OrderInfo(JSONObject jo) {
        if (jo == null) {
            return;
        }
        mOrderID = jo.optString("order_id");
        mOrderNum = jo.optString("order_num");
        mOrderAmount = jo.optString("order_amount");
        mOriginalAmount = jo.optString("original_amount");
        mTravelName = jo.optString("travel_name");
        mTravelImg = jo.optString("travel_img");
        mStatusName = jo.optString("status_name");
        mOrderStatus = jo.optString("order_status");
        mOrderTime = jo.optString("order_time");
        // optBoolean yields false for a missing or non-boolean value, so an order lacking these
        // keys is treated as neither evaluated nor open to evaluation.
        mHasEvaluate = jo.optBoolean("has_evaluate");
        mCanEvaluate = jo.optBoolean("can_evaluate");
        // sku is optional; without a nested object getSkuInfo returns null.
        if (jo.optJSONObject("sku") != null) {
            mSkuInfo = new SkuInfo(jo.optJSONObject("sku"));
        }
        JSONArray array = jo.optJSONArray("discounts");
        // The null check in the loop condition skips the loop when discounts is missing. Entries
        // that are not objects are skipped, so an array like [{...}, 5, {...}] yields two
        // discounts.
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                mDiscountList.add(new DiscountInfo(array.optJSONObject(i)));
            }
        }
    }

    public String getOrderID() { return mOrderID; }
    public void setOrderID(String orderID) { mOrderID = orderID; }
    public String getOrderNum() { return mOrderNum; }
    public String getOrderAmount() { return mOrderAmount; }
    public void setOrderAmount(String orderAmount) { mOrderAmount = orderAmount; }
    public String getOriginalAmount() { return mOriginalAmount; }
    public String getTravelName() { return mTravelName; }
    public void setTravelName(String travelName) { mTravelName = travelName; }
    public String getTravelImg() { return mTravelImg; }
    public String getStatusName() { return mStatusName; }
    public String getOrderStatus() { return mOrderStatus; }
    public String getOrderTime() { return mOrderTime; }
    public boolean isHasEvaluate() { return mHasEvaluate; }
    public boolean isCanEvaluate() { return mCanEvaluate; }
    public SkuInfo getSkuInfo() { return mSkuInfo; }
    /**
     * Returns the internal list rather than a copy, so a caller's additions or removals change
     * this order.
     */
    public List<DiscountInfo> getDiscountList() { return mDiscountList; }

    /** Same order = same order id (a list row is matched with the server's fresh copy). */
    @Override
    public boolean equals(Object o) {
        return o instanceof OrderInfo && mOrderID != null && mOrderID.equals(((OrderInfo) o).mOrderID);
    }

    @Override
    public int hashCode() {
        // Uses only the id, matching equals; a null id hashes to 0.
        return mOrderID == null ? 0 : mOrderID.hashCode();
    }
}
