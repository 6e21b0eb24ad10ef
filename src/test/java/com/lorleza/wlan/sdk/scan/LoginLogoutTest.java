/*
 * Checks that after TestSupport.reset, with register never run, SDKManager's login and logout both
 * answer RequireRegister.
 */
package com.lorleza.wlan.sdk.scan;

import static org.junit.Assert.assertEquals;

import com.lorleza.wifiair.TestSupport;
import com.lorleza.wifiair.utils.CommonUtils;
import com.lorleza.wlan.sdk.api.ApiResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login and logout need a registered SDK (RegisterTest checks login's parameters). */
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
        // Even a null argument gives RequireRegister, so the register check comes before any
        // parameter is read.
        assertEquals(ApiResult.RequireRegister, sdk.logout(null));
    }
}
