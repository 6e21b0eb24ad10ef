/*
 * A waiting screen whose line of text comes from the "dialogInfo" extra. The instance created last
 * is kept in the static current field, so dismiss() can close it from any thread by posting
 * LoadingFinishRunnable to its UI thread. onDestroy clears the field only if it still points at
 * itself, so destroying an older screen does not forget a newer one.
 */
package com.lorleza.wifiair.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lorleza.wukong.R;

/**
 * A waiting screen with one line of text. It closes after "showTimeBeforeClose" seconds when that
 * is above 0, else when dismiss() is called.
 */
public class LoadingActivity extends Activity {

    private static LoadingActivity current;

    public static void start(Activity activity, Bundle args) {
        Intent intent = new Intent(activity, LoadingActivity.class);
        intent.putExtras(args);
        activity.startActivity(intent);
    }

    /** Closes the waiting screen that is showing, if any. */
    public static void dismiss() {
        // The field is read into a local once, so an onDestroy that nulls it between the check and
        // the use cannot cause a null dereference.
        LoadingActivity activity = current;
        if (activity != null) {
            activity.runOnUiThread(new LoadingFinishRunnable(activity));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        TextView infoView = (TextView) findViewById(R.id.view_loading_info);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            infoView.setText(extras.getString("dialogInfo"));
            // getInt returns 0 when the key is absent, so no timer is set and only dismiss()
            // closes the screen.
            int seconds = extras.getInt("showTimeBeforeClose");
            if (seconds > 0) {
                // Converts seconds to milliseconds, so 3 becomes 3000. The timer runs on the text
                // view's handler.
                infoView.postDelayed(new LoadingFinishRunnable(this), seconds * 1000);
            }
        }
        current = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) {
            current = null;
        }
    }
}
