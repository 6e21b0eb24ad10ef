// Stand-in for the map/location SDK: only what this app's callers use.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context context) {
        // Only stores the application context and does none of the SDK's own setup or key check.
        SDKInitializer.context = context.getApplicationContext();
    }
}
