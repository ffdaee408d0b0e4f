package art.library.model.devices;

/**
 * One stored status of a device: a row of the DEVICES table.
 */
public class DevicePersistenceHistorical
{
  public Device device = null;

  /**
   * Needed by Jackson to read a stored row back.
   */
  public DevicePersistenceHistorical() {}

  public DevicePersistenceHistorical(Device device)
  {
    this.device = device;
  }
}
