/*
 * Host and port of the server that answers for a DPS.
 */
package art.library.model.devices.dps;

import art.library.model.devices.DeviceInformation;

public class DPSInformation extends DeviceInformation
{
  public String serverAddress = null;
  public int serverPort = 0;
}
