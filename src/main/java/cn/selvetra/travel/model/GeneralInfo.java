/*
 * Serializable id/content pair, built either directly from two strings or from a JSON object;
 * TravelInfo builds one for each object in its tags array.
 */
package cn.selvetra.travel.model;

import org.json.JSONObject;

import java.io.Serializable;

public class GeneralInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mId;
    private String mContent;

    public GeneralInfo(String id, String content) {
        mId = id;
        mContent = content;
    }

    public GeneralInfo(JSONObject jo) {
        if (jo != null) {
            mId = jo.optString("id");
            mContent = jo.optString("content");
        }
    }

    public String getId() { return mId; }
    public String getContent() { return mContent; }
}
