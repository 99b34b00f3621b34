/*
 * Stand-in for the Sphero SDK's robot (the Sphero device is not rebuilt). It keeps what the
 * commands set, for runs and tests to read, and sample() plays the robot's sensor.
 */
package orbotix.robot.base;

import android.bluetooth.BluetoothDevice;

import orbotix.robot.sensor.DeviceSensorsData;

public class Robot {
    final BluetoothDevice device;
    private final String name;

    public boolean connected;
    public boolean stabilization = true;
    public int red, green, blue;
    public float backLED;
    public int streamingDivisor, streamingPacketFrames, streamingPacketCount;
    public long streamingMask;

    Robot(BluetoothDevice device, String name) {
        this.device = device;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The robot tilted: a robot told to stream hands this filtered acceleration to its listeners.
     * @return How many listeners got it.
     */
    public int sample(double x, double y) {
        if (streamingMask == 0) {
            return 0;
        }
        return DeviceMessenger.getInstance().post(this, new DeviceSensorsAsyncData(new DeviceSensorsData(x, y)));
    }
}
