package art.library.model.devices.etd.information;

/**
 * A length (m) or speed (km/h) class.
 */
public class EtdClassification
{
  public int identifier = 0;
  public String description = null;
  /**
   * Limits in the unit of the class's kind: m for length, km/h for speed.
   */
  public float lowerLimit = 0;
  public float upperLimit = 0;
}
