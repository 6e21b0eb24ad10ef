// Stand-in for the map/location SDK: only what this app's callers use.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
