package art.servers;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.etd.Etd;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Starts the server through EtdServer.main, in the working directory of the test JVM, with the
 * ETDs given, its own in-memory database and a free listener port.
 */
public class TestServer
{
  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory database for the life of the JVM, so tests can read it
   * outside the server. NON_KEYWORDS=VALUE lets VALUE serve as a column name.
   */
  public static final String DATABASE = "jdbc:h2:mem:etdserver;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";

  public static int freePort() throws Exception
  {
    // The socket is closed before returning. The port is only free when checked, and something
    // else may take it before use.
    try (ServerSocket socket = new ServerSocket(0))
    {
      return socket.getLocalPort();
    }
  }

  /**
   * etds is the JSON array of EtdInformation; etdConfiguration and dpsConfiguration the JSON
   * arrays of the configuration's "Etd" and "DPS".
   */
  public static void start(String etds, String etdConfiguration, String dpsConfiguration, String... args) throws Exception
  {
    // Written to the working directory where EtdServer.main reads it. Each start overwrites the
    // previous one's file.
    Files.writeString(new File("art.servers.etdserver.etds.json").toPath(), etds);
    // Every start picks a fresh listener port.
    Files.writeString(new File("art.servers.etdserver.json").toPath(), "{\"Configuration\": {\"Listener port\": " + freePort()
        + ", \"Database\": \"" + DATABASE + "\", \"Etd\": " + etdConfiguration + ", \"DPS\": " + dpsConfiguration + "}}");
    EtdServer.main(args);
  }

  public static void start(String etds) throws Exception
  {
    start(etds, "[]", "[]");
  }

  public static InteropResponse query(String operation, String... namesValues) throws Exception
  {
    InteropParameters parameters = new InteropParameters();
    parameters.addParameter("operation", operation);
    // Arguments go in name, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < namesValues.length; i += 2) parameters.addParameter(namesValues[i], namesValues[i + 1]);
    return (InteropResponse) Serialization.invoke("get", parameters, "127.0.0.1", Shared.controllerListener.getPort(), 10000);
  }

  public static Etd etd(String identifier)
  {
    for (Device device : Shared.model.getDevices())
    {
      if (device.getIdentifier().equals(identifier)) return (Etd) device;
    }
    // null when the model has no device with that identifier.
    return null;
  }

  /**
   * Waits up to timeout ms for the condition; tells whether it came true.
   */
  public static boolean await(BooleanSupplier condition, long timeout) throws Exception
  {
    // Polls every 100 ms. A RuntimeException from the condition, for example while a status is
    // still null, counts as not yet true.
    long end = System.currentTimeMillis() + timeout;
    while (System.currentTimeMillis() < end)
    {
      try
      {
        if (condition.getAsBoolean()) return true;
      }
      catch (RuntimeException e) {}
      Thread.sleep(100);
    }
    return false;
  }
}
