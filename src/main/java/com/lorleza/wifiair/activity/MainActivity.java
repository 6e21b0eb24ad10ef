/*
 * Builds the main screen: a ViewPagerCompat fed by MainPagerAdapter over the fragments list, a
 * TabIndicator with one TextView tab per fragment, and a feedback button. Page changes come back
 * through onPageSelected, which moves the tab highlight and tells every page which one is now
 * showing. onCreate ends by putting the three SDK callbacks into the ListenerRegistry singleton
 * and only then calling register(), because register reads those fields when it builds the
 * notifier.
 */
package com.lorleza.wifiair.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lorleza.wifiair.callback.ListenerRegistry;
import com.lorleza.wifiair.connect.BaseFragment;
import com.lorleza.wifiair.connect.ConnectionFragment;
import com.lorleza.wifiair.widget.TabIndicator;
import com.lorleza.wifiair.widget.ViewPagerCompat;
import com.lorleza.wlan.sdk.api.ConfigData;
import com.lorleza.wukong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a pager of the fragments with a tab each, and the feedback button. It registers
 * the app with the SDK.
 */
public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    /**
     * Indexed in step with fragments. Adding a fragment without a title here makes the tab loop
     * throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] TAB_TITLES = {R.string.tab_connection};

    /**
     * Filled in onCreate before the adapter is created. onPageSelected casts every entry to
     * BaseFragment, so only BaseFragment subclasses may be added.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();
    /** What the SDK's Wi-Fi watch may do, handed over once the registration succeeds. */
    ConfigData sdkConfig = new ConfigData();
    private TabIndicator tabIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragments.add(new ConnectionFragment());

        ViewPagerCompat viewPager = (ViewPagerCompat) findViewById(R.id.view_pager);
        viewPager.setAdapter(new MainPagerAdapter(this, getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(this);

        // One tab per page; a tab's id is its page index, as TabIndicator.setCurrentTab expects.
        tabIndicator = (TabIndicator) findViewById(R.id.tab_indicator);
        tabIndicator.viewPager = viewPager;
        for (int i = 0; i < fragments.size(); i++) {
            TextView tab = (TextView) tabIndicator.inflater.inflate(R.layout.item_tab, tabIndicator, false);
            tab.setId(i);
            tab.setText(TAB_TITLES[i]);
            // The indicator itself is the click listener of every tab.
            tab.setOnClickListener(tabIndicator);
            tabIndicator.addView(tab);
        }
        tabIndicator.setCurrentTab(0);

        findViewById(R.id.button_feedback).setOnClickListener(new FeedbackClickListener(this));

        ListenerRegistry registry = ListenerRegistry.getInstance();
        // All three callbacks must be set before register(). It builds the Notifier from
        // notificationCallback and apConnectionCallback and passes registerCallback on.
        registry.registerCallback = new RegisterResultListener(this);
        registry.notificationCallback = new NotificationListener(this);
        registry.apConnectionCallback = new ApConnectionListener(this);
        registry.register();
    }

    @Override
    public void onPageSelected(int position) {
        tabIndicator.setCurrentTab(position);
        // The selected page's simple class name goes to every page, the selected one included. For
        // example, choosing page 0 sends "ConnectionFragment".
        String simpleName = fragments.get(position).getClass().getSimpleName();
        for (Fragment fragment : fragments) {
            ((BaseFragment) fragment).onPageSelected(simpleName);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
