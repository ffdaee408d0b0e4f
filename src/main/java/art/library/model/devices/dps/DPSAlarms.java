/*
 * Each DPS alarm holds its start time in ms, or 0.
 */
package art.library.model.devices.dps;

import art.library.model.devices.DeviceAlarms;

public class DPSAlarms extends DeviceAlarms
{
  public long alarm_offline = 0;
  public long alarm_battery = 0;
  public long alarm_magnetometer = 0;
}
