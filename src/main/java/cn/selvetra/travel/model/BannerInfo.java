/*
 * Holds one banner entry read from a server JSON object: an image, its caption and a type/value
 * pair, all kept as strings.
 */
package cn.selvetra.travel.model;

import org.json.JSONObject;

public class BannerInfo {
    private String mBannerImg;
    private String mBannerExplain;
    private String mBannerType;
    private String mBannerValue;

    /**
     * A null object leaves every field null, while a present object with a missing key gives
     * optString's empty string instead.
     */
    public BannerInfo(JSONObject jo) {
        if (jo == null) {
            return;
        }
        mBannerImg = jo.optString("banner_img");
        mBannerExplain = jo.optString("banner_explain");
        mBannerType = jo.optString("banner_type");
        mBannerValue = jo.optString("banner_value");
    }

    public String getBannerImg() { return mBannerImg; }
    public void setBannerImg(String bannerImg) { mBannerImg = bannerImg; }
    public String getBannerExplain() { return mBannerExplain; }
    public String getBannerType() { return mBannerType; }
    public String getBannerValue() { return mBannerValue; }
}
