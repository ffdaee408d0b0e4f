package art.servers.etdserver;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.library.utils.common.TimeUtils;
import art.servers.TestServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.DpsServer;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * DPS: ETDs count the vehicles of their mapped DPS lanes, polled by the DPS controllers from the
 * DPS server, and take the DPS alarms.
 */
public class DpsTest
{
	/**
	 * Start of the 2 s period holding the vehicles. An ETD that has read it shows period + 2000.
	 */
	private static long period;

	@BeforeAll
	public static void start() throws Exception
	{
		// %1$d reuses the single argument for the name. Lanes 1 and 2 form section 1, and lane 3
		// forms section 2.
		String etd = "{\"identifier\":\"etd-dps-%d\",\"name\":\"DPS %1$d\",\"protocol\":\"DPS\",\"polling\":1,\"period\":2,\"lLane\":[{\"number\":1},{\"number\":2},{\"number\":3}],"
				+ "\"lSection\":[{\"number\":1,\"llane\":[1,2]},{\"number\":2,\"llane\":[3]}],"
				+ "\"lLengthClassification\":[{\"identifier\":1,\"lowerLimit\":0,\"upperLimit\":6},{\"identifier\":2,\"lowerLimit\":6.01,\"upperLimit\":30}],"
				+ "\"lSpeedClassification\":[{\"identifier\":1,\"lowerLimit\":0,\"upperLimit\":80},{\"identifier\":2,\"lowerLimit\":80.01,\"upperLimit\":255}]}";
		String lane = "{\"Lane\":%d,\"Dps\":\"%s\",\"Dps lane\":%d}";
		// etd-dps-1 takes all lanes from dps-1 and etd-dps-2 only from dps-2. etd-dps-3 takes one
		// lane from each.
		TestServer.start("[" + String.format(etd, 1) + "," + String.format(etd, 2) + "," + String.format(etd, 3) + "]",
				"[{\"Identifier\":\"etd-dps-1\",\"DPS\":\"dps-1\",\"Lanes\":[" + String.format(lane, 1, "dps-1", 1) + "," + String.format(lane, 2, "dps-1", 2) + "," + String.format(lane, 3, "dps-1", 3) + "]},"
				+ "{\"Identifier\":\"etd-dps-2\",\"DPS\":\"dps-2\",\"Lanes\":[" + String.format(lane, 1, "dps-2", 1) + "]},"
				+ "{\"Identifier\":\"etd-dps-3\",\"DPS\":\"dps-2\",\"Lanes\":[" + String.format(lane, 1, "dps-2", 1) + "," + String.format(lane, 2, "dps-1", 3) + "]}]",
				"[{\"Identifier\":\"dps-1\",\"Polling\":200},{\"Identifier\":\"dps-2\",\"Polling\":200}]", "-dps");
		// The vehicles fall early in the next whole period of 2 s, which the ETDs read once it is over.
		period = TimeUtils.thisperiod(2) + 2000;
		// The vehicle 2500 ms in falls past the 2 s period and is not counted, so lane 1 holds
		// two.
		new DpsServer(0, TestServer.DATABASE, List.of("dps dps-1 alarm_battery", "dps dps-2 alarm_offline",
				"dps-1 1 300 80 4.0 200", "dps-1 1 700 100 5.0 300", "dps-1 2 1000 60 12.0 600", "dps-1 2 900 70 0 100",
				"dps-1 3 1200 120 4.4 150", "dps-1 1 2500 50 4.0 100"), period).start();
	}

	@Test
	public void countsTheVehiclesOfItsDpsLanes() throws Exception
	{
		Etd[] seen = new Etd[1];
		// The checks run on the clone taken when the timestamp matched, so a later period cannot
		// change values mid-check.
		assertTrue(TestServer.await(() -> (seen[0] = (Etd) Serialization.clone(TestServer.etd("etd-dps-1"))).status.measurementTimestamp == period + 2000, 10000));
		Etd etd = seen[0];
		// The vehicle of lane 2 with a speed and no length is unclassified: its speed stays out of
		// the mean speed, and it counts in the first length class.
		check(etd.status.getLane(1), 2, 0, 90, 4.5, 25f, new int[] {2, 0}, new int[] {1, 1});
		// Occupancy (600 + 100) ms of 2 s = 35 %. The 0 length vehicle goes to length class 1.
		check(etd.status.getLane(2), 2, 1, 60, 12, 35f, new int[] {1, 1}, new int[] {2, 0});
		// 150 ms of 2 s = 7.5 %.
		check(etd.status.getLane(3), 1, 0, 120, 4.4, 7.5f, new int[] {1, 0}, new int[] {0, 1});
		// Speed (80 + 100 + 60) / 3 = 80. Length (4 + 5 + 12) / 3 = 7. Occupancy (25 + 35) / 2 =
		// 30.
		check(etd.status.lsection.get(0), 4, 1, 80, 7, 30f, new int[] {3, 1}, new int[] {3, 1});
		check(etd.status.lsection.get(1), 1, 0, 120, 4.4, 7.5f, new int[] {1, 0}, new int[] {0, 1});
		// Speed (80 + 100 + 60 + 120) / 4 = 90. Length 25.4 / 4 = 6.35, shown as 6.3. Occupancy
		// (25 + 35 + 7.5) / 3 = 22.5.
		check(etd.status.total, 5, 1, 90, 6.3, 22.5f, new int[] {4, 1}, new int[] {3, 2});
		// Rows are speed classes and columns length classes. Speed class 1 holds 80/4.0, 70/0 and
		// 60/12; speed class 2 holds 100/5.0 and 120/4.4.
		assertArrayEquals(new int[][] {{2, 1}, {2, 0}}, etd.status.total.speedxlength);
		// dps-1's alarm_battery shows here as alarm_batteries_disconnected.
		assertTrue(etd.alarms.alarm_batteries_disconnected > 0);
		assertEquals(0, etd.alarms.alarm_power_stopped);
		assertEquals(0, etd.alarms.alarm_offline);
	}

	private static void check(EtdStatusLane lane, int counting, int unclassified, double speed, double length, float occupancy, int[] lengths, int[] speeds)
	{
		assertEquals(counting, lane.counting);
		assertEquals(unclassified, lane.unclassified);
		assertEquals(speed, lane.speed);
		assertEquals(length, lane.length);
		assertEquals(occupancy, lane.occupancy);
		assertArrayEquals(lengths, lane.lengths);
		assertArrayEquals(speeds, lane.speeds);
	}

	@Test
	public void offlineWhenEveryDpsIsOffline() throws Exception
	{
		// etd-dps-3 has an offline DPS too, but one of its lanes comes from the online dps-1.
		Etd etd3 = TestServer.etd("etd-dps-3");
		assertTrue(TestServer.await(() -> etd3.status.measurementTimestamp > 0, 10000));
		assertEquals(0, etd3.alarms.alarm_offline);
		// Gives the DPS controllers time to pass dps-2's offline state to etd-dps-2.
		Thread.sleep(1500);
		assertTrue(TestServer.etd("etd-dps-2").alarms.alarm_offline > 0);
	}
}
