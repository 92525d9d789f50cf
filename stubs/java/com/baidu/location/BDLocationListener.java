// Stand-in for the Baidu location SDK: receives the locations a LocationClient hands over.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
