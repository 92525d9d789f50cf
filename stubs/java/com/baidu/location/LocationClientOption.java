// Stand-in for the Baidu location SDK: options for a LocationClient, which reports nothing by itself.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode { Battery_Saving }

    public void setOpenGps(boolean openGps) { }
    public void setLocationMode(LocationMode mode) { }
    public void setScanSpan(int scanSpan) { }
    public void setIsNeedAddress(boolean isNeedAddress) { }
}
