package art.servers.controller;

import art.library.model.devices.Device;

/**
 * The listener calls the public method of a subclass named by a request's operation.
 */
public class ListenerImplementation
{
  /**
   * A time given as ms, or as date text in the form of Device.getDate.
   */
  protected long getTimestamp(String value) throws Exception
  {
    // Only text of digits, with an optional leading minus, is read as ms. For example "0" gives 0
    // and "-5" gives -5. Anything else goes to Device.getTimestamp.
    return value.matches("-?\\d+") ? Long.parseLong(value) : Device.getTimestamp(value);
  }
}
