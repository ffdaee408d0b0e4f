package art.library.model.devices.etd;

import art.library.model.devices.Device;

/**
 * A traffic counter (ETD): the accessors return the public fields themselves. A new device starts
 * with an empty status, which its controller fills.
 */
public class Etd extends Device
{
  public EtdInformation information = null;
  public EtdStatus status = null;
  public EtdConfiguration configuration = new EtdConfiguration();
  public EtdAlarms alarms = new EtdAlarms();

  /**
   * Needed by Jackson; status stays null unless the stored JSON holds one.
   */
  public Etd() {}

  public Etd(EtdInformation information)
  {
    this.information = information;
    // Only this constructor creates a status, so devices built from the model file always start
    // with one.
    this.status = new EtdStatus();
  }

  public EtdInformation getDeviceInformation()
  {
    return information;
  }

  public EtdStatus getDeviceStatus()
  {
    return status;
  }

  public EtdAlarms getDeviceAlarms()
  {
    return alarms;
  }
}
