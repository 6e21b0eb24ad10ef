/*
 * Keeps a public list of LocationCallback listeners on a lazily created singleton and passes each
 * location fix to them in list order. Callers add to the list directly. Removal matches by class
 * name.
 */
package com.lorleza.wifiair.callback;

import java.util.ArrayList;
import java.util.List;

/**
 * An event dispatcher singleton that is able to pass location fixes to listeners.
 */
public class LocationEventDispatcher {

    /**
     * volatile lets the double-checked init in getInstance() publish a fully built instance.
     */
    private volatile static LocationEventDispatcher instance;
    /**
     * Public and unsynchronised. Callers add to it directly.
     */
    public List<LocationCallback> listeners = new ArrayList<LocationCallback>();

    private LocationEventDispatcher() {
    }

    public static LocationEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (LocationEventDispatcher.class) {
                if (instance == null) {
                    instance = new LocationEventDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Matches by class name, not identity, and removes at most one listener.
     */
    public final void removeListener(LocationCallback listener) {
        // If two listeners share a class, only the first one in the list is removed, even when the
        // argument is the second.
        for (int i = 0; i < listeners.size(); i++) {
            LocationCallback existed = listeners.get(i);
            if (existed.getClass().getName().equals(listener.getClass().getName())) {
                listeners.remove(existed);
                break;
            }
        }
    }

    public final void dispatchLocation(float lng, float lat, float radius) {
        // The size is read once before the loop, so a listener added during dispatch is not called
        // this round.
        int size = listeners.size();

        for (int i = 0; i < size; i++) {
            listeners.get(i).onLocation(lng, lat, radius);
        }
    }
}
