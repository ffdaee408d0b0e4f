// Stands in for an SKP5 traffic counter: publishes its SOAP service (trax.skp5.SkpPortType) with
// JAX-WS at http://127.0.0.1:PORT/ and answers checkSkpStatus, skpAlarmEvent and checkSkpData from
// its input file, read again on every request:
//   door open|closed           power on|off            (a missing line is sent as nil)
//   speed LANE CLASS COUNT     car LANE CLASS COUNT    max LANE KMH
// Lines starting with # are ignored. Start: SKP5StandIn PORT input-file
package standin;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import trax.skp5.CarClassMeasurement;
import trax.skp5.CarClassMeasurementList;
import trax.skp5.CheckSkpDataRequest;
import trax.skp5.CheckSkpDataResponse;
import trax.skp5.CheckSkpStatusRequest;
import trax.skp5.CheckSkpStatusResponse;
import trax.skp5.MaxSpeed;
import trax.skp5.Response;
import trax.skp5.SkpAlarmRequest;
import trax.skp5.SkpData;
import trax.skp5.SkpPortType;
import trax.skp5.SkpStatus;
import trax.skp5.SpeedClassMeasurement;
import trax.skp5.SpeedClassMeasurementList;

@WebService(endpointInterface = "trax.skp5.SkpPortType", targetNamespace = "http://traxelektronik.pl/trax/ws/protocol",
		serviceName = "SkpPortTypeService", portName = "SkpPortType")
public class SKP5StandIn implements SkpPortType {

	private final int port;
	private final Path input;
	private Endpoint endpoint = null;

	public SKP5StandIn(int port, Path input) {
		this.port = port;
		this.input = input;
	}

	public void start() {
		endpoint = Endpoint.publish("http://127.0.0.1:" + port + "/", this);
	}

	public void close() {
		endpoint.stop();
	}

	public static void main(String[] args) throws Exception {
		new SKP5StandIn(Integer.parseInt(args[0]), Paths.get(args[1])).start();
		System.out.println("SKP5 stand-in on port " + args[0] + ", input " + args[1]);
		Thread.currentThread().join();
	}

	public CheckSkpStatusResponse checkSkpStatus(CheckSkpStatusRequest request) {
		CheckSkpStatusResponse response = new CheckSkpStatusResponse();
		SkpStatus status = new SkpStatus();
		for (String[] line : lines()) {
			if (line[0].equals("door")) status.setDoorOpen(line[1].equals("open"));
			if (line[0].equals("power")) status.setPowerSupply(line[1].equals("on"));
		}
		response.setSkpStatus(status);
		return response;
	}

	public Response skpAlarmEvent(SkpAlarmRequest request) {
		return new Response();
	}

	public CheckSkpDataResponse checkSkpData(CheckSkpDataRequest request) {
		CheckSkpDataResponse response = new CheckSkpDataResponse();
		SkpData data = new SkpData();
		data.setSpeedClassMeasurementList(new SpeedClassMeasurementList());
		data.setCarClassMeasurementList(new CarClassMeasurementList());
		for (String[] line : lines()) {
			if (line[0].equals("speed")) {
				SpeedClassMeasurement measurement = new SpeedClassMeasurement();
				measurement.setLane(new BigInteger(line[1]));
				measurement.setSpeedClass(new BigInteger(line[2]));
				measurement.setCount(new BigInteger(line[3]));
				data.getSpeedClassMeasurementList().getSpeedClassMeasurement().add(measurement);
			} else if (line[0].equals("car")) {
				CarClassMeasurement measurement = new CarClassMeasurement();
				measurement.setLane(new BigInteger(line[1]));
				measurement.setCarClass(new BigInteger(line[2]));
				measurement.setCount(new BigInteger(line[3]));
				data.getCarClassMeasurementList().getCarClassMeasurement().add(measurement);
			} else if (line[0].equals("max")) {
				MaxSpeed maxSpeed = new MaxSpeed();
				maxSpeed.setLane(new BigInteger(line[1]));
				maxSpeed.setMaxSpeed(Double.valueOf(line[2]));
				data.getMaxSpeedList().add(maxSpeed);
			}
		}
		response.setSkpData(data);
		return response;
	}

	private List<String[]> lines() {
		try {
			return Files.readAllLines(input).stream().map(String::trim)
					.filter(line -> !line.isEmpty() && !line.startsWith("#")).map(line -> line.split("\\s+")).toList();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
