package art.servers.etdserver;

import art.library.interop.InteropResponse;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.EtdRealtime;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.library.model.devices.etd.status.EtdStatusVehicle;
import art.servers.TestServer;
import org.junit.jupiter.api.Test;
import standin.VehicleStream;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * DIAMOND-RAW: vehicles streamed by the stand-in reach getVehicles, and the integration of the
 * next minute (it runs at second 15 of each minute, over the period that ended at second 0)
 * publishes them as lane, section and total figures. A second device whose stand-in is stopped
 * is published offline by the same integration. An RTMS device, which speaks the same dialect,
 * goes the same way.
 */
public class DiamondRawTest
{
	// Lane 1: 450 cm at 90 km/h = 180 ms, 1200 cm at 60 km/h = 720 ms; lane 2: 400 cm at 120 km/h
	// = 120 ms, and one vehicle with a speed and no length (unclassified: its speed stays out of
	// the mean speed).
	static final String VEHICLES = "1 10:15:30.25 90 450\n1 10:15:31.50 60 1200\n2 10:15:32.75 120 400\n2 10:15:33.00 100 0\n";

	/**
	 * Lengths are in m, with classes 0 to 6 and 6.01 to 30. Speeds are in km/h, with classes 0 to
	 * 80 and 80.01 to 255. associatedDevice names no device in the model.
	 */
	static String etd(String identifier, String protocol, int port)
	{
		return "{\"identifier\":\"" + identifier + "\",\"name\":\"" + identifier + "\",\"protocol\":\"" + protocol + "\",\"polling\":5,\"period\":60,"
				+ "\"associatedDevice\":\"etd-nowhere\",\"connection\":{\"address\":\"127.0.0.1\",\"port\":" + port + ",\"timeout\":200},"
				+ "\"lLane\":[{\"number\":1},{\"number\":2}],\"lSection\":[{\"number\":1,\"llane\":[1,2]}],"
				+ "\"lLengthClassification\":[{\"identifier\":1,\"lowerLimit\":0,\"upperLimit\":6},{\"identifier\":2,\"lowerLimit\":6.01,\"upperLimit\":30}],"
				+ "\"lSpeedClassification\":[{\"identifier\":1,\"lowerLimit\":0,\"upperLimit\":80},{\"identifier\":2,\"lowerLimit\":80.01,\"upperLimit\":255}]}";
	}

	/**
	 * Only vehicles after from are listed.
	 */
	static Object[] vehicles(String identifier, long from) throws Exception
	{
		return TestServer.query("getVehicles", "etd", identifier, "timestamp", "" + from).getValue();
	}

