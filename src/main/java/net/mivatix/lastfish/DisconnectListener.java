/*
 * Forwards provider disconnect events to LastFish.onSpheroDisconnected, which alerts the user and
 * tears down the connection.
 */
package net.mivatix.lastfish;

import orbotix.robot.base.Robot;
import orbotix.robot.base.RobotProvider;

class DisconnectListener implements RobotProvider.OnRobotDisconnectedListener {
    final ConnectionStarter starter;

    DisconnectListener( ConnectionStarter connect )
    {
        starter = connect;
    }

	@Override
	public void onRobotDisconnected(Robot robot) {
		LastFish.onSpheroDisconnected();
	}
}
