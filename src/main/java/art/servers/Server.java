/*
 * Starts a server in two steps. preinitialise reads the configuration; postinitialise then opens
 * the database and starts the listener, and it needs that configuration. The command-line helpers
 * match flags without regard to case.
 */
package art.servers;

import art.library.interop.serialization.Serialization;
import art.servers.controller.ControllerDatabase;
import art.servers.controller.ControllerListener;
import com.fasterxml.jackson.databind.DeserializationFeature;

import java.io.File;

/**
 * Start of a server: flags, the configuration file named after the application, the database and
 * the listener.
 */
public class Server
{
  public static boolean existParameter(String[] args, String flag)
  {
    for (String arg : args)
    {
      if (arg.equalsIgnoreCase(flag)) return true;
    }
    return false;
  }

  public static String getParameter(String[] args, String flag)
  {
    // The loop stops before the last argument, so a flag given last has no value and yields null.
    for (int i = 0; i < args.length - 1; i++)
    {
      if (args[i].equalsIgnoreCase(flag)) return args[i + 1];
    }
    return null;
  }

  public static void preinitialise(String[] args, Class<?> configurationClass) throws Exception
  {
    File file = new File(Shared.getApplicationName() + ".json");
    // The file must wrap the configuration in one root key, which is unwrapped before the rest is
    // read as the given class; that class must extend Configuration.
    Shared.configuration = (art.servers.configuration.Configuration) Serialization.mapper.readerFor(configurationClass)
        .with(DeserializationFeature.UNWRAP_ROOT_VALUE).readValue(file);
  }

  public static void postinitialise(String[] args) throws Exception
  {
    Shared.controllerDatabase = new ControllerDatabase(Shared.configuration.database);
    Shared.controllerListener = new ControllerListener(Shared.configuration.listenerPort);
    Shared.controllerListener.start();
  }
}
