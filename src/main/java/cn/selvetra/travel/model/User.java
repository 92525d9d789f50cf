/*
 * Serializable user profile, either parsed from server JSON or built empty and filled through
 * setters. The JSON constructor reads identity, session code, profile text, score, counters and a
 * visit list of LocalInfo places. The password, birthday, location, background image and captain
 * flag are never read from JSON and change only through their setters. LivingInfo and
 * SearchResultInfo build instances from nested objects.
 */
package cn.selvetra.travel.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mId;
    private String mSessionCode;
    private String mAccount;
    private String mPassword;
    private String mNickname;
    private String mAvatar;
    private String mMobile;
    private String mMail;
    private String mDesc;
    private String mSex;
    private String mAge;
    private long mBirthDay;
    private float mScore;
    private String mType;
    private String mMark;
    private String mJob;
    private String mLocation;
    private String mBgImgUrl;
    private boolean mIsCaptain;
    private int mLiveCount;
    private int mCouponCount;
    private ArrayList<LocalInfo> mVisitList = new ArrayList<LocalInfo>();

    public User() {
    }

    public User(JSONObject jo) {
        if (jo == null) {
            return;
        }
        mId = jo.optString("id");
        mSessionCode = jo.optString("session_code");
        mAccount = jo.optString("account");
        mNickname = jo.optString("nickname");
        mAvatar = jo.optString("avatar");
        mMobile = jo.optString("mobile");
        mMail = jo.optString("mail");
        mDesc = jo.optString("desc");
        mSex = jo.optString("sex");
        mAge = jo.optString("age");
        // optDouble with default 0 covers a missing or non-numeric score. The double is then
        // narrowed to float, so a value such as 4.35 is stored as the nearest float rather than
        // exactly.
        mScore = (float) jo.optDouble("score", 0);
        mType = jo.optString("type");
        mMark = jo.optString("mark");
        mJob = jo.optString("job");
        // optInt gives 0 for a missing key, so a user parsed without these counts reports zero
        // lives and zero coupons.
        mLiveCount = jo.optInt("live_count");
        mCouponCount = jo.optInt("coupon_count");
        JSONArray array = jo.optJSONArray("visit_list");
        // Non-object entries of visit_list are skipped. The list stays empty when the key is
        // missing or jo is null, because it is created with the field.
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                mVisitList.add(new LocalInfo(array.optJSONObject(i)));
            }
        }
    }

    public String getId() { return mId; }
    public String getSessionCode() { return mSessionCode; }
    public String getAccount() { return mAccount; }
    public void setAccount(String account) { mAccount = account; }
    public void setPassword(String password) { mPassword = password; }
    public String getNickname() { return mNickname; }
    public void setNickname(String nickname) { mNickname = nickname; }
    public String getAvatar() { return mAvatar; }
    public void setAvatar(String avatar) { mAvatar = avatar; }
    public String getMobile() { return mMobile; }
    public void setMobile(String mobile) { mMobile = mobile; }
    public String getMail() { return mMail; }
    public void setMail(String mail) { mMail = mail; }
    public String getDesc() { return mDesc; }
    public void setDesc(String desc) { mDesc = desc; }
    public String getSex() { return mSex; }
    public void setSex(String sex) { mSex = sex; }
    public String getAge() { return mAge; }
    public void setBirthDay(long birthDay) { mBirthDay = birthDay; }
    public float getScore() { return mScore; }
    public String getType() { return mType; }
    /** Never null: UIUtil trims it without a check. */
    public String getMark() { return mMark == null ? "" : mMark; }
    public String getJob() { return mJob; }
    public void setLocation(String location) { mLocation = location; }
    public void setBgImgUrl(String bgImgUrl) { mBgImgUrl = bgImgUrl; }
    public void setCaptain(boolean isCaptain) { mIsCaptain = isCaptain; }
    public int getLiveCount() { return mLiveCount; }
    public void setLiveCount(int liveCount) { mLiveCount = liveCount; }
    public int getCouponCount() { return mCouponCount; }
    public void setCouponCount(int couponCount) { mCouponCount = couponCount; }
    /**
     * Returns the internal list, so a caller's changes affect this user.
     */
    public List<LocalInfo> getVisitList() { return mVisitList; }
}
