/*
 * Tests SDKManager's register through postNotification, which hands its result to a
 * ResultCallback. The register helper idles until the callback has added a result and then removes
 * it, so the list is empty again for the next call. appParams builds the four entries the app
 * passes. The cases are a fresh device, a device TestSupport marks as registered, a direct
 * register call right after getInstance, and parameters left out.
 */
package com.lorleza.wlan.sdk.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorleza.wifiair.TestSupport;
import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.api.Notifier;
import com.lorleza.wlan.sdk.api.ResultCallback;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.event.SdkEventDispatcher;
import com.lorleza.wlan.sdk.storage.FileStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** postNotification runs register on the SDK's thread and hands the result back. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Filled by the callback and drained by the register helper, one result per call.
     */
    private final List<ApiResult> results = new ArrayList<ApiResult>();
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(ApiResult result) {
            results.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private ApiResult register(JSONObject params) throws Exception {
        SDKManager.getInstance().postNotification(params, callback);
        // postNotification returns before the result exists; idling lets the SDK thread's work run
        // until the callback fires.
        TestSupport.idleUntil(() -> !results.isEmpty());
        return results.remove(0);
    }

    /** What the app hands to register. */
    private static JSONObject appParams() throws Exception {
        JSONObject params = new JSONObject();
        params.put(ConfigKeys.contextKey, RuntimeEnvironment.getApplication());
        params.put(ConfigKeys.appKeyName, "");
        params.put(ConfigKeys.listenerKey, SdkEventDispatcher.getInstance());
        params.put(ConfigKeys.notifierKey, new Notifier(null, null));
        return params;
    }

    @Test
    public void registerOnAFreshDeviceKeepsAUuidStopsAtTheBlankServerAddressAndIsRecorded() throws Exception {
        assertEquals(ApiResult.Failed, register(appParams()));
        // register stores the given context on SDKManager even though it answers Failed.
        assertEquals(RuntimeEnvironment.getApplication(), SDKManager.getContext());
        // the blank Settings name gives no id, so a generated uuid is kept; then the sign-in
        // server's login fails on its blank address
        assertNotNull(SDKManager.getUuid());
        // The generated uuid is persisted in FileStore under uuidKey.
        assertEquals(SDKManager.getUuid(), FileStore.getInstance().getString(ConfigKeys.uuidKey));
        // recordResult ran: its report stops at the blank encryption key, and a retry is scheduled
        assertEquals(1, TestSupport.get("com.lorleza.wlan.sdk.session.ReportCache", "retryCount"));
        assertEquals(1, FileStore.getInstance().getInt("genericNo", 1));
    }

    @Test
    public void registerOnARegisteredDeviceStartsTheWatchAndALoginThenNeedsItsParameters() throws Exception {
        // Marks the device as registered with an empty config, so register can succeed.
        TestSupport.registeredDevice("{}");
        assertEquals(ApiResult.Success, register(appParams()));
        DeviceState state = DeviceState.getInstance();
        assertTrue(state.receiverRegistered);
        // monitorTask is posted asynchronously, so idle until the main handler holds it.
        TestSupport.idleUntil(() -> SDKManager.getMainHandler().hasCallbacks(state.monitorTask));
        assertTrue(SDKManager.getMainHandler().hasCallbacks(state.monitorTask));
        // An empty JSON login gets past the register check but lacks the parameters login needs.
        assertEquals(ApiResult.ParametersMismatch, SDKManager.getInstance().login(new JSONObject()));
    }

    @Test
    public void registerCalledRightAfterTheFirstGetInstanceStartsTheWatch() throws Exception {
        TestSupport.registeredDevice("{}");
        SDKManager sdk = SDKManager.getInstance();
        assertNotNull(SDKManager.getMainHandler());
        // Called directly, not through postNotification, right after the first getInstance; the
        // watch must still be posted.
        assertEquals(ApiResult.Success, sdk.register(appParams()));
        assertTrue(SDKManager.getMainHandler().hasCallbacks(DeviceState.getInstance().monitorTask));
    }

    @Test
    public void registerWithoutItsParametersIsAMismatch() throws Exception {
        JSONObject params = new JSONObject();
        params.put(ConfigKeys.contextKey, RuntimeEnvironment.getApplication());
        // Only the context is given; the app key, listener and notifier are absent.
        assertEquals(ApiResult.ParametersMismatch, register(params));
    }
}
