package art.library.model.devices.dps.types;

/**
 * A vehicle seen by a DPS: occupancy in ms, speed in km/h, length in m.
 */
public class DPSVehicle
{
  public long timestamp = 0;
  public String device = null;
  public int lane = 0;
  /**
   * Starts at -1, apart from any measured speed.
   */
  public double speed = -1;
  public double length = 0;
  public float occupancy = 0;
}
