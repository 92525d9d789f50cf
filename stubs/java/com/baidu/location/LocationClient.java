// Stand-in for the Baidu location SDK (the device's position source): keeps its listeners and reports
// nothing until a test hands a location to the listeners with getListeners().
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();

    public LocationClient(Context context) {
    }

    /** A listener registered twice is kept once. */
    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public List<BDLocationListener> getListeners() { return mListeners; }

    public void setLocOption(LocationClientOption option) { }

    public void start() { }

    public void stop() { }
}
