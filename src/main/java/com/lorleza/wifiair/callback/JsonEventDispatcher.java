/*
 * Singleton list of JsonCallback listeners that forwards each JSON result to every listener in
 * list order. There is no add method; callers put listeners into the public list directly.
 */
package com.lorleza.wifiair.callback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * An event dispatcher singleton that is able to pass json result to listeners.
 */
public class JsonEventDispatcher {

    private volatile static JsonEventDispatcher instance;
    public List<JsonCallback> listeners = new ArrayList<JsonCallback>();

    private JsonEventDispatcher() {
    }

    public static JsonEventDispatcher getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (instance == null) {
            synchronized (JsonEventDispatcher.class) {
                if (instance == null) {
                    instance = new JsonEventDispatcher();
                }
            }
        }
        return instance;
    }

    public final void removeListener(JsonCallback listener) {
        for (int i = 0; i < listeners.size(); i++) {
            JsonCallback existed = listeners.get(i);
            // Matches by class name, not identity, so a listener of the same class is removed, and
            // only the first match.
            if (existed.getClass().getName().equals(listener.getClass().getName())) {
                listeners.remove(existed);
                break;
            }
        }
    }

    public final void dispatchJson(JSONObject jsonResult) {
        int size = listeners.size();

        for (int i = 0; i < size; i++) {
            listeners.get(i).onJson(jsonResult);
        }
    }
}
