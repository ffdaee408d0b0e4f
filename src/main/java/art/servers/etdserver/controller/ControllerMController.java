/*
 * Polls a remote traffic server for one ETD device and publishes what it gets into the shared
 * model. Each cycle of run looks up the server address, reconnects if needed and calls update.
 * update fetches the newest status over the socket, merges it into a clone of the device and
 * rebuilds the total and per-section aggregates from the lanes. It then records the result in a
 * bounded history and marks the device online. Any failure marks it offline and drops the socket,
 * so the next cycle reconnects. The history is shared with callers of the public timestamp query
 * and is guarded by a read/write mutex.
 */
package art.servers.etdserver.controller;

import art.library.interop.InteropParameter;
import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.DevicePersistenceTimeless;
import art.library.model.devices.application.Application;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.EtdInformation;
import art.library.model.devices.etd.EtdStatus;
import art.library.model.devices.etd.information.EtdInformationSection;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.library.model.transactions.traces.Trace;
import art.library.utils.common.NumberUtils;
import art.library.utils.synchro.Mutex;
import art.servers.ServerException;
import art.servers.etdserver.Shared;

import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads ETD traffic data from the colors server over a socket.
 * 
 */
public class ControllerMController extends ControllerEtd {

	private SimpleDateFormat			sdh = new SimpleDateFormat("HH:mm");
	
	private Socket						socket = null;
	private boolean						connected = false;
	
	/**
	 * Timestamp of the last status received; it is sent with each request and starts at 0 until
	 * the first reply arrives.
	 */
	private long						lastTimestamp = 0;

	private int				  	  		status;
	/**
	 * Forces the first online or offline transition to be logged even when the offline alarm
	 * already matches.
	 */
	private boolean						firstTime;
	/**
	 * History of received statuses, oldest first, capped at the device's realTimeSavingPeriods; it
	 * is read and written only under mutexEtdStatus.
	 */
	private List<EtdStatus>				letdStatus;
	
	// Server information
	private String						serverAddress;
	private int							serverPort;
	/**
	 * Socket read timeout in milliseconds, so a silent server makes the request fail after 30
	 * seconds.
	 */
	private int							serverTimeout;
		
	private Mutex						mutexEtdStatus;
	
	public ControllerMController(Etd etd) {
		super(etd);
		status = 3;
		firstTime = true;
		letdStatus = new ArrayList<>();
		serverAddress = "";
		serverPort = 0;
		serverTimeout = 30000;
		mutexEtdStatus = new Mutex();
					
		device = etd;
		// The name is both the trace source and the "service" parameter of every request.
		name = Shared.getMessage("Controller etd") + " " + etd.information.name;
	}
	
