// Stand-in for the Baidu map SDK: a marker kept in memory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private String mTitle;

    Marker(LatLng position, BitmapDescriptor icon) {
        mPosition = position;
        mIcon = icon;
    }

    public LatLng getPosition() { return mPosition; }

    public String getTitle() { return mTitle; }

    public void setTitle(String title) { mTitle = title; }
}
