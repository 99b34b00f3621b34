/*
 * Stand-in for the Sphero SDK's robot provider (the Bluetooth link to a Sphero is not rebuilt).
 * The robots are the bonded Bluetooth devices named "Sphero..."; a picked robot that is still
 * bonded is connected, and a dropped link (ACTION_ACL_DISCONNECTED) is reported as a disconnect.
 */
package orbotix.robot.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

public class RobotProvider {
    public interface OnRobotDisconnectedListener {
        void onRobotDisconnected(Robot robot);
    }

    private static final RobotProvider sDefaultProvider = new RobotProvider();

    private final ArrayList<Robot> mRobots = new ArrayList<Robot>();
    private Robot mControlledRobot;
    private Context mContext;
    private OnRobotDisconnectedListener mDisconnectedListener;

    private final BroadcastReceiver mLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (mControlledRobot != null && mControlledRobot.device.equals(device)) {
                disconnectControlledRobots();
            }
        }
    };

    public static RobotProvider getDefaultProvider() {
        return sDefaultProvider;
    }

    public boolean isAdapterEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Lists the bonded Sphero robots, keeping the Robot of each one already known. */
    public void findRobots() {
        ArrayList<Robot> found = new ArrayList<Robot>();
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            String name = device.getName();
            if (name != null && name.startsWith("Sphero")) {
                Robot robot = new Robot(device, name);
                for (Robot known : mRobots) {
                    if (known.device.equals(device)) {
                        robot = known;
                    }
                }
                found.add(robot);
            }
        }
        mRobots.clear();
        mRobots.addAll(found);
    }

    public ArrayList<Robot> getRobots() {
        return mRobots;
    }

    public void setOnRobotDisconnectedListener(OnRobotDisconnectedListener listener) {
        mDisconnectedListener = listener;
    }

    /** Connects to a picked robot. @return false when its device is no longer bonded. */
    public boolean connect(Context context, Robot robot) {
        if (!BluetoothAdapter.getDefaultAdapter().getBondedDevices().contains(robot.device)) {
            return false;
        }
        mControlledRobot = robot;
        robot.connected = true;
        mContext = context.getApplicationContext();
        mContext.registerReceiver(mLinkReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        return true;
    }

    public void disconnectControlledRobots() {
        Robot robot = mControlledRobot;
        if (robot != null) {
            mControlledRobot = null;
            robot.connected = false;
            mContext.unregisterReceiver(mLinkReceiver);
            if (mDisconnectedListener != null) {
                mDisconnectedListener.onRobotDisconnected(robot);
            }
        }
    }
}
