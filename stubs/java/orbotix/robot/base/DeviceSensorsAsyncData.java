/*
 * Stand-in for the Sphero SDK's streamed sensor packet: the samples of one packet.
 */
package orbotix.robot.base;

import java.util.ArrayList;
import java.util.Collections;

import orbotix.robot.sensor.DeviceSensorsData;

public class DeviceSensorsAsyncData extends DeviceAsyncData {
    private final ArrayList<DeviceSensorsData> mAsyncData;

    DeviceSensorsAsyncData(DeviceSensorsData sample) {
        mAsyncData = new ArrayList<DeviceSensorsData>(Collections.singletonList(sample));
    }

    public ArrayList<DeviceSensorsData> getAsyncData() {
        return mAsyncData;
    }
}
