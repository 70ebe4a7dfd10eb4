/*
 * Runnable that only calls SDLActivity.nativeInit on the thread running it.
 */
package com.fh.lib;

class SDLMain implements Runnable {
	@Override
	public void run() {
		SDLActivity.nativeInit();
	}
}
