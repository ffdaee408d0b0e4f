/*
 * Models a server application as a device that has information and alarms but no status, so it is
 * stored in the database and read back like any other device.
 */
package art.library.model.devices.application;

import art.library.model.devices.Device;
import art.library.model.devices.DeviceAlarms;
import art.library.model.devices.DeviceStatus;

/**
 * A server application, registered in the database so that others can reach it.
 */
public class Application extends Device
{
  public ApplicationInformation information = null;

  public DeviceAlarms alarms = new DeviceAlarms();

  public Application() {}

  public Application(ApplicationInformation information)
  {
    this.information = information;
  }

  public ApplicationInformation getDeviceInformation()
  {
    return information;
  }

  public DeviceStatus getDeviceStatus()
  {
    // With no status, Model.updateDevice never writes a historical row for an application.
    return null;
  }

  public DeviceAlarms getDeviceAlarms()
  {
    return alarms;
  }
}
