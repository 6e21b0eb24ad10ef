package com.lorleza.wifiair.activity;

import com.lorleza.wifiair.utils.CommonUtils;
import com.lorleza.wukong.R;

final class SplashResultRunnable implements Runnable {

    final SplashInitRunnable owner;
    final boolean success;

    SplashResultRunnable(SplashInitRunnable owner, boolean success) {
        this.owner = owner;
        this.success = success;
    }

    @Override
    public final void run() {
        if (success) {
            // Continues the splash flow when initialisation succeeded.
            SplashActivity.sendNegotiation(owner.activity);
        } else {
            // Uses the application context because the activity is finished right after.
            CommonUtils.showToast(this.owner.activity.getString(R.string.toast_info_init_error), owner.activity.getApplicationContext());
            owner.activity.finish();
        }
    }
}
