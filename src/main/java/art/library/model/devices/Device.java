package art.library.model.devices;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.text.SimpleDateFormat;

/**
 * A device of a model: its information (which holds its identifier), its status and its alarms.
 * Stored with its class name, so a persisted device reads back as the class it was.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "@class")
public abstract class Device
{
  /**
   * Date text down to the ms, in the default time zone; shared by getDate and getTimestamp.
   */
  private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

  private long lastTimestampStatusUpdate = 0;

  public abstract DeviceInformation getDeviceInformation();

  public abstract DeviceStatus getDeviceStatus();

  public abstract DeviceAlarms getDeviceAlarms();

  public String getIdentifier()
  {
    return getDeviceInformation().identifier;
  }

  public static String getDate(long timestamp)
  {
    // A new formatter on every call, because SimpleDateFormat is not thread-safe.
    return new SimpleDateFormat(DATE_FORMAT).format(timestamp);
  }

  public static long getTimestamp(String date) throws Exception
  {
    return new SimpleDateFormat(DATE_FORMAT).parse(date).getTime();
  }

  public long getAlarm(String name) throws Exception
  {
    // The name must be a public long field of the alarms' class; otherwise reflection throws.
    return getDeviceAlarms().getClass().getField(name).getLong(getDeviceAlarms());
  }

  /**
   * An alarm that goes on keeps the time it went on; one that goes off is 0.
   */
  public void setAlarm(String name, boolean value) throws Exception
  {
    if (!value) setAlarm(name, 0L);
    else if (getAlarm(name) <= 0) setAlarm(name, System.currentTimeMillis());
  }

  public void setAlarm(String name, long value) throws Exception
  {
    getDeviceAlarms().getClass().getField(name).setLong(getDeviceAlarms(), value);
  }

  public long getLastTimestampStatusUpdate()
  {
    return lastTimestampStatusUpdate;
  }

  public void setLastTimestampStatusUpdate(long timestamp)
  {
    lastTimestampStatusUpdate = timestamp;
  }
}
