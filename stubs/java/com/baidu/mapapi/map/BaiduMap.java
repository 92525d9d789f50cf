// Stand-in for the Baidu map SDK: keeps overlays, the last status update, listeners and the shown
// info window in memory (getters are for tests); nothing is drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private MapStatusUpdate mLastStatus;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;
    private InfoWindow mInfoWindow;

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        mOverlays.add(overlay);
        return overlay;
    }

    public List<Overlay> getOverlays() { return mOverlays; }

    public void animateMapStatus(MapStatusUpdate update) { mLastStatus = update; }

    public MapStatusUpdate getLastMapStatus() { return mLastStatus; }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { mMarkerClickListener = l; }

    public OnMarkerClickListener getOnMarkerClickListener() { return mMarkerClickListener; }

    public void setOnMapClickListener(OnMapClickListener l) { mMapClickListener = l; }

    public OnMapClickListener getOnMapClickListener() { return mMapClickListener; }

    public void showInfoWindow(InfoWindow window) { mInfoWindow = window; }

    public void hideInfoWindow() { mInfoWindow = null; }

    public InfoWindow getInfoWindow() { return mInfoWindow; }

    /**
     * setMyLocationEnabled does nothing in this stub, unlike the Baidu map SDK, where it turns the
     * my-location layer on or off.
     */
    public void setMyLocationEnabled(boolean enabled) { }
}
