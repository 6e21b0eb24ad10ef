/*
 * Reuses the version update dialog layout as a stop-download prompt. Its update button is
 * relabelled Stop and its cancel button Continue, and both report to onClick. Stop calls
 * stopService on FileDownloadService, and either button then closes the dialog.
 */
package com.lorleza.wifiair.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorleza.wifiair.app.FileDownloadService;
import com.lorleza.wukong.R;

/**
 * Opened from the download notification: asks whether to stop the download. Stopping the service
 * cancels its download.
 */
public class NotificationDialogActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_update);
        ((TextView) findViewById(R.id.view_title)).setText(R.string.notification_stop_download_title);
        ((TextView) findViewById(R.id.view_content)).setText(R.string.notification_stop_download_info);
        Button stopButton = (Button) findViewById(R.id.button_update);
        Button continueButton = (Button) findViewById(R.id.button_cancel);
        stopButton.setText(R.string.button_stop);
        continueButton.setText(R.string.button_continue);
        stopButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the button_update id, labelled Stop, stops the service. Continue only finishes and
        // leaves the download running.
        if (view.getId() == R.id.button_update) {
            stopService(new Intent(this, FileDownloadService.class));
        }
        // Runs for both buttons, so the dialog never stays open after a choice.
        finish();
    }
}
