// Stand-in for the Baidu map SDK: a marker kept in memory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    private final LatLng mPosition;
    private String mTitle;

    Marker(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() { return mPosition; }

    public String getTitle() { return mTitle; }

    public void setTitle(String title) { mTitle = title; }
}
