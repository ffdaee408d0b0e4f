package art.servers.controller;

import art.library.model.devices.Device;

/**
 * The controller of one device of the model.
 */
public class ControllerDevice extends Controller
{
  /**
   * The device this controller works for, fixed when the controller is built.
   */
  private final Device device;

  public ControllerDevice(Device device)
  {
    this.device = device;
  }

  public Device getDevice()
  {
    return device;
  }
}
