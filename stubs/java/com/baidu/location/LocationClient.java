// Stand-in for the Baidu location SDK (the device's position source): keeps options and listeners and
// reports nothing until a test hands a location to the listeners with getListeners().
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption;
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    /** A listener registered twice is kept once. */
    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public List<BDLocationListener> getListeners() { return mListeners; }

    public void setLocOption(LocationClientOption option) { mOption = option; }

    public LocationClientOption getLocOption() { return mOption; }

    public void start() { mStarted = true; }

    public void stop() { mStarted = false; }

    public boolean isStarted() { return mStarted; }
}
