/*
 * Runs on the UI thread, posted by LastFish.startSpheroConnection, to begin a connection. It asks
 * the default provider to scan when the Bluetooth adapter is on, then shows the connection view
 * and installs the connect and disconnect listeners. With no provider, nothing happens.
 */
package net.mivatix.lastfish;

import android.view.View;

import java.util.ArrayList;

import orbotix.robot.base.Robot;
import orbotix.robot.base.RobotProvider;
import orbotix.view.connection.SpheroConnectionView;

class ConnectionStarter implements Runnable {

	@Override
	public void run() {
		if (RobotProvider.getDefaultProvider() != null)
        {
            if( RobotProvider.getDefaultProvider().isAdapterEnabled()) {
                RobotProvider.getDefaultProvider().findRobots();
            }
            ArrayList<Robot> foundRobots = RobotProvider.getDefaultProvider().getRobots();
            // If getRobots returns an empty list here, the view stays hidden and no listeners are
            // installed.
            if (foundRobots.size() > 0)
            {
            	// Grab the view
            	LastFish.mSpheroConnectionView = (SpheroConnectionView) LastFish.mActivity.findViewById(R.id.sphero_connection_view);
        		
        		// Set up the view
            	LastFish.mSpheroConnectionView.setVisibility(View.VISIBLE);
            	LastFish.mSpheroConnectionView.showSpheros();
            	LastFish.mSpheroConnectionView.setOnRobotConnectionEventListener(new ConnectionEventListener(this));
        		RobotProvider.getDefaultProvider().setOnRobotDisconnectedListener(new DisconnectListener(this));
            }
        }
	}
}
