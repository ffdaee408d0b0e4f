package art.library.model.devices.etd.status;

/**
 * One vehicle seen by a counter: speed in km/h, length in cm.
 */
public class EtdStatusVehicle
{
  public long timestamp = 0;
  public int lane = 0;
  public double speed = 0;
  public int length = 0;
  public int axles = 0;
  /**
   * Null, not empty, when no spacing is given.
   */
  public int[] axlesSpacing = null;
}
