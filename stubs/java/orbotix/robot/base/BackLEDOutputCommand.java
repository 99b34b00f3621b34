/*
 * Stand-in for the Sphero SDK's back LED command, which sets the back LED's brightness.
 * The robot keeps what it is told; a null robot gets nothing.
 */
package orbotix.robot.base;

public class BackLEDOutputCommand {
    public static void sendCommand(Robot robot, float brightness) {
        if (robot != null) {
            robot.backLED = brightness;
        }
    }
}
