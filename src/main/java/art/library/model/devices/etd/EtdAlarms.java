/*
 * Holds a traffic counter's alarms, one public long field per condition. Device.getAlarm and
 * Device.setAlarm reach these fields by name through reflection, so renaming a field changes both
 * the name that callers must pass and the key in stored JSON. DeviceAlarms.clear resets every
 * field to 0.
 */
package art.library.model.devices.etd;

import art.library.model.devices.DeviceAlarms;

public class EtdAlarms extends DeviceAlarms
{
  /**
   * Each field holds the time in ms at which the alarm went on, or 0 while it is off;
   * setAlarm(name, true) keeps an earlier start time instead of overwriting it.
   */
  public long alarm_offline = 0;
  public long alarm_invalid = 0;
  public long alarm_batteries_disconnected = 0;
  public long alarm_power_stopped = 0;
  public long alarm_abnormal_state = 0;
  public long alarm_terminal = 0;
  public long alarm_open_door = 0;
  public long alarm_mains_voltage_error = 0;
  public long alarm_batteries_low = 0;
  public long alarm_clock_failure = 0;
  public long alarm_lanes = 0;
  public long alarm_reading_error_memory = 0;
  public long alarm_ram_short_circuit_address = 0;
  public long alarm_ram_short_circuit_data = 0;
  public long alarm_ram_uninitialized = 0;
  public long alarm_flash_model_error = 0;
  public long alarm_flash_lack_communication = 0;
  public long alarm_flash_uninitialized = 0;
  public long alarm_fram_lack_communication = 0;
  public long alarm_fram_uninitialized = 0;
  public long alarm_rtc_lack_communication = 0;
  public long alarm_rtc_uninitialized = 0;
  public long alarm_wiznet_no_communication = 0;
  public long alarm_wiznet_uninitialized = 0;
  /**
   * The cpld_hw and cpld_sw groups share the same seven conditions.
   */
  public long alarm_cpld_hw_lack_buffer_space = 0;
  public long alarm_cpld_hw_overflow = 0;
  public long alarm_cpld_hw_unknown_state = 0;
  public long alarm_cpld_hw_unknown_command = 0;
  public long alarm_cpld_hw_exceeded_limit = 0;
  public long alarm_cpld_hw_write_error = 0;
  public long alarm_cpld_hw_unknown_error = 0;
  public long alarm_cpld_sw_lack_buffer_space = 0;
  public long alarm_cpld_sw_overflow = 0;
  public long alarm_cpld_sw_unknown_state = 0;
  public long alarm_cpld_sw_unknown_command = 0;
  public long alarm_cpld_sw_exceeded_limit = 0;
  public long alarm_cpld_sw_write_error = 0;
  public long alarm_cpld_sw_unknown_error = 0;
}
