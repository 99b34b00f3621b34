/*
 * Stand-in for the Sphero SDK's RGB LED command, which sets the LED colour.
 * The robot keeps what it is told; a null robot gets nothing.
 */
package orbotix.robot.base;

public class RGBLEDOutputCommand {
    public static void sendCommand(Robot robot, int red, int green, int blue) {
        if (robot != null) {
            robot.red = red;
            robot.green = green;
            robot.blue = blue;
        }
    }
}
