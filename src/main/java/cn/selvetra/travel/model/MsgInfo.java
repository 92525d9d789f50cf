/*
 * A message entry from JSON with text, a time, an optional image and two type/value link pairs,
 * one for the item and one for the image. All values are strings, and a null object leaves them
 * null.
 */
package cn.selvetra.travel.model;

import org.json.JSONObject;

public class MsgInfo {
    private String mContent;
    private String mTime;
    private String mImageUrl;
    private String mItemLinkType;
    private String mItemLinkValue;
    private String mImageLinkType;
    private String mImageLinkValue;

    public MsgInfo(JSONObject jo) {
        if (jo == null) {
            return;
        }
        mContent = jo.optString("content");
        mTime = jo.optString("time");
        mImageUrl = jo.optString("image_url");
        // Each type/value pair is stored as received; nothing here checks that a type and its
        // value belong together.
        mItemLinkType = jo.optString("item_link_type");
        mItemLinkValue = jo.optString("item_link_value");
        mImageLinkType = jo.optString("image_link_type");
        mImageLinkValue = jo.optString("image_link_value");
    }

    public String getContent() { return mContent; }
    public String getTime() { return mTime; }
    public String getImageUrl() { return mImageUrl; }
    public String getItemLinkType() { return mItemLinkType; }
    public String getItemLinkeValue() { return mItemLinkValue; }
    public String getImageLinkType() { return mImageLinkType; }
    public String getImageLinkValue() { return mImageLinkValue; }
}