	@Test
	public void streamedVehiclesAreListedAndIntegrated() throws Exception
	{
		// The vehicles must all arrive before the minute ends, to fall into one period.
		if (LocalTime.now().getSecond() > 45) Thread.sleep((61 - LocalTime.now().getSecond()) * 1000L);
		new File("etd").mkdirs();
		Path input = Files.writeString(Path.of("vehicles.txt"), VEHICLES);
		// Four streams of the same file, each on its own free port. Two are closed later to take
		// their devices offline.
		VehicleStream stream = new VehicleStream(0, input, 400).start();
		VehicleStream stopped = new VehicleStream(0, input, 400).start();
		VehicleStream rtms = new VehicleStream(0, input, 400).start();
		VehicleStream rtmsStopped = new VehicleStream(0, input, 400).start();
		// Taken before the start, so every streamed vehicle is at or after it.
		long from = System.currentTimeMillis();
		TestServer.start("[" + etd("etd-raw", "DIAMOND-RAW", stream.getPort()) + "," + etd("etd-raw-stopped", "DIAMOND-RAW", stopped.getPort())
				+ "," + etd("etd-virtual", "DIAMONDV", 0) + "," + etd("etd-rtms", "RTMS", rtms.getPort()) + "," + etd("etd-rtms-stopped", "RTMS", rtmsStopped.getPort()) + "]");

		assertTrue(TestServer.await(() -> {
			// A query that fails, for example before the listener is up, counts as not yet.
			try { return vehicles("etd-raw", from).length == 4 && vehicles("etd-raw-stopped", from).length == 4; }
			catch (Exception e) { return false; }
		}, 20000));
		Etd etdRtms = TestServer.etd("etd-rtms"), offlineRtms = TestServer.etd("etd-rtms-stopped");
		// Closed after all four vehicles arrived. The devices hold data for the minute but are
		// offline when the integration runs.
		stopped.close();
		rtmsStopped.close();
		Object[] list = vehicles("etd-raw", from);
		// Listed in arrival order: first is lane 1 at 90 km/h, last is the lane 2 vehicle with no
		// length.
		EtdStatusVehicle first = (EtdStatusVehicle) list[0], last = (EtdStatusVehicle) list[3];
		assertEquals(1, first.lane);
		assertEquals(90.0, first.speed);
		assertEquals(450, first.length);
		assertEquals(2, last.lane);
		assertEquals(0, last.length);
		assertTrue(first.timestamp >= from && last.timestamp <= System.currentTimeMillis());
		// Asking from the last vehicle's own timestamp lists nothing, so that instant is excluded.
		assertEquals(0, vehicles("etd-raw", last.timestamp).length);

		// A DIAMONDV device answers with one EtdRealtime rather than a list of vehicles.
		InteropResponse other = TestServer.query("getVehicles", "etd", "etd-virtual");
		assertEquals(1, other.getValue().length);
		assertTrue(other.getValue()[0] instanceof EtdRealtime);

		Etd etd = TestServer.etd("etd-raw"), offline = TestServer.etd("etd-raw-stopped");
		// Up to 80 s, because the integration runs at second 15 of the minute after the vehicles.
		assertTrue(TestServer.await(() -> etd.status.total.counting > 0 && offline.alarms.alarm_offline > 0
				&& etdRtms.status.total.counting > 0 && offlineRtms.alarms.alarm_offline > 0, 80000));
		assertEquals(0, etd.alarms.alarm_offline);
		assertEquals(60, etd.status.period);
		EtdStatusLane lane1 = etd.status.getLane(1), lane2 = etd.status.getLane(2), section = etd.status.getSection(1), total = etd.status.total;
		assertEquals(2, lane1.counting);
		// (90 + 60) / 2 = 75.
		assertEquals(75.0, lane1.speed);
		assertEquals(8.2, lane1.length); // (4.5 + 12) / 2, truncated to 0.1
		assertEquals(1.5, lane1.occupancy, 0.1); // 900 ms of 60 s
		// 4.5 m falls in length class 1 and 12 m in class 2. 60 km/h falls in speed class 1 and 90
		// km/h in class 2.
		assertArrayEquals(new int[] {1, 1}, lane1.lengths);
		assertArrayEquals(new int[] {1, 1}, lane1.speeds);
		assertEquals(2, lane2.counting);
		// The 0 length vehicle is unclassified. Its 100 km/h stays out of the mean speed, leaving
		// 120, but it still counts in speed class 2.
		assertEquals(1, lane2.unclassified);
		assertEquals(120.0, lane2.speed);
		assertEquals(4.0, lane2.length);
		// 120 ms of 60 s is 0.2 %.
		assertEquals(0.2, lane2.occupancy, 0.1);
		assertArrayEquals(new int[] {2, 0}, lane2.lengths);
		assertArrayEquals(new int[] {0, 2}, lane2.speeds);
		assertEquals(0, etdRtms.alarms.alarm_offline);
		// RTMS reads the same file the same way, so its lane 1 matches.
		assertEquals(2, etdRtms.status.getLane(1).counting);
		assertEquals(1.5, etdRtms.status.getLane(1).occupancy, 0.1);
		assertEquals(4, etdRtms.status.total.counting);
		for (EtdStatusLane sum : new EtdStatusLane[] {section, total})
		{
			assertEquals(4, sum.counting);
			assertEquals(1, sum.unclassified);
			// Speed (90 + 60 + 120) / 3 = 90. Length (4.5 + 12 + 4) / 3 = 6.83, truncated to 6.8.
			// Occupancy (180 + 720 + 120) ms of 60 s = 1.7 %.
			assertEquals(90.0, sum.speed);
			assertEquals(6.8, sum.length);
			assertEquals(1.7, sum.occupancy, 0.1);
			assertArrayEquals(new int[] {3, 1}, sum.lengths);
			assertArrayEquals(new int[] {1, 3}, sum.speeds);
		}
		stream.close();
		rtms.close();
	}
}
