/*
 * Read-only contact with an id, a name and a mobile, built from a JSON object; a null object
 * leaves all three fields null.
 */
package cn.selvetra.travel.model;

import org.json.JSONObject;

public class ContactInfo {
    private String mId;
    private String mName;
    private String mMobile;

    public ContactInfo(JSONObject jo) {
        if (jo != null) {
            mId = jo.optString("id");
            mName = jo.optString("name");
            mMobile = jo.optString("mobile");
        }
    }

    public String getId() { return mId; }
    public String getName() { return mName; }
    public String getMobile() { return mMobile; }
}
