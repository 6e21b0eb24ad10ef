/*
 * Confirm handler of the fragment's info dialog. It dismisses the dialog and clears the fragment's
 * dialogShown flag, which otherwise stays set and blocks further dialogs.
 */
package com.lorleza.wifiair.connect;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the fragment's info dialog, so the next one may show.
 */
final class DialogConfirmListener implements View.OnClickListener {
    final ConnectionFragment fragment;
    final Dialog dialog;

    DialogConfirmListener(ConnectionFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        fragment.dialogShown = false;
    }
}
