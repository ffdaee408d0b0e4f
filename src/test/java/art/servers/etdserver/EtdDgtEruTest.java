package art.servers.etdserver;

import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.servers.ServerException;
import art.servers.TestServer;
import org.junit.jupiter.api.Test;
import standin.EruServer;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The DGT ERU job: ControllerEtdDgtEru polls the ERU server stand-in for etd 3 every second.
 */
public class EtdDgtEruTest {

	/**
	 * The date and lane lines reused by every version of the file; the second rewrite changes 100
	 * to 7 in them.
	 */
	private static final String LANES = "date 2024-03-15 10:15:00\n"
			+ "lane 1 100 12 85 45 30 1 90,10 5,60,35\nlane 2 50 6 95 42 60 1 48,2 0,20,30\n";

	@Test
	public void pollsAlarmsAndTrafficDataOfItsEtd() throws Exception {
		Path input = Path.of("eru.txt");
		Files.writeString(input, "etd 3\nstate online\nalarms open_door\nfailed 2\n" + LANES);
		try (EruServer eru = new EruServer(0, input).start()) {
			TestServer.start("[{\"identifier\": \"etd-eru-1\", \"name\": \"ERU 1\", \"protocol\": \"DGT ERU\", \"polling\": 1, \"period\": 60,"
					+ " \"connectionEru\": {\"eru\": \"eru-1\", \"etdNumber\": 3, \"address\": \"127.0.0.1\", \"port\": " + eru.getPort() + ", \"timeout\": 2000},"
					+ " \"lLane\": [{\"number\": 1}, {\"number\": 2}], \"lSection\": [{\"number\": 1, \"llane\": [1, 2]}],"
					+ " \"lLengthClassification\": [{\"identifier\": 1}, {\"identifier\": 2}],"
					+ " \"lSpeedClassification\": [{\"identifier\": 1}, {\"identifier\": 2}, {\"identifier\": 3}]},"
					+ " {\"identifier\": \"etd-eru-2\", \"name\": \"ERU 2\", \"protocol\": \"DGT ERU\", \"polling\": 1}]", "[]", "[]", "-etdlog", "etd-eru-1");
			Etd etd = TestServer.etd("etd-eru-1");
			// total is null until the first poll is published; 100 + 50 = 150 vehicles.
			assertTrue(TestServer.await(() -> etd.status.total != null && etd.status.total.counting == 150, 10000));
			// -etdlog names etd-eru-1: the other ETD gets no controller.
			assertThrows(ServerException.class, () -> art.servers.Shared.getDeviceController("etd-eru-2"));
			assertTrue(etd.alarms.alarm_open_door > 0);
			assertTrue(etd.alarms.alarm_lanes > 0);
			assertEquals(0, etd.alarms.alarm_offline);
			assertEquals(0, etd.alarms.alarm_terminal);
			assertEquals("2024-03-15 10:15:00.000", etd.status.getMeasurementTimestamp());
			EtdStatusLane lane = etd.status.getLane(1);
			assertEquals(100, lane.counting);
			assertEquals(12, lane.occupancy);
			assertEquals(85, lane.speed);
			assertEquals(45, lane.length);
			assertEquals(30, lane.distance);
			assertArrayEquals(new int[] { 90, 10 }, lane.lengths);
			assertArrayEquals(new int[] { 5, 60, 35 }, lane.speeds);
			for (EtdStatusLane sum : new EtdStatusLane[] { etd.status.getSection(1), etd.status.total }) {
				assertEquals(150, sum.counting);
				// Weighted by count: (100 × 85 + 50 × 95) / 150 = 88.3, expected as 88.
				assertEquals(88, sum.speed);
				// Weighted by count: (100 × 12 + 50 × 6) / 150 = 10.
				assertEquals(10.0f, sum.occupancy);
				assertEquals(4.4, sum.length, 1e-6);
				// Weighted by count: (100 × 30 + 50 × 60) / 150 = 40.
				assertEquals(40.0, sum.distance, 1e-6);
				// Lane sums: lengths {90+48, 10+2} = {138, 12}; the next line's speeds {5+0,
				// 60+20, 35+30} = {5, 80, 65}.
				assertArrayEquals(new int[] { 138, 12 }, sum.lengths);
				assertArrayEquals(new int[] { 5, 80, 65 }, sum.speeds);
				assertEquals(2, sum.correctMeasurements);
			}

			// A reply for another etd number changes nothing
			Files.writeString(input, "etd 4\nstate offline\n" + LANES.replace("100", "7"));
			// Several polls pass, so a reply for etd 4 would have been applied by now had it been
			// accepted.
			Thread.sleep(3000);
			assertEquals(150, etd.status.total.counting);
			assertTrue(etd.alarms.alarm_open_door > 0);
			assertEquals(0, etd.alarms.alarm_offline);

			// A state that says offline publishes alarm_offline
			Files.writeString(input, "etd 3\nstate offline\n" + LANES);
			// The offline state shows up on a later poll, so the test waits for it instead of
			// checking once.
			assertTrue(TestServer.await(() -> etd.alarms.alarm_offline > 0, 10000));
		}
	}
}
