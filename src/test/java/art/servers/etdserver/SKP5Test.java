package art.servers.etdserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.library.model.devices.Device;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.EtdStatus;
import art.servers.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.SKP5StandIn;

/**
 * The SKP5 job through ControllerSKP5 against the SOAP stand-in, then with the stand-in stopped.
 */
public class SKP5Test
{
  @Test
  public void pollsCountsAndAlarmsThenGoesOffline() throws Exception
  {
    Path input = Path.of("skp5.txt");
    Files.writeString(input, "door open\npower off\n"
        + "speed 1 1 4\nspeed 1 2 6\nspeed 2 2 3\ncar 1 1 9\ncar 1 2 1\ncar 2 1 3\nmax 1 131.5\nmax 2 97\n");
    int port = TestServer.freePort();
    SKP5StandIn standIn = new SKP5StandIn(port, input);
    standIn.start();
    TestServer.start("[{\"identifier\": \"etd-skp5-1\", \"name\": \"SKP5 1\", \"protocol\": \"SKP5\", \"polling\": 1, \"period\": 60,"
        + " \"connection\": {\"address\": \"127.0.0.1\", \"port\": " + port + ", \"timeout\": 2000, \"user\": \"u\", \"password\": \"p\"},"
        + " \"lLane\": [{\"number\": 1}, {\"number\": 2}], \"lSection\": [{\"number\": 1, \"llane\": [1, 2]}],"
        + " \"lSpeedClassification\": [{\"identifier\": 1, \"lowerLimit\": 0, \"upperLimit\": 80}, {\"identifier\": 2, \"lowerLimit\": 80, \"upperLimit\": 250}],"
        + " \"lLengthClassification\": [{\"identifier\": 1, \"lowerLimit\": 0, \"upperLimit\": 7}, {\"identifier\": 2, \"lowerLimit\": 7, \"upperLimit\": 30}]}]");

    assertTrue(TestServer.await(() -> TestServer.etd("etd-skp5-1").status != null, 20000));
    Etd etd = TestServer.etd("etd-skp5-1");
    EtdStatus status = etd.status;
    assertEquals(60, status.period);
    assertEquals(0, Device.getTimestamp(status.getMeasurementTimestamp()) % 60000);
    assertArrayEquals(new int[] {4, 6}, status.getLane(1).speeds);
    assertArrayEquals(new int[] {9, 1}, status.getLane(1).lengths);
    assertEquals(10, status.getLane(1).counting);
    assertEquals(131.5, status.getLane(1).maxSpeed);
    assertArrayEquals(new int[] {0, 3}, status.getLane(2).speeds);
    assertEquals(3, status.getLane(2).counting);
    assertEquals(97.0, status.getLane(2).maxSpeed);
    assertArrayEquals(new int[] {4, 9}, status.getSection(1).speeds);
    assertArrayEquals(new int[] {12, 1}, status.getSection(1).lengths);
    assertEquals(13, status.getSection(1).counting);
    assertEquals(13, status.total.counting);
    assertTrue(etd.alarms.alarm_open_door > 0);
    assertTrue(etd.alarms.alarm_mains_voltage_error > 0);
    assertEquals(0, etd.alarms.alarm_offline);

    // Offline: the next poll after the stand-in stops sets alarm_offline and clears the others.
    standIn.close();
    assertTrue(TestServer.await(() -> TestServer.etd("etd-skp5-1").alarms.alarm_offline > 0, 20000));
    assertEquals(0, TestServer.etd("etd-skp5-1").alarms.alarm_open_door);
  }
}
