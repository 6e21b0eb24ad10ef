/*
 * Tests FeedbackActivity's send button and the answers that FeedbackCommandListener handles. Each
 * test starts from TestSupport.reset and a fully set-up activity. The listener is driven directly
 * with response strings, and watchingSdk is used to check that an answer or an error also takes
 * the SDK's monitor task off its handler.
 */
package com.lorleza.wifiair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorleza.wifiair.TestSupport;
import com.lorleza.wifiair.utils.AesUtil;
import com.lorleza.wlan.sdk.scan.DeviceState;
import com.lorleza.wukong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private FeedbackActivity activity;
    private Button send;
    private TextView result;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // MainScreenTest covers the main screen's feedback button starting this screen.
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        send = (Button) activity.findViewById(R.id.button_send);
        result = (TextView) activity.findViewById(R.id.view_feedback_result);
    }

    @Test
    public void sendStopsOnTheBlankKeyTableAndTheAnswerIsShown() throws Exception {
        ((EditText) activity.findViewById(R.id.edit_feedback)).setText("The hotspot is slow");
        // The click sets the sending state before the cipher throws. So after the expected
        // ArrayIndexOutOfBoundsException from AesUtil.getKey, the button stays disabled and the
        // sending text stays shown.
        try {
            send.performClick();
            fail("the session cipher's key table is blank");
        } catch (ArrayIndexOutOfBoundsException e) {
            assertEquals(AesUtil.class.getName(), e.getStackTrace()[0].getClassName());
            assertEquals("getKey", e.getStackTrace()[0].getMethodName());
        }
        assertFalse(send.isEnabled());
        assertEquals(activity.getString(R.string.feedback_sending), result.getText().toString());

        Handler sdk = TestSupport.watchingSdk();
        // resultCode 100 counts as sent; the checks after it show that it also re-enables the
        // button and removes the monitor task.
        new FeedbackCommandListener(activity).onResponse("{\"resultCode\":100,\"desc\":\"ok\"}");
        assertTrue(send.isEnabled());
        assertEquals(activity.getString(R.string.feedback_sent), result.getText().toString());
        assertFalse(sdk.hasCallbacks(DeviceState.getInstance().monitorTask));
    }

    @Test
    public void otherAnswersShowTheirDescriptionOrTheFailure() {
        FeedbackCommandListener listener = new FeedbackCommandListener(activity);
        // Any other code shows desc as it is, and a body that isn't JSON shows the failure string.
        listener.onResponse("{\"resultCode\":101,\"desc\":\"Too long\"}");
        assertEquals("Too long", result.getText().toString());
        listener.onResponse("<html>");
        assertEquals(activity.getString(R.string.feedback_failed), result.getText().toString());
    }

    @Test
    public void errorEndsTheSendingStateAndStopsTheSdk() throws Exception {
        // The sending state is set by hand because send throws before any request goes out.
        send.setEnabled(false);
        result.setText(R.string.feedback_sending);
        Handler sdk = TestSupport.watchingSdk();
        new FeedbackCommandListener(activity).onError();
        assertTrue(send.isEnabled());
        // onError clears the result text rather than showing the failure string.
        assertEquals("", result.getText().toString());
        assertFalse(sdk.hasCallbacks(DeviceState.getInstance().monitorTask));
    }
}
