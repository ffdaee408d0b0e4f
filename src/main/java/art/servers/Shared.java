/*
 * Holds a server's state in static fields that are set at startup and read by every part. Also
 * prints log lines stamped with the time, and finds a device controller by its identifier.
 */
package art.servers;

import art.library.model.devices.Device;
import art.servers.configuration.Configuration;
import art.servers.controller.ControllerDatabase;
import art.servers.controller.ControllerDevice;
import art.servers.controller.ControllerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What every part of a server shares: its model, configuration, database, listener and controllers.
 * Messages have no translations: a message is its key.
 */
public class Shared
{
  public static Model model = null;
  public static Configuration configuration = null;
  public static ControllerDatabase controllerDatabase = null;
  public static ControllerListener controllerListener = null;
  /**
   * Copy-on-write, so getDeviceController can iterate while other threads add controllers.
   */
  public static List<ControllerDevice> lcontroller = new CopyOnWriteArrayList<ControllerDevice>();

  private static String applicationName = null;
  /**
   * Starts true, and nothing here changes it.
   */
  private static boolean serverEnabled = true;

  public static String getApplicationName()
  {
    return applicationName;
  }

  public static void setApplicationName(String name)
  {
    applicationName = name;
  }

  /**
   * Nothing reads the code: it is not kept.
   */
  public static void setApplicationCode(String code)
  {
  }

  public static boolean isServerEnabled()
  {
    return serverEnabled;
  }

  public static String getMessage(String key)
  {
    // Both getMessage forms return the key unchanged, whatever the language.
    return key;
  }

  public static String getMessage(String language, String key)
  {
    return key;
  }

  public static void println(String name, String message)
  {
    // Each line starts with the current time as yyyy-MM-dd HH:mm:ss.SSS, followed by the name and
    // the message.
    System.out.println(Device.getDate(System.currentTimeMillis()) + " " + name + ": " + message);
  }

  public static void println(String name, Throwable e)
  {
    println(name, e.toString());
  }

  public static void println(String trace, boolean console)
  {
    // Prints the trace as given, with no timestamp, and only when console is true.
    if (console) System.out.println(trace);
  }

  public static void printstack(String name, Exception e)
  {
    println(name, e);
    e.printStackTrace();
  }

  public static ControllerDevice getDeviceController(String identifier) throws ServerException
  {
    for (ControllerDevice controller : lcontroller)
    {
      // Identifiers match ignoring case; the first match is returned, and when nothing matches a
      // ServerException is thrown instead of returning null.
      if (controller.getDevice().getIdentifier().equalsIgnoreCase(identifier)) return controller;
    }
    throw new ServerException("Device not found");
  }
}
