/*
 * Starts the server once with one ETD per protocol in CONTROLLERS, each connecting to a port found
 * free and then released. It checks that each ETD gets a controller of its mapped class and that
 * the specific file's entries join the configured ETDs. It also checks that listener errors reach
 * the client as exceptions carrying the server's message. The second test runs EtdServer in a
 * separate JVM in an empty directory and expects exit code 1 with an error naming the missing
 * configuration file.
 */
package art.servers;

import art.servers.etdserver.configuration.Configuration;
import art.servers.etdserver.controller.*;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The start: one controller per device, of the class its protocol names; the specific file's ETDs
 * added to the configuration; the listener's errors. And a start without its files.
 */
public class EtdServerTest
{
  /**
   * The keys double as device protocols and identifier suffixes, so the expected controller count
   * is the map size, nine.
   */
  static final Map<String, Class<?>> CONTROLLERS = Map.of("SKP3", ControllerSKP3.class, "SKP5", ControllerSKP5.class,
      "DIAMOND", ControllerDiamond.class, "DIAMOND-RAW", ControllerDiamondRaw.class, "M-CONTROLLER", ControllerMController.class,
      "RTMS", ControllerRTMS.class, "DIAMONDV", ControllerVirtualEtd.class, "DGT ERU", ControllerEtdDgtEru.class, "DPS", ControllerEtdDPS.class);

  @Test
  void startsAControllerPerDeviceAndAnswers() throws Exception
  {
    // Every device points at a closed port.
    int port = TestServer.freePort();
    String etds = "";
    for (String protocol : CONTROLLERS.keySet())
    {
      etds += (etds.isEmpty() ? "" : ",") + "{\"identifier\":\"etd-" + protocol + "\",\"name\":\"" + protocol + "\",\"protocol\":\"" + protocol + "\",\"polling\":1,\"period\":60,"
          + "\"connection\":{\"address\":\"127.0.0.1\",\"port\":" + port + ",\"timeout\":200},\"connectionEru\":{\"address\":\"127.0.0.1\",\"port\":" + port + ",\"timeout\":200}}";
    }
    File specific = new File("art.servers.etdserver.specific.json");
    // etd-12 has no DPS entry and etd-13 names dps-7; the finally block deletes the file even if
    // start fails.
    Files.writeString(specific.toPath(), "[{\"Identifier\":\"etd-12\"},{\"Identifier\":\"etd-13\",\"DPS\":\"dps-7\"}]");
    try
    {
      TestServer.start("[" + etds + "]", "[{\"Identifier\":\"etd-DPS\",\"DPS\":\"dps-1\"}]", "[]");
    }
    finally
    {
      specific.delete();
    }

    // Controllers appear while the server starts, so the test polls for up to 10 s rather than
    // checking once.
    assertTrue(TestServer.await(() -> Shared.lcontroller.size() == CONTROLLERS.size(), 10000));
    for (String protocol : CONTROLLERS.keySet())
    {
      assertEquals(CONTROLLERS.get(protocol), Shared.getDeviceController("etd-" + protocol).getClass());
    }
    Configuration configuration = (Configuration) Shared.configuration;
    // etd-12 gave no DPS, yet "dps-12" is expected, matching the number in its identifier.
    assertEquals("dps-12", configuration.getConfigurationEtd("etd-12").dpsIdentifier);
    assertEquals("dps-7", configuration.getConfigurationEtd("etd-13").dpsIdentifier);
    // Three entries: etd-DPS from the main configuration, plus etd-12 and etd-13 from the specific
    // file.
    assertEquals(3, configuration.letd.size());

    // query throws when the answer carries an error, and the exception's message is that error's
    // text.
    Exception e = assertThrows(Exception.class, () -> TestServer.query("getRealtimeTrafficData", "identifier", "etd-nowhere", "timestamp1", "0", "timestamp2", "1"));
    assertEquals("Device not found", e.getMessage());
    e = assertThrows(Exception.class, () -> TestServer.query("getRealtimeTrafficData", "identifier", "etd-SKP3", "timestamp1", "0", "timestamp2", "1"));
    assertEquals("Not supported", e.getMessage());
  }

  @Test
  void failedStartSaysWhyAndEnds() throws Exception
  {
    // The directory is created under the working directory and left empty, so the child JVM finds
    // no configuration file.
    Path folder = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "empty");
    Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true",
        "-cp", System.getProperty("java.class.path"), EtdServer.class.getName()).directory(folder.toFile()).redirectErrorStream(true).start();
    // All output is read to end of stream before waitFor, so the child cannot block on a full
    // pipe; redirectErrorStream puts its error text in this output.
    String output = new String(process.getInputStream().readAllBytes());
    assertEquals(1, process.waitFor());
    assertTrue(output.contains("Error: art.servers.etdserver.json "), output);
    Files.delete(folder);
  }
}
