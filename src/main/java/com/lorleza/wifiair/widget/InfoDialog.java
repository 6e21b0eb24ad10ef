/*
 * A dialog with the MyDialogStyleBottom theme whose content is the dialog_info layout, set when
 * the dialog is first created.
 */
package com.lorleza.wifiair.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.lorleza.wukong.R;

public final class InfoDialog extends Dialog {

	public InfoDialog(Context context) {
		super(context, R.style.MyDialogStyleBottom);
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_info);
	}

}
