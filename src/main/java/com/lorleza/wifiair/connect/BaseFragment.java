/*
 * The base of the main screen's pages. It stores the activity it is attached to as a Context and
 * offers a do-nothing hook that MainActivity calls on every page when the pager moves.
 */
package com.lorleza.wifiair.connect;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * A page of the main screen. context is the hosting activity, set on attach, before onCreateView.
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context is null until attach, so helpers that take fragment.context need an attached
        // fragment.
        context = activity;
    }

    /**
     * Called on every page of the pager when a page is selected, with the simple class name of
     * the selected page. Does nothing by default.
     */
    public void onPageSelected(String simpleName) {
    }
}
