/*
 * Plain public figures that default to zero, false or empty arrays, serialized field by field.
 */
package art.library.model.devices.etd.status;

/**
 * The figures of a lane, a section or the total in one period.
 */
public class EtdStatusLane
{
  public int number = 0;
  public int status = 0;
  public int counting = 0;
  public int unclassified = 0;
  public int totalMeasurements = 0;
  public int correctMeasurements = 0;
  public double speed = 0;
  public float occupancy = 0;
  public double length = 0;
  public double distance = 0;
  /**
   * The arrays start empty rather than null, so a lane with no classification data is written as
   * [].
   */
  public int[] lengths = new int[0];
  public int[] speeds = new int[0];
  public int[][] speedxlength = new int[0][];
  public boolean congestionDetection = false;
  public boolean wrongWayVehicleDetection = false;
  public int direction = 0;
  public int overspeedCars = 0;
  public float heavyTrucks = 0;
  public double maxSpeed = 0;
}
