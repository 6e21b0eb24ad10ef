package com.lorleza.wifiair.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.o;
import android.support.v4.app.u;

/**
 * Pages come straight from the activity's fragments list, so its order and size decide the pages.
 */
final class MainPagerAdapter extends u {

    final MainActivity activity;

    MainPagerAdapter(MainActivity activity, o fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public final Fragment a(int position) {
        // Position must be within 0 to size minus 1.
        return (Fragment) activity.fragments.get(position);
    }

    @Override
    public final int b() {
        return activity.fragments.size();
    }
}
