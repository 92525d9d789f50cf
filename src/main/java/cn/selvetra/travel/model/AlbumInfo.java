/*
 * Model for one album built from a JSON object: id, name, total and a list of photo strings.
 * Missing fields become empty strings or 0.
 */
package cn.selvetra.travel.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AlbumInfo {
    private String mId;
    private String mAlbumName;
    private ArrayList<String> mPhotos = new ArrayList<String>();
    private int mTotal;

    public AlbumInfo(JSONObject jo) {
        // A null object keeps the defaults: null id and name, total 0 and an empty photo list.
        // items can pass null here.
        if (jo == null) {
            return;
        }
        mId = jo.optString("id");
        mAlbumName = jo.optString("album_name");
        mTotal = jo.optInt("total");
        JSONArray array = jo.optJSONArray("photos");
        for (int i = 0; array != null && i < array.length(); i++) {
            mPhotos.add(array.optString(i));
        }
    }

    public String getId() { return mId; }
    public String getAlbumName() { return mAlbumName; }
    /**
     * Returns the internal list itself, so changes made by a caller affect this album.
     */
    public List<String> getPhotos() { return mPhotos; }
    public int getTotal() { return mTotal; }
}
