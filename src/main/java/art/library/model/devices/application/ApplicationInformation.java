/*
 * The service name, address and port at which an application server is reached.
 */
package art.library.model.devices.application;

import art.library.model.devices.DeviceInformation;

public class ApplicationInformation extends DeviceInformation
{
  public String serverServiceName = null;
  public String serverAddress = null;
  public int serverPort = 0;
}
