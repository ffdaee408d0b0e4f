package art.servers;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.servers.configuration.Configuration;
import art.servers.controller.FactoryController;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The devices of a server, one per entry of its file "application.model.json"; published states
 * are stored in the database.
 */
public class Model
{
  public FactoryController factoryController = null;

  private final List<Device> ldevice = new ArrayList<Device>();

  public Model(Configuration configuration, String modelName, String deviceClassName, String informationClassName) throws Exception
  {
    Class<?> informationClass = Class.forName(informationClassName);
    // Reads <application name>.<modelName>.json as an array of the information class. Each entry
    // becomes one device.
    Object[] linformation = (Object[]) Serialization.deserialize(Array.newInstance(informationClass, 0).getClass(), new File(Shared.getApplicationName() + "." + modelName + ".json"));
    for (Object information : linformation)
    {
      // The device class needs a public constructor taking exactly the information class.
      ldevice.add((Device) Class.forName(deviceClassName).getConstructor(informationClass).newInstance(information));
    }
  }

  public List<Device> getDevices()
  {
    return ldevice;
  }

  public boolean existsDevice(String identifier)
  {
    for (Device device : ldevice)
    {
      if (device.getIdentifier().equalsIgnoreCase(identifier)) return true;
    }
    return false;
  }

  /**
   * A device of another server, as stored in the database.
   */
  public Device getDeviceExternal(String identifier) throws Exception
  {
    return Shared.controllerDatabase.timeless_getDevice(identifier);
  }

  /**
   * Copies the updated state into the original; when it changed, stores it, and when its status
   * changed, stores that status too.
   */
  public boolean updateDevice(Device original, Device updated) throws Exception
  {
    // Locks the original so that concurrent updates of one device apply whole.
    synchronized (original)
    {
      // Equal JSON means there is nothing to copy or store.
      if (Serialization.serialize(original).equals(Serialization.serialize(updated))) return false;
      // This comparison must run before the copy, because the copy overwrites the original's
      // status.
      boolean statusChanged = !Serialization.serialize(original.getDeviceStatus()).equals(Serialization.serialize(updated.getDeviceStatus()));
      // Copies every instance field up the hierarchy, Device's private ones included. The original
      // object is kept, but it now shares the updated object's field values, since references are
      // not copied.
      for (Class<?> c = updated.getClass(); c != Object.class; c = c.getSuperclass())
      {
        for (Field field : c.getDeclaredFields())
        {
          if (Modifier.isStatic(field.getModifiers())) continue;
          field.setAccessible(true);
          field.set(original, field.get(updated));
        }
      }
      Shared.controllerDatabase.timeless_store(original);
      // Devices without a status never get a historical row.
      if (statusChanged && original.getDeviceStatus() != null) Shared.controllerDatabase.historical_store(original);
      return true;
    }
  }
}
