// Stand-in for the Baidu location SDK: a plain location value; tests fill it with the setters.
package com.baidu.location;

public class BDLocation {

    /** Location types: 61 GPS result, 161 network result. */
    private int mLocType;
    private double mLatitude;
    private double mLongitude;
    private String mAddrStr;
    private String mCity;
    private String mProvince;
    private String mStreet;

    public int getLocType() { return mLocType; }
    public void setLocType(int locType) { mLocType = locType; }
    public double getLatitude() { return mLatitude; }
    public void setLatitude(double latitude) { mLatitude = latitude; }
    public double getLongitude() { return mLongitude; }
    public void setLongitude(double longitude) { mLongitude = longitude; }
    public String getAddrStr() { return mAddrStr; }
    public void setAddrStr(String addrStr) { mAddrStr = addrStr; }
    public String getCity() { return mCity; }
    public void setCity(String city) { mCity = city; }
    public String getProvince() { return mProvince; }
    public void setProvince(String province) { mProvince = province; }
    public String getStreet() { return mStreet; }
    public void setStreet(String street) { mStreet = street; }
}
