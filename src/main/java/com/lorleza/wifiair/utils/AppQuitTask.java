/*
 * Stops every registered listener and then exits the application; quitApp runs it on a new thread.
 */
package com.lorleza.wifiair.utils;

import com.lorleza.wifiair.app.AppContext;
import com.lorleza.wifiair.callback.ListenerRegistry;

/** AppQuit Task */
final class AppQuitTask implements Runnable {

	@Override
	public final void run() {
		ListenerRegistry.getInstance().stopAll();
		AppContext.getInstance().exit();
	}

}
