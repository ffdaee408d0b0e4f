/*
 * Base of every device's information; the identifier names the device.
 */
package art.library.model.devices;

public class DeviceInformation
{
  public String identifier = null;
}
