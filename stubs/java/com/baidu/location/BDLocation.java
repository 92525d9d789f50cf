// Stand-in for the Baidu location SDK: a plain location value; tests fill it with the setters
// (no position or province: those read as 0 and null).
package com.baidu.location;

public class BDLocation {

    /** Location types: 61 GPS result, 161 network result. */
    private int mLocType;
    private String mAddrStr;
    private String mCity;
    private String mStreet;

    public int getLocType() { return mLocType; }
    public void setLocType(int locType) { mLocType = locType; }
    public double getLatitude() { return 0; }
    public double getLongitude() { return 0; }
    public String getAddrStr() { return mAddrStr; }
    public void setAddrStr(String addrStr) { mAddrStr = addrStr; }
    public String getCity() { return mCity; }
    public void setCity(String city) { mCity = city; }
    public String getProvince() { return null; }
    public String getStreet() { return mStreet; }
    public void setStreet(String street) { mStreet = street; }
}
