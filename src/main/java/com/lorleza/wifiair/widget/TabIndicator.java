/*
 * A row of tabs that keeps one tab selected and moves a ViewPager to the matching page. Each tab's
 * view id is used as its page index. currentTab starts at 0, so viewPager must be set and a child
 * with id 0 must exist before the first selection.
 */
package com.lorleza.wifiair.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Tab标签.
 *
 */
public class TabIndicator extends LinearLayout implements View.OnClickListener {

	public ViewPager viewPager;
	public LayoutInflater inflater;
	private Context context;
	private int currentTab;

	public TabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void onClick(View v) {
		setCurrentTab(v.getId());
	}

	/**
	 * Deselects the old tab before selecting the new one, so only one tab is marked selected.
	 */
	public synchronized void setCurrentTab(int index) {
		findViewById(currentTab).setSelected(false);
		currentTab = index;
		findViewById(currentTab).setSelected(true);
		viewPager.setCurrentItem(currentTab);
		invalidate();
	}

}