	public void run() {
		String	message;
		long	startTimestamp, stopTimestamp;
				
		art.servers.Shared.println(Trace.getTraceInformation(art.servers.Shared.getApplicationName(), name, art.servers.Shared.getMessage("Starting"), art.servers.Shared.getMessage("Success")), true);
		
		status = 1;

		while(!isInterrupted() && !exit) {
			startTimestamp = System.currentTimeMillis();
			
			try {
				if(art.servers.Shared.isServerEnabled()) {
					getColorsServer();
				
					if(!connected)
						connect();			
					update();				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			// If the clock has moved backwards, the start is reset to now, so the wait is not
			// stretched by the jump.
			if(startTimestamp>System.currentTimeMillis())
				startTimestamp = System.currentTimeMillis();
			// polling is in seconds; for example, polling 5 gives a wait of 5000 ms measured from
			// the start of the cycle, so work time is included in it.
			stopTimestamp = startTimestamp + device.getDeviceInformation().polling*1000;
			// Sleeping in 50 ms steps lets a set exit flag end the wait promptly.
			while(System.currentTimeMillis()< stopTimestamp && !exit)
				try {sleep(50);} catch (Exception e) {}

			// The loop ends once the device has been removed from the model.
			if(!art.servers.Shared.model.existsDevice(device.getIdentifier())) {
				message = art.servers.Shared.getMessage("Device no longer exists");
				art.servers.Shared.println(name, message);
				exit = true;
			}
		}
		
		art.servers.Shared.println(Trace.getTraceInformation(art.servers.Shared.getApplicationName(), name, art.servers.Shared.getMessage("Finishing"), art.servers.Shared.getMessage("Success")), true);
	}
	
	@Override
	public EtdStatus[] getRealtimeTrafficData(long timestamp1, long timestamp2) {
		List<EtdStatus>	list = new ArrayList<>();
		
		try {
			mutexEtdStatus.lockRead();
			for(EtdStatus etdStatus : letdStatus)
				if(timestamp1<=etdStatus.measurementTimestamp && etdStatus.measurementTimestamp<=timestamp2)
					list.add(etdStatus);
		} catch (Exception e) {
		} finally {
			mutexEtdStatus.releaseRead();
		}
		
		return list.toArray(new EtdStatus[0]);
	}

	/**
	 * Finds every Application device whose service name is "colors" (any case) and takes its
	 * address and port; if several match, the last one wins. When the endpoint changes, the socket
	 * is dropped so the next cycle connects to the new one. Database errors are swallowed, and the
	 * previous endpoint is kept.
	 */
	private void getColorsServer() {
		try {
			List<Device> ldevice = DevicePersistenceTimeless.getDevices(Shared.controllerDatabase.timeless_getObject(DevicePersistenceTimeless.class.getName(), "type = '" + Application.class.getName() + "'"));
			for(Device device : ldevice) {
				if(device instanceof Application) {
					Application application = (Application) device;
					if(application.getDeviceInformation().serverServiceName.equalsIgnoreCase("colors")) {
						String serverAddress = application.getDeviceInformation().serverAddress;
						int serverPort = application.getDeviceInformation().serverPort;
						if(!(this.serverAddress.equalsIgnoreCase(serverAddress) && this.serverPort == serverPort)) {
							// On the first match the stored address is still "", so this runs, and
							// disconnect tolerates the null socket.
							disconnect();
						}
						this.serverAddress = serverAddress;
						this.serverPort = serverPort;
					}
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Sends one "get" request on the open socket and returns only the first status of the reply,
	 * remembering its timestamp for the next request. An empty or non-status reply throws, and
	 * update treats that as the device being offline.
	 */
	private EtdStatus getRealtimeTrafficData() throws ServerException, SerializationException, Exception {
		InteropParameters			parameters;
		InteropResponse				response;
		EtdStatus[]					etdStatus;
		
		parameters = new InteropParameters();
		parameters.addParameter(new InteropParameter("service", name));
		parameters.addParameter(new InteropParameter("operation", "getRealtimeTrafficData"));
		parameters.addParameter(new InteropParameter("language", Shared.configuration.general.language));
		// Strips "etd-" from the identifier, for example "etd-12" becomes "12".
		parameters.addParameter(new InteropParameter("identifier", device.getIdentifier().replaceAll("etd-", "")));
		parameters.addParameter(new InteropParameter("timestamp", String.valueOf(lastTimestamp)));
		
		response = (InteropResponse) Serialization.invoke("get", parameters, socket);
		
		etdStatus = Arrays.copyOf(response.getValue(), response.getValue().length, EtdStatus[].class);
		lastTimestamp = etdStatus[0].measurementTimestamp;
		
		return etdStatus[0];
	}

	private void update() throws Exception {
		Etd				etdclone;
		EtdStatus		etdStatusController;
		
		// Works on a clone, so the model receives both the old and the new device in updateDevice.
		etdclone = (Etd) Serialization.clone(device);
		
		try {
			etdStatusController = getRealtimeTrafficData();
			updateEtdStatus(etdclone, etdStatusController);
			addEtdStatus(etdclone.getDeviceStatus());
			online(etdclone);
		} catch(Exception exception) {
			Shared.printstack(name, exception);
			// The offline message is logged only on the transition from online, or on the first
			// cycle.
			if(etdclone.alarms.alarm_offline<=0 || firstTime) {
				firstTime = false;
				art.servers.Shared.println(name, art.servers.Shared.getMessage("Etd offline"));
				art.servers.Shared.println(name, exception);
			}
			offline(etdclone);
			// Dropping the socket after any failure makes the next cycle open a fresh connection.
			try {disconnect();} catch(Exception ex) {};
		}
	}

	private void offline(Etd etdclone) throws Exception {
		// All alarms are cleared only when the device was not already offline, so alarms raised
		// while offline stay in place.
		if(etdclone.getAlarm("alarm_offline")<=0L)
			etdclone.getDeviceAlarms().clear();
		etdclone.setAlarm("alarm_offline", true);
		Shared.model.updateDevice(device, etdclone);
	}

	private void online(Etd etdclone) throws Exception {
		// Logs only when coming back from offline, or on the first cycle.
		if(etdclone.alarms.alarm_offline>0L || firstTime) {
			firstTime = false;
			String message = art.servers.Shared.getMessage("Etd online");
			art.servers.Shared.println(name, message);
		}
		etdclone.setAlarm("alarm_offline", false);
		etdclone.setAlarm("alarm_invalid", false);
		Shared.model.updateDevice(device, etdclone);
	}

	private void addEtdStatus(EtdStatus etdStatus) {
		try {
			mutexEtdStatus.lockWrite();
			// When the history is full, the oldest entry is dropped before the add; with 60
			// periods, the 61st add removes index 0.
			if(letdStatus.size()==device.getDeviceInformation().realTimeSavingPeriods)
				letdStatus.remove(0);
			letdStatus.add(etdStatus);
		} catch (Exception e) {
		} finally {
			mutexEtdStatus.releaseWrite();
		}
	}

	/**
	 * Replaces the clone's lanes with the received ones and rebuilds the total and the sections
	 * from scratch. Sums are weighted by counting and then divided back into averages. Exceptions
	 * are printed and leave the clone partly updated.
	 */
	private void updateEtdStatus(Etd etdclone, EtdStatus etdStatusController) {
		EtdStatus				etdStatusCurrent;
		EtdStatusLane			sectionStatus;
		
		try {
			etdStatusCurrent = etdclone.getDeviceStatus();
			etdStatusCurrent.measurementTimestamp = etdStatusController.measurementTimestamp;
			etdStatusCurrent.period = etdclone.getDeviceInformation().period;
			
			etdStatusCurrent.llane.clear();
			etdStatusCurrent.llane = etdStatusController.llane;
	
			// Sections are cleared before the lane loop, so getSection below finds only sections
			// created in this pass.
			etdStatusCurrent.lsection.clear();
			
			if(etdStatusCurrent.total==null)
				etdStatusCurrent.total = new EtdStatusLane();
			emptyTotal(etdclone, etdStatusCurrent);
			// The total starts at status 7 and becomes 1 only if addLaneToTotal sees at least one
			// lane with status 1.
			etdStatusCurrent.total.status = 7;
			
			for(EtdStatusLane laneStatus : etdStatusCurrent.llane) {
				addLaneToTotal(laneStatus, etdStatusCurrent);
	
				List<EtdInformationSection> lsectionInformation = getSectionInformationLane(etdclone.getDeviceInformation(), laneStatus.number);
				// A lane that belongs to several sections is added to each of them.
				for(EtdInformationSection section : lsectionInformation) {
					sectionStatus = etdStatusCurrent.getSection(section.number);
					if(sectionStatus==null) {
						sectionStatus = new EtdStatusLane();
						sectionStatus.number = section.number;
						// A new section starts at status 7 but is set to 1 at once by
						// addLaneToSection, which does not check the lane status.
						sectionStatus.status = 7;
						etdStatusCurrent.lsection.add(sectionStatus);
					}
					addLaneToSection(laneStatus, sectionStatus);
				}
			}

			if(etdStatusCurrent.total.counting>0) {
				// Turns the weighted sums into averages; for example, lanes with counting 10 at
				// speed 80 and 30 at speed 100 sum to 3800, and 3800 / 40 = 95.
				etdStatusCurrent.total.speed = (int) (etdStatusCurrent.total.speed/etdStatusCurrent.total.counting);
				etdStatusCurrent.total.length = etdStatusCurrent.total.length / etdStatusCurrent.total.counting;
				etdStatusCurrent.total.distance = etdStatusCurrent.total.distance / etdStatusCurrent.total.counting;
				etdStatusCurrent.total.occupancy = etdStatusCurrent.total.occupancy / etdStatusCurrent.total.counting;
				etdStatusCurrent.total.occupancy = NumberUtils.ajustarDecimales(etdStatusCurrent.total.occupancy, 1);
				// Length is scaled by a tenth after averaging and then rounded to one decimal.
				etdStatusCurrent.total.length = NumberUtils.ajustarDecimales((float) (etdStatusCurrent.total.length / 10.0), 1);
				etdStatusCurrent.total.distance = NumberUtils.ajustarDecimales((float)  etdStatusCurrent.total.distance, 1);
	
				// Occupancy is clamped to 0..100, and the other averages are floored at 0.
				if(etdStatusCurrent.total.occupancy>100)
					etdStatusCurrent.total.occupancy = 100;
				if(etdStatusCurrent.total.occupancy<0)
					etdStatusCurrent.total.occupancy = 0;
				if(etdStatusCurrent.total.length<0)
					etdStatusCurrent.total.length = 0;
				if(etdStatusCurrent.total.distance<0)
					etdStatusCurrent.total.distance = 0;
				if(etdStatusCurrent.total.speed<0)
					etdStatusCurrent.total.speed = 0;
			}
			
			for(EtdStatusLane section : etdStatusCurrent.lsection) {
				// Sections with no counted vehicles keep their raw sums, which are not divided.
				if(section.counting<=0)
					continue;
				section.speed = (int) (section.speed/section.counting);
				section.length = section.length / section.counting;
				section.distance = section.distance / section.counting;
				section.occupancy = section.occupancy / section.counting;
				section.occupancy = NumberUtils.ajustarDecimales(section.occupancy, 1);
				section.length = NumberUtils.ajustarDecimales((float) (section.length / 10.0), 1);
				section.distance = NumberUtils.ajustarDecimales((float) section.distance, 1);
	
				if(section.occupancy>100)
					section.occupancy = 100;
				if(section.occupancy<0)
					section.occupancy = 0;
				if(section.length<0)
					section.length = 0;
				if(section.distance<0)
					section.distance = 0;
				if(section.speed<0)
					section.speed = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void connect() {
		// If socket is not null and connected, then no action
		try {
			if(socket!=null && connected)
				return;

			// Connection failures fall to the catch, which resets the state so the next cycle
			// tries again.
			socket = new Socket(serverAddress, serverPort);
			socket.setSoTimeout(serverTimeout);
			connected = true;
		} catch (Exception e) {
			try {disconnect();} catch (Exception ex) {}
		}
	}

	/**
	 * Close errors are ignored, including a null socket, so the state is always reset.
	 */
	private void disconnect() throws ServerException, Exception {
		try {
			socket.close();
		} catch (Exception e) {}
		socket = null;
		connected = false;
	}
	
	/**
	 * Returns the sections that list the given lane; a section listing the same lane twice is
	 * returned twice.
	 */
	private List<EtdInformationSection> getSectionInformationLane(EtdInformation etdInformation, int lane) {
		List<EtdInformationSection>		lresult;
		
		lresult = new ArrayList<>();
		
		for(EtdInformationSection sectionInformation : etdInformation.lSection)
			for(Integer number : sectionInformation.llane)
				if(number==lane)
					lresult.add(sectionInformation);
		return lresult;
	}
	
	/**
	 * Every lane counts toward totalMeasurements, but only lanes with status 1 add to the sums.
	 * Speed, occupancy, length and distance are added times counting for later averaging. The
	 * class arrays are indexed by the total's own sizes, so a lane with shorter arrays throws into
	 * updateEtdStatus's catch.
	 */
	private void addLaneToTotal(EtdStatusLane laneStatus, EtdStatus etdStatus) {
		etdStatus.total.totalMeasurements++;
		if(laneStatus.status==1) {
			etdStatus.total.status = 1;
			etdStatus.total.correctMeasurements++;
			etdStatus.total.counting += laneStatus.counting;
			etdStatus.total.speed += laneStatus.counting * laneStatus.speed;
			etdStatus.total.occupancy += laneStatus.counting * laneStatus.occupancy;
			etdStatus.total.length += laneStatus.counting * laneStatus.length;
			etdStatus.total.distance += laneStatus.counting * laneStatus.distance;
			etdStatus.total.unclassified += laneStatus.unclassified;
			for(int i=0; i<etdStatus.total.lengths.length; i++)
				etdStatus.total.lengths[i] += laneStatus.lengths[i];
			for(int i=0; i<etdStatus.total.speeds.length; i++)
				etdStatus.total.speeds[i] += laneStatus.speeds[i];
			for(int i=0; i<etdStatus.total.speedxlength.length; i++)
				for(int j=0; j<etdStatus.total.speedxlength[i].length; j++)
					etdStatus.total.speedxlength[i][j] += laneStatus.speedxlength[i][j];
			if(laneStatus.congestionDetection)
				etdStatus.total.congestionDetection = true;
			if(laneStatus.wrongWayVehicleDetection)
				etdStatus.total.wrongWayVehicleDetection = true;
		}			
	}
	
	/**
	 * Unlike the total, every lane is added regardless of its status, and the section is marked
	 * status 1 and counted as correct.
	 */
	private void addLaneToSection(EtdStatusLane laneStatus, EtdStatusLane sectionStatus) {
			sectionStatus.status = 1;
			sectionStatus.correctMeasurements++;
			sectionStatus.totalMeasurements++;
			sectionStatus.counting += laneStatus.counting;
			sectionStatus.speed += laneStatus.counting * laneStatus.speed;
			sectionStatus.occupancy += laneStatus.counting * laneStatus.occupancy;
			sectionStatus.length += laneStatus.counting * laneStatus.length;
			sectionStatus.distance += laneStatus.counting * laneStatus.distance;
			sectionStatus.unclassified += laneStatus.unclassified;
			for(int i=0; i<sectionStatus.lengths.length; i++)
				sectionStatus.lengths[i] += laneStatus.lengths[i];
			for(int i=0; i<sectionStatus.speeds.length; i++)
				sectionStatus.speeds[i] += laneStatus.speeds[i];
			for(int i=0; i<sectionStatus.speedxlength.length; i++)
				for(int j=0; j<sectionStatus.speedxlength[i].length; j++)
					sectionStatus.speedxlength[i][j] += laneStatus.speedxlength[i][j];
			if(laneStatus.congestionDetection)
				sectionStatus.congestionDetection = true;
			if(laneStatus.wrongWayVehicleDetection)
				sectionStatus.wrongWayVehicleDetection = true;		
	}
	
	/**
	 * Resets the total and sizes its class arrays from the device's length and speed
	 * classifications. speedxlength is indexed [speed class][length class].
	 */
	private void emptyTotal(Etd etd, EtdStatus etdStatus) {
		etdStatus.total.totalMeasurements = 0;
		etdStatus.total.correctMeasurements = 0;
		etdStatus.total.status = 7;
		etdStatus.total.counting = 0;
		etdStatus.total.speed = 0;
		etdStatus.total.occupancy = 0;
		etdStatus.total.length = 0;
		etdStatus.total.distance = 0;
		etdStatus.total.unclassified = 0;
		etdStatus.total.congestionDetection = false;
		etdStatus.total.wrongWayVehicleDetection = false;
		etdStatus.total.lengths = new int[etd.getDeviceInformation().lLengthClassification.size()];
		for(int l=0; l<etdStatus.total.lengths.length; l++)
			etdStatus.total.lengths[l] = 0;
		etdStatus.total.speeds = new int[etd.getDeviceInformation().lSpeedClassification.size()];
		for(int s=0; s<etdStatus.total.speeds.length; s++)
			etdStatus.total.speeds[s] = 0;
		etdStatus.total.speedxlength = new int[etd.getDeviceInformation().lSpeedClassification.size()][etd.getDeviceInformation().lLengthClassification.size()];
		for(int s=0; s<etdStatus.total.speeds.length; s++)
			for(int l=0; l<etdStatus.total.lengths.length; l++)
				etdStatus.total.speedxlength[s][l] = 0;
	}
}
