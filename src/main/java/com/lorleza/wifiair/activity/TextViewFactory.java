package com.lorleza.wifiair.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

final class TextViewFactory implements ViewSwitcher.ViewFactory {

    final SplashActivity activity;

    TextViewFactory(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final View makeView() {
        // Builds one view for the switcher, centred, with a padding of 30 px on
        // every side.
        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(30, 30, 30, 30);
        return textView;
    }
}
