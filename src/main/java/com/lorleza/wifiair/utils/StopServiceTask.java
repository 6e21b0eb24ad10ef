/*
 * Stops every registered listener; stopServiceDelayed posts it to run after 500 ms.
 */
package com.lorleza.wifiair.utils;

import com.lorleza.wifiair.callback.ListenerRegistry;

/** 停止服务的任务 */
final class StopServiceTask implements Runnable {

	@Override
	public final void run() {
		ListenerRegistry.getInstance().stopAll();
	}

}
