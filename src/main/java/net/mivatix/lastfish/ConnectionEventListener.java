/*
 * Reacts to connection-view events. On failure it reports Offline to the native game. On success
 * it stores the robot in LastFish, hides the picker, reports Connecting and schedules
 * ConnectedRunnable on the main-thread handler. No-pairing and Bluetooth-off events are ignored.
 */
package net.mivatix.lastfish;

import android.view.View;

import orbotix.robot.base.Robot;
import orbotix.view.connection.SpheroConnectionView;

class ConnectionEventListener implements SpheroConnectionView.OnRobotConnectionEventListener {
    final ConnectionStarter starter;

    ConnectionEventListener( ConnectionStarter connect )
    {
        starter = connect;
    }

	@Override
	public void onNonePaired() {
	}
	
	@Override
	public void onRobotConnectionFailed(Robot robot) {
		LastFish.mActivity.onSpheroStatusChanged(LastFish.kControlSpheroStatusOffline);
	}
	
	@Override
	public void onRobotConnected(Robot robot) {
		// Stored first, because the delayed set-up and every later command read LastFish.mRobot.
		LastFish.mRobot = robot;
		LastFish.mSpheroConnectionView.setVisibility(View.GONE);
		LastFish.mActivity.onSpheroStatusChanged(LastFish.kControlSpheroStatusConnecting);
		
        // Status stays Connecting for these 1000 ms, until onSpheroConnected reports Connected,
        // unless stopSpheroConnection drops it first.
        LastFish.mConnectedHandler.postDelayed(new ConnectedRunnable(this), 1000);
	}

	@Override
	public void onBluetoothNotEnabled() {
	}
}
