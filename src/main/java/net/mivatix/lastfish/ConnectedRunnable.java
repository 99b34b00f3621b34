/*
 * Deferred task that, when run, hands off to LastFish.onSpheroConnected to finish robot set-up.
 */
package net.mivatix.lastfish;

class ConnectedRunnable implements Runnable {
    final ConnectionEventListener listener;

    ConnectedRunnable(ConnectionEventListener listener) {
        this.listener = listener;
    }

	@Override
	public void run() {
		LastFish.onSpheroConnected();
	}
}
