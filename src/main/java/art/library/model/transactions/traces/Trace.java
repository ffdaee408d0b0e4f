/*
 * Formats a trace line as the current date, then application, name, message and result.
 */
package art.library.model.transactions.traces;

import art.library.model.devices.Device;

public class Trace
{
  public static String getTraceInformation(String application, String name, String message, String result)
  {
    return Device.getDate(System.currentTimeMillis()) + " " + application + " " + name + ": " + message + " - " + result;
  }
}
