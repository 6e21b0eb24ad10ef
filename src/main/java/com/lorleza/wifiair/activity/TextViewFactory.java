package com.lorleza.wifiair.activity;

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
        // Builds one view for the switcher. Gravity 17 is center, and the padding is 30 px on
        // every side.
        TextView textView = new TextView(activity);
        textView.setGravity(17);
        textView.setPadding(30, 30, 30, 30);
        return textView;
    }
}
