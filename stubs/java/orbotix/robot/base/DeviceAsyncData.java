/*
 * Stand-in for the Sphero SDK's base type of data a robot sends on its own.
 */
package orbotix.robot.base;

public class DeviceAsyncData {
}
