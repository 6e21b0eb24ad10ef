package com.lorleza.wlan.sdk.scan;

import static org.junit.Assert.assertEquals;

import com.lorleza.wifiair.TestSupport;
import com.lorleza.wifiair.utils.CommonUtils;
import com.lorleza.wlan.sdk.api.ApiResult;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 16 and 17: login and logout need a registered SDK, and login needs its parameters. */
@RunWith(RobolectricTestRunner.class)
public class LoginLogoutTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void anUnregisteredSdkRequiresRegister() {
        SDKManager sdk = SDKManager.getInstance();
        assertEquals(ApiResult.RequireRegister,
                sdk.login(CommonUtils.buildLoginJson("13800000000", RuntimeEnvironment.getApplication())));
        assertEquals(ApiResult.RequireRegister, sdk.logout(null));
    }

    @Test
    public void aLoginWithoutTheAppsParametersIsAMismatch() throws Exception {
        Field context = SDKManager.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        SDKManager sdk = SDKManager.getInstance();
        sdk.initialized = true;
        assertEquals(ApiResult.ParametersMismatch, sdk.login(new JSONObject()));
    }
}
