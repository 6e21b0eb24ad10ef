/*
 * The launcher screen shows a loading text and starts SplashInitRunnable on a new thread, away
 * from the UI thread. The static helpers take the activity as an argument. runInitCheck does the
 * device work, and sendNegotiation posts the negotiate request, whose answer reaches
 * handleNegotiateResults. That last step stores the session and opens MainActivity on success, and
 * it finishes the splash in every case.
 */
package com.lorleza.wifiair.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextSwitcher;

import com.lorleza.wifiair.cmd.CmdNegotiateIndex;
import com.lorleza.wifiair.cmd.JsonCodec;
import com.lorleza.wifiair.db.BaseDao;
import com.lorleza.wifiair.db.DatabaseHelper;
import com.lorleza.wifiair.utils.CommonUtils;
import com.lorleza.wifiair.utils.PreferenceUtils;
import com.lorleza.wifiair.vo.StringPairVo;
import com.lorleza.wukong.R;

/**
 * The launcher: checks the device off the UI thread, negotiates a session with the app server and
 * opens the main screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        TextSwitcher switcher = (TextSwitcher) findViewById(R.id.switcher_splash);
        switcher.setFactory(new TextViewFactory(this));
        switcher.setText(getString(R.string.splash_loading));
        new Thread(new SplashInitRunnable(this)).start();
    }

    /**
     * The init check: the local database opens, the stored version name is kept current, and a
     * network is connected.
     */
    static boolean runInitCheck(SplashActivity activity) {
        // Called only to create the helper here on the background thread. The returned instance is
        // not kept.
        DatabaseHelper.getInstance();
        String versionName = CommonUtils.getPackageVersionName(activity);
        // A null version name skips the save. Otherwise the save happens only when the running
        // version differs from the stored one, for example stored 1.0 and running 1.1.
        if (versionName != null && !versionName.equals(CommonUtils.getStoredVersionName())) {
            CommonUtils.saveVersionName(activity);
        }
        return CommonUtils.isNetworkConnected();
    }

    /**
     * Sends the negotiation; SplashNegotiateListener hands its answer to handleNegotiateResults.
     */
    static void sendNegotiation(SplashActivity activity) {
        CmdNegotiateIndex.Params params = new CmdNegotiateIndex.Params();
        params.setController("negotiate");
        params.setAction("index");
        // Sends the app's version code along with the negotiation.
        params.setVersioncode(CommonUtils.getVersionCode(activity));
        JsonCodec.postAltCipher("http://air.service.example/negotiate/index", JsonCodec.toJson(params),
                new SplashNegotiateListener(activity));
    }

    /**
     * A successful answer keeps the session id and the negotiate flag and opens the main screen.
     * Otherwise its description, or the init error, is shown. The splash closes either way.
     */
    static void handleNegotiateResults(SplashActivity activity, CmdNegotiateIndex.Results results) {
        // A null results value means no readable answer. It goes to the error branch, like any
        // code other than 100.
        if (results != null && results.getResultCode() == 100) {
            PreferenceUtils.putString(activity, "sessionId", results.getSessionId());
            StringPairVo flag = new StringPairVo();
            flag.value = "Y";
            // Tries an update first. If update returns 0 or less, for example when no row exists
            // yet, the flag is inserted instead.
            if (BaseDao.update(flag) <= 0) {
                BaseDao.insert(flag);
            }
            activity.startActivity(new Intent(activity, MainActivity.class));
        } else {
            // Falls back to the generic init error text when there is no answer or the answer
            // carries no desc.
            String info = results == null || results.getDesc() == null
                    ? activity.getString(R.string.toast_info_init_error) : results.getDesc();
            // The application context outlives the splash, which finishes on the next line.
            CommonUtils.showToast(info, activity.getApplicationContext());
        }
        // Runs on both branches, so pressing back from the main screen does not return to the
        // splash.
        activity.finish();
    }
}
