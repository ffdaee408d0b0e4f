package art.servers.controller;

import art.library.model.devices.Device;
import art.servers.Shared;

/**
 * Hands each device of the model to addController.
 */
public abstract class FactoryController extends Controller
{
  public abstract ControllerDevice addController(Device device);

  public void run()
  {
    // One call per device, in the model's order. What addController returns is not kept here.
    for (Device device : Shared.model.getDevices()) addController(device);
  }
}
