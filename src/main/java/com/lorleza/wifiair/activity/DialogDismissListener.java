/*
 * Click handler for the confirm button of the registration-failure dialog. It dismisses the dialog
 * first and then quits the whole application.
 */
package com.lorleza.wifiair.activity;

import android.app.Dialog;
import android.view.View;

import com.lorleza.wifiair.utils.CommonUtils;

final class DialogDismissListener implements View.OnClickListener {

    final MainActivity activity;
    final Dialog dialog;

    DialogDismissListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        CommonUtils.quitApp();
    }
}
