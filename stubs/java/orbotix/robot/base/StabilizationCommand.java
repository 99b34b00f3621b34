/*
 * Stand-in for the Sphero SDK's stabilization command, which turns stabilization on or off.
 * The robot keeps what it is told; a null robot gets nothing.
 */
package orbotix.robot.base;

public class StabilizationCommand {
    public static void sendCommand(Robot robot, boolean on) {
        if (robot != null) {
            robot.stabilization = on;
        }
    }
}
