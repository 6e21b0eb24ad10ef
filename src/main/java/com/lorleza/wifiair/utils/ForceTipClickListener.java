/*
 * Handles a click on an update dialog. When forceMode is 1, the dialog stays open and a toast
 * shows the version_force_tip string; any other value dismisses the dialog.
 */
package com.lorleza.wifiair.utils;

import android.app.Dialog;
import android.view.View;

import com.lorleza.wukong.R;

/**
 * 点击监听类.
 *
 */
final class ForceTipClickListener implements View.OnClickListener {
    final UpdateManager owner;
    final int forceMode;
    final Dialog dialog;

    ForceTipClickListener(UpdateManager owner, int forceMode, Dialog dialog) {
        this.owner = owner;
        this.forceMode = forceMode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // In force mode this button never dismisses the dialog, so the prompt stays on screen.
        if (1 == forceMode) {
            CommonUtils.showToast(owner.activity.getResources().getString(R.string.version_force_tip), owner.activity.getApplicationContext());
        } else {
            dialog.dismiss();
        }
    }
}
