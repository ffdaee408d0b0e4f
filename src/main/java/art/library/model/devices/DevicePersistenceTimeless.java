package art.library.model.devices;

import java.util.ArrayList;
import java.util.List;

/**
 * The current state of a device: a row of the TIMELESS table.
 */
public class DevicePersistenceTimeless
{
  public Device device = null;

  public DevicePersistenceTimeless() {}

  public DevicePersistenceTimeless(Device device)
  {
    this.device = device;
  }

  /**
   * Every element must be a DevicePersistenceTimeless, or the cast throws. An empty list gives an
   * empty list.
   */
  public static List<Device> getDevices(List<Object> lobject)
  {
    List<Device> result = new ArrayList<Device>();
    for (Object object : lobject) result.add(((DevicePersistenceTimeless) object).device);
    return result;
  }
}
