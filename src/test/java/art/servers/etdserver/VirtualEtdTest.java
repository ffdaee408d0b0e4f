/*
 * Starts one NONE-protocol source ETD and two DIAMONDV virtual ETDs, one pointing at the source
 * and one at an identifier with no device. The first test stores a new status and an added speed
 * class for the source through the model. It then waits for the virtual ETD to show both while
 * keeping its own name. The second test waits for the virtual ETD with no source to raise its
 * offline alarm.
 */
package art.servers.etdserver;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.EtdStatus;
import art.library.model.devices.etd.information.EtdClassification;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.servers.TestServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * DIAMONDV: a virtual ETD shows the status its associated device has in the database.
 */
public class VirtualEtdTest
{
	@BeforeAll
	public static void start() throws Exception
	{
		// etd-source has a protocol no controller serves: the test publishes it through the model.
		TestServer.start("[{\"identifier\":\"etd-source\",\"name\":\"Source\",\"protocol\":\"NONE\"},"
				+ "{\"identifier\":\"etd-virtual\",\"name\":\"Virtual\",\"protocol\":\"DIAMONDV\",\"polling\":1,\"associatedDevice\":\"etd-source\"},"
				+ "{\"identifier\":\"etd-lost\",\"name\":\"Lost\",\"protocol\":\"DIAMONDV\",\"polling\":0,\"associatedDevice\":\"etd-nowhere\"}]");
	}

	@Test
	public void copiesTheAssociatedDevice() throws Exception
	{
		Etd source = TestServer.etd("etd-source");
		// The clone gets a fresh status with one lane and an extra speed class, so both the status
		// and the information taken by the virtual ETD can be checked.
		Etd clone = (Etd) Serialization.clone(source);
		clone.status = new EtdStatus();
		clone.status.measurementTimestamp = 1700000000000L;
		EtdStatusLane lane = new EtdStatusLane();
		lane.number = 1;
		lane.counting = 42;
		lane.speed = 87.5;
		clone.status.llane.add(lane);
		EtdClassification speedClass = new EtdClassification();
		speedClass.identifier = 3;
		clone.information.lSpeedClassification.add(speedClass);
		assertTrue(Shared.model.updateDevice(source, clone));

		Etd virtual = TestServer.etd("etd-virtual");
		// The virtual ETD polls each second and is given 10 s to take the stored status.
		assertTrue(TestServer.await(() -> virtual.status.measurementTimestamp == 1700000000000L, 10000));
		assertEquals(42, virtual.status.getLane(1).counting);
		assertEquals(87.5, virtual.status.getLane(1).speed);
		// The virtual ETD keeps its own name while taking the source's speed classes and status.
		assertEquals("Virtual", virtual.information.name);
		assertEquals(3, virtual.information.lSpeedClassification.get(0).identifier);
		assertEquals(0, virtual.getAlarm("alarm_offline"));
	}

	@Test
	public void unknownAssociatedDeviceGoesOffline() throws Exception
	{
		Etd lost = TestServer.etd("etd-lost");
		// etd-lost points at an identifier with no device and has polling 0, yet the test expects
		// its offline alarm within 10 s.
		assertTrue(TestServer.await(() -> lost.alarms.alarm_offline > 0, 10000));
	}
}
