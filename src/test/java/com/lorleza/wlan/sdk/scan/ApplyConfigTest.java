/*
 * Checks SDKManager.applyConfig, which reads the cache, auto-reconnect and config entries of a
 * JSONObject and writes them into SdkConfig statics and the DeviceState singleton. One test sends
 * every value with the right type; the other shows that a wrongly typed value makes it answer
 * Failed while keeping what it applied earlier in the same call.
 */
package com.lorleza.wlan.sdk.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorleza.wifiair.TestSupport;
import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.api.ConfigData;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.config.SdkConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** applyConfig hands its values to SdkConfig and DeviceState. */
@RunWith(RobolectricTestRunner.class)
public class ApplyConfigTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void applyConfigReachesSdkConfigAndDeviceState() throws Exception {
        ConfigData config = new ConfigData();
        // configKey takes a ConfigData object; its notificationsEnabled of false reaches
        // DeviceState.
        config.notificationsEnabled = false;
        JSONObject json = new JSONObject();
        json.put(ConfigKeys.useCacheKey, true);
        json.put(ConfigKeys.autoReconnectKey, true);
        json.put(ConfigKeys.configKey, config);

        assertEquals(ApiResult.Success, SDKManager.applyConfig(json));
        assertTrue(SdkConfig.useCache);
        assertTrue(SdkConfig.autoReconnect);
        assertTrue(DeviceState.getInstance().active);
        assertFalse(DeviceState.getInstance().notificationsEnabled);
    }

    @Test
    public void valuesOfTheWrongTypeAnswerFailed() throws Exception {
        // A String where a boolean is expected gives Failed, and useCache stays false.
        assertEquals(ApiResult.Failed, SDKManager.applyConfig(new JSONObject().put(ConfigKeys.useCacheKey, "yes")));
        assertFalse(SdkConfig.useCache);

        // The values before the bad one are already applied.
        JSONObject json = new JSONObject().put(ConfigKeys.autoReconnectKey, true)
                .put(ConfigKeys.configKey, "{\"active\":true}");
        assertEquals(ApiResult.Failed, SDKManager.applyConfig(json));
        assertTrue(SdkConfig.autoReconnect);
        assertFalse(DeviceState.getInstance().active);
    }
}
