/*
 * Models a detector device whose information gives the host and port of its server; invoke sends
 * one interop request there and returns the reply. It has alarms but no status.
 */
package art.library.model.devices.dps;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceStatus;

/**
 * A DPS (vehicle detector) device, served by the DPS server at its information's address.
 */
public class DPS extends Device
{
  public DPSInformation information = null;

  public DPSAlarms alarms = new DPSAlarms();

  public DPS() {}

  public DPS(DPSInformation information)
  {
    this.information = information;
  }

  public DPSInformation getDeviceInformation()
  {
    return information;
  }

  public DeviceStatus getDeviceStatus()
  {
    return null;
  }

  public DPSAlarms getDeviceAlarms()
  {
    return alarms;
  }

  public InteropResponse invoke(String method, InteropParameters parameters, int timeout) throws Exception
  {
    // A new connection is opened for each call, with the timeout used for both connect and read; a
    // reply with an error member throws SerializationException.
    return (InteropResponse) Serialization.invoke(method, parameters, information.serverAddress, information.serverPort, timeout);
  }
}
