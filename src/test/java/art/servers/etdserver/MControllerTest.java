package art.servers.etdserver;

import art.library.interop.InteropResponse;
import art.library.model.devices.Device;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.EtdStatus;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.servers.TestServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.ColorsServer;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * M-CONTROLLER: the device takes its lanes from the colors server, averages them into sections
 * and the total, and keeps its last statuses for getRealtimeTrafficData.
 */
public class MControllerTest
{
	/**
	 * Static so that stop can close the listener that start opened.
	 */
	private static ColorsServer colors;

	@BeforeAll
	public static void start() throws Exception
	{
		// Lane 3 counts nothing: section 2 holds only it. Lane 4 is in no section.
		Path input = Path.of("colors.txt");
		// The mc-1 lines for 10:00 and 10:01 hold only lane 1, and mc-2 is another identifier, so
		// the fullest mc-1 status is 10:02 with lanes 1 to 4. Each last field holds two speed
		// classes split by ';' and one length class.
		Files.writeString(input, ""
				+ "mc-1 2024-05-01 10:00:00 1 1 50 1 40 10 1;0\n"
				+ "mc-1 2024-05-01 10:01:00 1 2 60 2 40 10 1;1\n"
				+ "mc-1 2024-05-01 10:02:00 1 10 80 10 45 20 6;3\n"
				+ "mc-1 2024-05-01 10:02:00 2 30 100 20 60 40 10;10\n"
				+ "mc-1 2024-05-01 10:02:00 3 0 0 0 0 0 0;0\n"
				+ "mc-1 2024-05-01 10:02:00 4 20 50 5 100 10 20;0\n"
				+ "mc-2 2024-05-01 10:03:00 1 7 70 7 70 7 7;0\n");
		colors = new ColorsServer(TestServer.freePort(), input, TestServer.DATABASE);
		colors.start();
		// With realTimeSavingPeriods 2, only two of the three mc-1 statuses should remain, as the
		// end of the test checks.
		TestServer.start("[{\"identifier\":\"etd-mc-1\",\"name\":\"MC 1\",\"protocol\":\"M-CONTROLLER\",\"polling\":1,\"period\":60,\"realTimeSavingPeriods\":2,"
				+ "\"lLane\":[{\"number\":1},{\"number\":2},{\"number\":3},{\"number\":4}],"
				+ "\"lSection\":[{\"number\":1,\"llane\":[1,2]},{\"number\":2,\"llane\":[3]}],"
				+ "\"lSpeedClassification\":[{\"identifier\":1},{\"identifier\":2}]}]");
	}

	@AfterAll
	public static void stop() throws Exception
	{
		colors.close();
	}

	@Test
	public void lanesSectionsTotalAndKeptStatuses() throws Exception
	{
		long t1 = Device.getTimestamp("2024-05-01 10:00:00.000"), t2 = t1 + 60000, t3 = t2 + 60000;
		Etd etd = TestServer.etd("etd-mc-1");
		// Waits up to 15 s for the 10:02 status, the last one for mc-1.
		assertTrue(TestServer.await(() -> etd.status != null && etd.status.measurementTimestamp == t3, 15000));
		EtdStatus status = etd.status;
		assertEquals(60, status.period);
		assertEquals(4, status.llane.size());
		assertEquals(30, status.getLane(2).counting);
		// Lane 2 counted 30, but its classes hold 10 + 10 = 20, so 10 are unclassified.
		assertEquals(10, status.getLane(2).unclassified);

		// Section 1: (10 x 80 + 30 x 100) / 40 = 95; length (450 + 1800) / 40 / 10 = 5.6 dm.
		EtdStatusLane section = status.getSection(1);
		assertEquals(40, section.counting);
		assertEquals(95, section.speed);
		// Occupancy is weighted by counting as well: (10 x 10 + 30 x 20) / 40 = 17.5. Distance
		// follows the same way: (10 x 20 + 30 x 40) / 40 = 35.
		assertEquals(17.5f, section.occupancy);
		assertEquals(5.6f, (float) section.length);
		assertEquals(35, section.distance);

		// Lanes that counted nothing: zeros, not NaN.
		EtdStatusLane empty = status.getSection(2);
		assertEquals(0, empty.counting);
		assertEquals(0, empty.speed);
		assertEquals(0, empty.occupancy);
		assertEquals(0, empty.length);
		assertEquals(0, empty.distance);

		// Total, with lane 4: (800 + 3000 + 1000) / 60 = 80; length (450 + 1800 + 2000) / 60 / 10 = 7.1 dm.
		EtdStatusLane total = status.total;
		assertEquals(60, total.counting);
		assertEquals(80, total.speed);
		// (10 x 10 + 30 x 20 + 20 x 5) / 60 = 13.33, published as 13.3.
		assertEquals(13.3f, total.occupancy);
		assertEquals(7.1f, (float) total.length);
		// (10 x 20 + 30 x 40 + 20 x 10) / 60 = 26.67, published as 26.7.
		assertEquals(26.7f, (float) total.distance);
		// Class counts add over all four lanes: 6 + 10 + 0 + 20 = 36 and 3 + 10 + 0 + 0 = 13; the
		// single length class gets 9 + 20 + 0 + 20 = 49.
		assertArrayEquals(new int[] { 36, 13 }, total.speeds);
		assertArrayEquals(new int[] { 49 }, total.lengths);

		// Two statuses kept: the first one is gone.
		InteropResponse response = TestServer.query("getRealtimeTrafficData", "identifier", "etd-mc-1", "timestamp1", String.valueOf(t1), "timestamp2", String.valueOf(t3));
		assertEquals(2, response.getValue().length);
		assertEquals(t2, ((EtdStatus) response.getValue()[0]).measurementTimestamp);
		assertEquals(t3, ((EtdStatus) response.getValue()[1]).measurementTimestamp);
		// Of the kept t2 and t3, only t2 lies in t1..t2.
		response = TestServer.query("getRealtimeTrafficData", "identifier", "etd-mc-1", "timestamp1", String.valueOf(t1), "timestamp2", String.valueOf(t2));
		assertEquals(1, response.getValue().length);
	}
}
