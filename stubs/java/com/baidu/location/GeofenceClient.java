// Stand-in for the Baidu location SDK's geofence client: no geofences are ever set.
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {

    public GeofenceClient(Context context) {
    }
}
