/*
 * Stand-in for the Sphero SDK's sensor sample: its accelerometer's filtered acceleration.
 */
package orbotix.robot.sensor;

public class DeviceSensorsData {
    public static class Acceleration {
        public final double x, y;

        Acceleration(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class AccelerometerData {
        private final Acceleration mFiltered;

        AccelerometerData(Acceleration filtered) {
            mFiltered = filtered;
        }

        public Acceleration getFilteredAcceleration() {
            return mFiltered;
        }
    }

    private final AccelerometerData mAccelerometerData;

    public DeviceSensorsData(double x, double y) {
        mAccelerometerData = new AccelerometerData(new Acceleration(x, y));
    }

    public AccelerometerData getAccelerometerData() {
        return mAccelerometerData;
    }
}
