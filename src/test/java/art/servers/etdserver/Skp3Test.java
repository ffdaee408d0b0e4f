package art.servers.etdserver;

import static org.junit.jupiter.api.Assertions.*;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.servers.TestServer;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import standin.Skp3Counter;

class Skp3Test
{
  private static final String INPUT = """
      serial 1234
      error 0002 FFFF
      timestamp 1700000000
      lane 1 count 100
      lane 1 lengths 85 0 15
      lane 1 speeds 0 0 0 0 40 60 0 0 0 0 0 0 0 0 0 0 0
      lane 1 speed 72.5
      lane 2 count 126
      lane 2 lengths 100 20 6
      lane 2 speeds 0 0 0 0 0 0 0 100 24 0 0 0 0 0 0 0 2
      lane 2 speed 95.3
      """;

  @Test
  void pollPublishesCountsAndRefusesAnotherSerial() throws Exception
  {
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    PrintStream out = System.out;
    // Every byte printed goes both to the console and to log, which the waits below search or
    // print on failure.
    System.setOut(new PrintStream(new OutputStream() { public void write(int b) { out.write(b); log.write(b); } }, true));

    Path input = Path.of("skp3.txt");
    Files.writeString(input, INPUT);
    int port = TestServer.freePort();
    Skp3Counter counter = new Skp3Counter(port, input);
    counter.start();
    String speeds = "";
    // Builds 17 speed classes: 0–30, then class i + 1 from 20 + 10i to 30 + 10i (30–40 up to
    // 170–180), and 180–255 last.
    for (int i = 0; i < 17; i++) speeds += (i > 0 ? "," : "") + "{\"identifier\":" + (i + 1) + ",\"lowerLimit\":" + (i == 0 ? 0 : 20 + 10 * i) + ",\"upperLimit\":" + (i == 0 ? 30 : i == 16 ? 255 : 30 + 10 * i) + "}";
    TestServer.start("[{\"identifier\":\"etd-skp3-1\",\"name\":\"SKP3 1\",\"protocol\":\"SKP3\",\"polling\":1,\"period\":60,\"serialNumber\":\"1234\",\"speedLimit\":70,"
        + "\"connection\":{\"address\":\"127.0.0.1\",\"port\":" + port + ",\"timeout\":2000},"
        + "\"lLane\":[{\"number\":1},{\"number\":2}],\"lSection\":[{\"number\":1,\"llane\":[1,2]}],"
        + "\"lLengthClassification\":[{\"identifier\":1,\"lowerLimit\":0,\"upperLimit\":7},{\"identifier\":2,\"lowerLimit\":7,\"upperLimit\":99}],"
        + "\"lSpeedClassification\":[" + speeds + "]}]");

    Etd etd = TestServer.etd("etd-skp3-1");
    assertTrue(TestServer.await(() -> etd.status.measurementTimestamp > 0, 20000), log.toString());
    EtdStatusLane l1 = etd.status.llane.get(0), l2 = etd.status.llane.get(1), s = etd.status.lsection.get(0), t = etd.status.total;
    // The input timestamp 1700000000 is in seconds; the status holds it in ms.
    assertEquals(1700000000000L, etd.status.measurementTimestamp);
    assertEquals(60, etd.status.period);
    assertEquals(100, l1.counting);
    // The three length values fold into the two configured classes. The first two are added (lane
    // 1: 85 + 0; lane 2: 100 + 20 = 120) and the third stays.
    assertArrayEquals(new int[] { 85, 15 }, l1.lengths);
    assertArrayEquals(new int[] { 0, 0, 0, 0, 40, 60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, l1.speeds);
    assertEquals(72.5, l1.speed);
    assertEquals(126, l2.counting);
    assertArrayEquals(new int[] { 120, 6 }, l2.lengths);
    assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0, 0, 100, 24, 0, 0, 0, 0, 0, 0, 0, 2 }, l2.speeds);
    assertEquals(95.3, l2.speed, 0.001);
    for (EtdStatusLane sum : new EtdStatusLane[] { s, t })
    {
      // Section and total both cover lanes 1 and 2: counting 100 + 126, lengths 85 + 120 and 15 +
      // 6, and speed classes added bin by bin.
      assertEquals(226, sum.counting);
      assertArrayEquals(new int[] { 205, 21 }, sum.lengths);
      assertArrayEquals(new int[] { 0, 0, 0, 0, 40, 60, 0, 100, 24, 0, 0, 0, 0, 0, 0, 0, 2 }, sum.speeds);
      // Expected 19170 / 226 = 84, by integer division of the counting-weighted whole speeds 72
      // and 95.
      assertEquals((100 * 72 + 126 * 95) / 226, (int) sum.speed);
    }
    assertEquals(0, etd.alarms.alarm_offline);
    assertTrue(etd.alarms.alarm_ram_uninitialized > 0);
    // The serial number read from the unit appears on the device the model returns for external
    // use.
    assertEquals("1234", ((Etd) Shared.model.getDeviceExternal("etd-skp3-1")).information.serialNumber);
    // 75.0 is the middle of lane 1's highest occupied speed class, 70–80. Of its 100 vehicles, 15
    // are in the 7–99 length class, which is 15 %.
    assertEquals(75.0, l1.maxSpeed);
    assertEquals(15.0f, l1.heavyTrucks);

    // A period with no vehicles: no maximum speed nor heavy-truck share is left from the last one.
    Files.writeString(input, "serial 1234\ntimestamp 1700000060\n");
    assertTrue(TestServer.await(() -> etd.status.measurementTimestamp == 1700000060000L, 20000));
    for (EtdStatusLane empty : new EtdStatusLane[] { etd.status.llane.get(0), etd.status.llane.get(1), etd.status.lsection.get(0), etd.status.total })
    {
      assertEquals(0, empty.counting);
      assertEquals(0.0, empty.maxSpeed);
      assertEquals(0.0f, empty.heavyTrucks);
    }

    // Another unit answers the status and traffic requests: refused, nothing published.
    String published = Serialization.serialize(etd);
    // Changing lane 1's count to 7 would show up in the serialized device if a reply were
    // accepted; the appended replyserial line makes the replies carry 4321.
    Files.writeString(input, INPUT.replace("lane 1 count 100", "lane 1 count 7") + "replyserial 4321\n");
    assertTrue(TestServer.await(() -> log.toString().contains("Message serial number incorrect"), 20000));
    // The device serializes exactly as it did before the wrong-serial replies.
    assertEquals(published, Serialization.serialize(etd));
    counter.close();
  }
}
