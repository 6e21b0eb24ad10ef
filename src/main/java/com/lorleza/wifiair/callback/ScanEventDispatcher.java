/*
 * Singleton list of ScanListener objects that forwards each probed access point to every listener.
 * addListener first removes any listener of the same class, so registering through it keeps at
 * most one listener per class.
 */
package com.lorleza.wifiair.callback;

import com.lorleza.wifiair.connect.WifiScanResult;
import com.lorleza.wlan.sdk.api.ApiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * An event dispatcher singleton that is able to pass scan results to listeners.
 */
public class ScanEventDispatcher {

    private volatile static ScanEventDispatcher instance;
    public List<ScanListener> listeners = new ArrayList<ScanListener>();

    private ScanEventDispatcher() {
    }

    public static ScanEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (ScanEventDispatcher.class) {
                if (instance == null) {
                    instance = new ScanEventDispatcher();
                }
            }
        }
        return instance;
    }

    public final void addListener(ScanListener listener) {
        // drop any listener of the same class before adding
        removeListener(listener);
        listeners.add(listener);
    }

    public final void dispatchScanResult(ApiResult result, WifiScanResult scanResult) {
        // The size is read once, so a listener added during this dispatch is not called in the
        // same pass.
        int size = listeners.size();

        for (int i = 0; i < size; i++) {
            listeners.get(i).onScanResult(result, scanResult);
        }
    }

    public final void removeListener(ScanListener listener) {
        for (int i = 0; i < listeners.size(); i++) {
            ScanListener existed = listeners.get(i);
            // Compares class names, so the argument only needs to be of the same class as a
            // registered listener, not the same object.
            if (existed.getClass().getName().equals(listener.getClass().getName())) {
                listeners.remove(existed);
                break;
            }
        }
    }
}
