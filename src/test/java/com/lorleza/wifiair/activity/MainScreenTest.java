/*
 * Tests MainActivity. Its pager holds one ConnectionFragment under a selected tab, and the page
 * asks for LoadingActivity when no fix is stored. The feedback button opens FeedbackActivity, and
 * with a registered device the SDK ends up active with notifications enabled.
 */
package com.lorleza.wifiair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.lorleza.wifiair.TestSupport;
import com.lorleza.wifiair.connect.ConnectionFragment;
import com.lorleza.wlan.sdk.scan.DeviceState;
import com.lorleza.wukong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen's pager, tab and feedback button, and a successful registration. The failed
 * one's dialog and quit are in CrashAndQuitTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Pops the oldest started intent not yet taken, so successive calls see the starts in order;
     * it throws NullPointerException if none is left.
     */
    private static String nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainScreenShowsThePageItsTabAndOpensFeedback() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(activity.fragments.get(0) instanceof ConnectionFragment);
        // Relies on the first tab of the indicator carrying id 0.
        assertTrue(activity.findViewById(R.id.tab_indicator).findViewById(0).isSelected());
        // with no stored fix the page asks for the locating screen, and again when it is selected
        assertEquals(LoadingActivity.class.getName(), nextStarted(activity));
        activity.onPageSelected(0);
        assertEquals(LoadingActivity.class.getName(), nextStarted(activity));

        activity.findViewById(R.id.button_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void successfulRegistrationHandsTheConfigToTheSdk() throws Exception {
        TestSupport.registeredDevice("{}");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits up to ten seconds for the SDK thread to apply the config; the asserts after it
        // fail if that never happens.
        TestSupport.idleUntil(() -> DeviceState.getInstance().notificationsEnabled);
        assertTrue(DeviceState.getInstance().active);
        assertTrue(DeviceState.getInstance().notificationsEnabled);
    }
}
