/*
 * Shows a full-width dialog-style screen that logs authentication progress. Launch extras supply
 * the intro text and how many seconds to stay open. onCreate registers the activity with the SDK
 * auth-status registry and the scan dispatcher, and onDestroy removes it from both. Status
 * callbacks append prompt-prefixed lines to the detail view through appendLog, which keeps the
 * newest line in view. A scan result schedules the close and stops further logging.
 */
package com.lorleza.wifiair.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorleza.wifiair.callback.ScanEventDispatcher;
import com.lorleza.wifiair.callback.ScanListener;
import com.lorleza.wifiair.connect.WifiScanResult;
import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.listener.AuthStatusListener;
import com.lorleza.wlan.sdk.listener.ListenerRegistry;
import com.lorleza.wukong.R;

/**
 * show authentication information.
 */
public class WifiAuthInfoActivity extends Activity implements ScanListener, AuthStatusListener {

    private TextView       infoView;
    private TextView       detailView;

    /**
     * Seconds from a scan result until the screen closes. It is 0 when the extra or the whole
     * bundle is absent, which makes the close run on the next pass of the message loop.
     */
    private int            showDurationSeconds;
    /**
     * Gate for appendLog: it is false until the end of onCreate, true until the first scan result,
     * and false after that.
     */
    private boolean        canLog;
    ScrollView   scrollView;

    /**
     * The activity argument only serves as the intent's context, and the fragment starts the
     * screen. The extras should hold showDurationTime (an int number of seconds) and dialogInfo
     * (text), as onCreate reads them.
     */
    public static void launch(Activity activity, Fragment fragment,
                              Bundle extras) {
        Intent authIntent = new Intent(activity, WifiAuthInfoActivity.class);
        authIntent.putExtras(extras);
        fragment.startActivity(authIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wifi_auth);
        // Full width, height fitting the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        infoView = (TextView) findViewById(R.id.view_info);
        detailView = (TextView) findViewById(R.id.view_detail);

        // Missing extras leave the duration at 0 and the intro text as the layout defines it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            showDurationSeconds = extras.getInt("showDurationTime");
            String dialogInfo = extras.getString("dialogInfo");
            if (dialogInfo != null) {
                infoView.setText(dialogInfo);
            }
        }

        // Registered here and unregistered in onDestroy. Keep both steps paired so the dispatchers
        // stop calling this activity once it is destroyed.
        ListenerRegistry.getInstance().register(this);
        ScanEventDispatcher.getInstance().addListener(this);

        scrollView = (ScrollView) findViewById(R.id.layout_scroll);

