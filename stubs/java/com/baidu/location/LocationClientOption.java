// Stand-in for the Baidu location SDK: keeps the options it is given.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    public boolean mOpenGps;
    public LocationMode mLocationMode;
    public int mScanSpan;
    public boolean mIsNeedAddress;

    public void setOpenGps(boolean openGps) { mOpenGps = openGps; }
    public void setLocationMode(LocationMode mode) { mLocationMode = mode; }
    public void setScanSpan(int scanSpan) { mScanSpan = scanSpan; }
    public void setIsNeedAddress(boolean isNeedAddress) { mIsNeedAddress = isNeedAddress; }
}
