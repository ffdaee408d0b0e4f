package art.servers.etdserver;

import art.library.model.devices.Device;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.EtdStatus;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.servers.TestServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.DiamondCounter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The DIAMOND job: ControllerDiamond against the counter stand-in, whose file holds gap (0x94)
 * records between the speed and length records of each interval; and a wrong password.
 */
public class DiamondTest
{
  /**
   * The header lines are followed by one line per interval; with start 10:00, 15 minutes and a
   * period of 900 s, the published periods are expected to be 10:15 and 10:30.
   */
  static final String INPUT = "password 1234\nversion 512\nstart 2024-05-10 10:00\nminutes 15\nlengths 520 1000 1200 1500 1800 2000 2400\n"
      + "0 0 0 0 0 3 1 0 0 0 0 0 0 0 0 0 0 ; 3 0 0 1 0 0 0 0 ; 1 2 0 1 | 0 0 0 0 0 0 0 0 2 0 0 0 0 0 0 0 0 ; 0 1 0 0 0 0 0 1 ; 0 1 1 0\n"
      + "0 0 0 0 2 0 0 0 0 0 0 0 0 0 0 0 0 ; 2 0 0 0 0 0 0 0 ; 1 0 0 1 | 0 0 0 0 0 0 1 1 0 0 0 0 0 0 0 0 0 ; 0 0 1 0 0 0 1 0 ; 0 0 2 0\n";

  /**
   * Server threads write to this buffer through the console copy while a test reads it, so both
   * sides synchronize on it.
   */
  static final ByteArrayOutputStream out = new ByteArrayOutputStream();

  static String etd(String identifier, int port, String password)
  {
    String classes = "";
    // Builds seven length classes whose limits are i-1 to i, so class 1 is 0 to 1 and class 7 is 6
    // to 7.
    for (int i = 1; i <= 7; i++) classes += (i > 1 ? "," : "") + "{\"identifier\": " + i + ", \"lowerLimit\": " + (i - 1) + ", \"upperLimit\": " + i + "}";
    return "{\"identifier\": \"" + identifier + "\", \"name\": \"" + identifier + "\", \"protocol\": \"DIAMOND\", \"polling\": 5, \"period\": 900,"
        + " \"connection\": {\"address\": \"127.0.0.1\", \"port\": " + port + ", \"timeout\": 300, \"password\": \"" + password + "\"},"
        + " \"lLane\": [{\"number\": 1}, {\"number\": 2}], \"lSection\": [{\"number\": 1, \"llane\": [1, 2]}],"
        + " \"lLengthClassification\": [" + classes + "], \"speedLimit\": 70}";
  }

  @BeforeAll
  static void start() throws Exception
  {
    PrintStream console = System.out;
    // Each byte goes to the real console and to the buffer; the stream is set before the server
    // starts, so every message the server logs is captured.
    System.setOut(new PrintStream(new OutputStream()
    {
      public void write(int b)
      {
        console.write(b);
        synchronized (out) { out.write(b); }
      }
    }, true));
    Files.writeString(new File("diamond.txt").toPath(), INPUT);
    int port = TestServer.freePort();
    new DiamondCounter(port, "diamond.txt").start();
    TestServer.start("[" + etd("etd-diamond-1", port, "1234") + "," + etd("etd-diamond-2", port, "9999") + "]");
  }

  @Test
  void publishesEachNewPeriod() throws Exception
  {
    Etd etd = TestServer.etd("etd-diamond-1");
    // 10:30 is the end of the second interval, so once it shows, both intervals have been read.
    assertTrue(TestServer.await(() -> etd.status.getMeasurementTimestamp().equals("2024-05-10 10:30:00.000"), 60000));
    assertEquals(0, etd.alarms.alarm_offline);
    assertEquals("5.12", etd.information.firmwareVersion);
    // No speed classes are configured for the device, yet 17 are expected after polling.
    assertEquals(17, etd.information.lSpeedClassification.size());
    EtdStatusLane lane1 = etd.status.getLane(1), lane2 = etd.status.getLane(2);
    assertEquals(2, lane1.counting);
    assertEquals(65, lane1.speed);
    assertEquals(2, lane1.speeds[4]);
    assertArrayEquals(new int[] {2, 0, 0, 0, 0, 0, 0}, lane1.lengths);
    assertEquals(2, lane2.counting);
    assertEquals(90, lane2.speed);
    assertEquals(1, lane2.speeds[6]);
    assertEquals(1, lane2.speeds[7]);
    assertArrayEquals(new int[] {0, 0, 1, 0, 0, 0, 1}, lane2.lengths);
    for (EtdStatusLane sum : new EtdStatusLane[] {etd.status.getSection(1), etd.status.total})
    {
      assertEquals(4, sum.counting);
      // (2 × 65 + 2 × 90) / 4 = 77.5, which is expected as 77.
      assertEquals(77, sum.speed);
      // The sum of the two lanes' length arrays, {2,0,0,0,0,0,0} + {0,0,1,0,0,0,1}.
      assertArrayEquals(new int[] {2, 0, 1, 0, 0, 0, 1}, sum.lengths);
    }
    // Both intervals of the file were published, each once.
    Thread.sleep(1000);
    List<String> periods = new ArrayList<String>();
    // Reads the server's in-memory H2 database by the same URL; DB_CLOSE_DELAY=-1 keeps it open
    // across connections.
    try (Connection connection = DriverManager.getConnection(TestServer.DATABASE);
        PreparedStatement statement = connection.prepareStatement("SELECT timestamp FROM DEVICES WHERE identifier = ? ORDER BY timestamp"))
    {
      statement.setString(1, "etd-diamond-1");
      try (ResultSet result = statement.executeQuery())
      {
        while (result.next()) periods.add(Device.getDate(result.getLong(1)));
      }
    }
    // Exactly two rows, so each interval was stored once and later polls of the same file added
    // none.
    assertEquals(List.of("2024-05-10 10:15:00.000", "2024-05-10 10:30:00.000"), periods);
  }

  @Test
  void wrongPasswordPublishesNoPeriod() throws Exception
  {
    // The error is only visible in the log, which reaches the test through the System.out copy
    // made in start.
    assertTrue(TestServer.await(() -> { synchronized (out) { return out.toString().contains("etd-diamond-2: java.lang.Exception: Device error 1"); } }, 60000));
    Etd etd = TestServer.etd("etd-diamond-2");
    // A zero measurement timestamp and no lanes show that no period was published.
    assertEquals(0, etd.status.measurementTimestamp);
    assertTrue(etd.status.llane.isEmpty());
  }
}
