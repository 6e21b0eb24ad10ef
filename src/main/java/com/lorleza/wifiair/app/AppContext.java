/*
 * Application subclass that, when the process starts, stores itself as a static singleton,
 * installs CrashHandler as the default uncaught-exception handler, and starts a location client
 * whose fixes go to LocationReceiver.
 */
package com.lorleza.wifiair.app;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.lorleza.wifiair.callback.LocationReceiver;

/**
 * Wifi Air application context.
 */
public class AppContext extends Application {

    private static AppContext instance;
    public RequestQueue requestQueue;
    public LocationClient locationClient;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so later code, such as LocationSaveTask, can reach the location
        // client through getInstance.
        instance = this;

        // 程序崩溃时触发线程 以下用来捕获程序崩溃异常
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.context = getApplicationContext();
        crashHandler.log = new StringBuffer();
        // CrashHandler reads context and log when a crash happens, so both are filled in before it
        // is registered.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        SDKInitializer.initialize(this);

        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new LocationReceiver());

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setOpenGps(false);
        option.setCoorType("bd09ll");
        // Requests a fix every 2000 ms; LocationSaveTask later lengthens this span.
        option.setScanSpan(2000);
        locationClient.setLocOption(option);

        locationClient.start();
    }

    /**
     * Ends the app's process.
     */
    public void exit() {
        // Kills the process at once, so no further lifecycle callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
