package art.library.model.devices;

/**
 * The measurement timestamp is one value: a long in ms, read as date text through its accessors.
 */
public class DeviceStatus
{
  public long measurementTimestamp = 0;

  /**
   * Formats in the default time zone. A value of 0 gives the epoch in that zone.
   */
  public String getMeasurementTimestamp()
  {
    return Device.getDate(measurementTimestamp);
  }

  public void setMeasurementTimestamp(String date)
  {
    try
    {
      measurementTimestamp = Device.getTimestamp(date);
    }
    catch (Exception e)
    {
      // A parse failure is rethrown unchecked, with the text as its message.
      throw new IllegalArgumentException(date, e);
    }
  }
}
