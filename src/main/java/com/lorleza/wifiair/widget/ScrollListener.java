package com.lorleza.wifiair.widget;

/**
 * 滚动监听接口.
 *
 */
public interface ScrollListener {
	
	/**
	 * 页面改变. 
	 *
	 * @param index
	 */
	void onPageChanged(int index);
	
	/**
	 * 触发界面滑动结束操作. 
	 *
	 */
	void onOverScrollEnd();

}