        // Logging is enabled last, after scrollView is found, so appendLog returns early for any
        // call made during setup and never touches a null scroll view.
        this.canLog = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ListenerRegistry.getInstance().unregister(this);
        ScanEventDispatcher.getInstance().removeListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports every touch that no view handled as consumed.
        return true;
    }

    @Override
    public final void onAuthorizeFailed(ApiResult apiResult) {
        // Maps the SDK result to a numeric code for the message. Success and AlreadyLogin give 0,
        // each failure kind gives a code from 1001 to 1021, and any other value keeps 0. For
        // example, AccountError is logged with 1002.
        int resultCode = 0;
        switch (apiResult) {
            case Success:
                resultCode = 0;
                break;
            case AlreadyLogin:
                resultCode = 0;
                break;
            case Failed:
                resultCode = 1001;
                break;
            case AccountError:
                resultCode = 1002;
                break;
            case Break:
                resultCode = 1003;
                break;
            case RegisterExpired:
                resultCode = 1004;
                break;
            case NetworkBad:
                resultCode = 1005;
                break;
            case AttachNetworkTimeout:
                resultCode = 1006;
                break;
            case RequireRegister:
                resultCode = 1007;
                break;
            case LoginTooFrequently:
                resultCode = 1008;
                break;
            case AuthenticationFailed:
                resultCode = 1009;
                break;
            case InconsistentBssid:
                resultCode = 1010;
                break;
            case ServerRefused:
                resultCode = 1011;
                break;
            case GetAccountFailed:
                resultCode = 1012;
                break;
            case CommunicateNetworkFailed:
                resultCode = 1013;
                break;
            case NoLifetime:
                resultCode = 1014;
                break;
            case PortalLoginFailed:
                resultCode = 1015;
                break;
            case PortalTimeout:
                resultCode = 1016;
                break;
            case VerificationFailed:
                resultCode = 1017;
                break;
            case TokenMismatch:
                resultCode = 1018;
                break;
            case ParametersMismatch:
                resultCode = 1019;
                break;
            case BlacklistAp:
                resultCode = 1020;
                break;
            case OfflineConditionError:
                resultCode = 1021;
                break;
            default:
                break;
        }
        
        // The code fills the resource's format placeholder. A code of 0 is logged too, not
        // skipped.
        appendLog(String.format(getString(R.string.auth_status_desc_authorize_fail), resultCode));
    }

    @Override
    public final void onScanResult(ApiResult apiResult, WifiScanResult result) {
        String msg;
        // Each scan result posts another close. Multiplying by 1000 turns seconds into
        // milliseconds, so 3 gives 3000 ms.
        infoView.postDelayed(new AuthFinishRunnable(this), showDurationSeconds * 1000);
        // The countdown line is logged only for durations above one second: 3 logs it, while 1 or
        // 0 closes silently. It also needs canLog to be true, so only the first result can log it.
        if (showDurationSeconds > 1) {
            msg = this.getString(R.string.wifi_check_detail_close_after_second);
            msg = String.format(msg, showDurationSeconds);
            appendLog(msg);
        }
        // Turned off after the countdown line, so nothing else is appended while the screen waits
        // to close.
        canLog = false;
    }

    @Override
    public final void onScanFinished(ApiResult apiResult) {
        String msg = "onWifiOffline result: " + apiResult;
        appendLog(msg);
    }

    /**
     * Left empty, so account changes add no line to the log.
     */
    @Override
    public final void onAccountReceived(String account) {
        
    }

    @Override
    public final void onAccountUpdated(String account) {
        
    }

    @Override
    public final void onScanning() {
        
    }

    @Override
    public final void onConnecting() {
        String msg = this.getString(R.string.auth_status_desc_connecting);
        appendLog(msg);
    }

    @Override
    public final void onObtainingIp() {
        String msg = this.getString(R.string.auth_status_desc_ip_obtaining);
        appendLog(msg);
    }

    @Override
    public final void onConnected() {
        String msg = this.getString(R.string.auth_status_desc_connected);
        appendLog(msg);
    }

    @Override
    public final void onPortalAuthorizing() {
        String msg = this.getString(R.string.auth_status_desc_portal_authorizing);
        appendLog(msg);
    }

    @Override
    public final void onAuthorized() {
        String msg = this.getString(R.string.auth_status_desc_authorized);
        appendLog(msg);
    }

    @Override
    public final void onSuspended() {
        String msg = this.getString(R.string.auth_status_desc_suspended);
        appendLog(msg);
    }

    @Override
    public final void onBlocked() {
        String msg = this.getString(R.string.auth_status_desc_blocked);
        appendLog(msg);
    }

    @Override
    public final void onFailed() {
        String msg = this.getString(R.string.auth_status_desc_failed);
        appendLog(msg);
    }

    @Override
    public final void onDisconnected() {
        String msg = this.getString(R.string.auth_status_desc_disconnected);
        appendLog(msg);
    }

    @Override
    public final void onIdle() {
        
    }

    @Override
    public final void onAuthorizing() {
        String msg = this.getString(R.string.auth_status_desc_authorizing);
        appendLog(msg);
    }

    @Override
    public final void onAuthenticating() {
        
    }
    
    private void appendLog(String increment){
        if (!canLog) {
            return;
        }
        String currentValue = detailView.getText().toString();
        // A newline is added only when the existing text has non-whitespace content, and every new
        // line gets the "$> " prefix. For example, empty text plus "Connected" gives "$>
        // Connected", and a second call adds a newline and then "$> " with the new text.
        String newValue = (currentValue.trim().length() != 0 ? currentValue + "\n" : currentValue) + "$> " + increment;
        detailView.setText(newValue);
        if (scrollView.getVisibility() != View.VISIBLE) {
            scrollView.setVisibility(View.VISIBLE);
        }
        // Posted so the scroll runs after the new text has been laid out, letting the scroll reach
        // the added height.
        scrollView.post(new ScrollToBottomRunnable(this));
    }

    /**
     * These four states, like idle, scanning and authenticating, leave the log unchanged.
     */
    @Override
    public final void onDisconnecting() {
    }

    @Override
    public final void onVerifying() {
    }

    @Override
    public final void onPortalChecking() {
    }

    @Override
    public final void onReconnecting() {
    }
}
