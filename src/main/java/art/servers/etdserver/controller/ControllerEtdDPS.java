/*
 * Runs one ETD device as a polling thread whose traffic status is built from vehicles reported by
 * DPS controllers. Each pass serializes a clone of the live device, sets its alarms from the DPS
 * state, and either marks it offline or rebuilds its status from the vehicles of the last period.
 * Vehicles are summed per ETD lane, per section and in a device total, and then turned into means
 * and occupancy percentages. The finished clone is handed to the shared model with updateDevice,
 * and the live device is only read here.
 */
package art.servers.etdserver.controller;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.dps.DPS;
import art.library.model.devices.dps.types.DPSVehicle;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.EtdStatus;
import art.library.model.devices.etd.information.EtdClassification;
import art.library.model.devices.etd.information.EtdInformationLane;
import art.library.model.devices.etd.information.EtdInformationSection;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.library.model.transactions.traces.Trace;
import art.library.utils.common.TimeUtils;
import art.servers.etdserver.Shared;
import art.servers.etdserver.configuration.Configuration;
import art.servers.etdserver.configuration.ConfigurationEtd;
import art.servers.etdserver.configuration.EtdConfigurationLaneDPS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ControllerEtdDPS extends ControllerEtd{

	private SimpleDateFormat sdh = new SimpleDateFormat("HH:mm");
	private long lastTimestamp = 0;
	
	/**
	 * Set to 1 when run starts; nothing else in this class changes it.
	 */
	private int status = 3;
	/**
	 * Makes the first offline or online pass log its message even when the alarm state has not
	 * changed; whichever of the two logs first clears it.
	 */
	private boolean firstTime = true;

	/**
	 * The device and name fields are inherited; they are set after super so that the thread name
	 * matches the name used in the log lines.
	 */
	public ControllerEtdDPS(Etd etd) {
		super(etd);
		device = etd;
		name = Shared.getMessage("Controller etd") + " " + etd.information.name;
		setName(name);
	}

	public void run() {

		String message = Trace.getTraceInformation(art.servers.Shared.getApplicationName(), name, art.servers.Shared.getMessage("Starting"), art.servers.Shared.getMessage("Success"));
		art.servers.Shared.println(message, true);

		status = 1;

		// Loops until exit is set, either by the device leaving the model or from outside, or
		// until the thread is interrupted.
		while (!isInterrupted() && !exit) {
			
			long startTimestamp = System.currentTimeMillis();
			
			try {
				// While the server is disabled, no update runs, but the wait and the device check
				// below still happen.
				if (art.servers.Shared.isServerEnabled())
					update();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

			// If the clock has moved back during the update, the wait is measured from the new
			// time so that it is not stretched by the jump.
			if (startTimestamp > System.currentTimeMillis()) {
				startTimestamp = System.currentTimeMillis();
			}
			// Polling is in seconds and counted from the start of the pass, so the update time is
			// part of the cycle; with polling 30 the next pass starts 30000 ms after this one
			// began.
			long stopTimestamp = startTimestamp + device.getDeviceInformation().polling * 1000;
			// Sleeping in 50 ms slices lets a change of exit end the wait within about 50 ms.
			while (System.currentTimeMillis() < stopTimestamp && !exit) {
				try {
					sleep(50);
				}
				catch (Exception ex2) {
					// An exception while sleeping sets the interrupt flag again, so the outer loop
					// condition also stops the thread.
					interrupt();
					break;
				}
			}
			
			// Ends the thread once the model no longer holds a device with this identifier.
			if (!art.servers.Shared.model.existsDevice(device.getIdentifier())) {
				message = art.servers.Shared.getMessage("Device no longer exists");
				art.servers.Shared.println(name, message);
				exit = true;
			}
		}

		message = Trace.getTraceInformation(art.servers.Shared.getApplicationName(), name, art.servers.Shared.getMessage("Finishing"), art.servers.Shared.getMessage("Success"));
		art.servers.Shared.println(message, true);
		
	}

	/**
	 * The clone, not the live device, is edited throughout, and the model receives it only through
	 * offline or online.
	 */
	private void update() throws Exception {
		
		Etd deviceclone = (Etd)Serialization.clone(device);
		
		try {
			readAlarms(deviceclone);
			// Traffic is read only when readAlarms left the offline alarm cleared.
			if (deviceclone.getAlarm("alarm_offline") > 0) {
				offline(deviceclone);
				return;
			}
			readCurrentTrafficData(deviceclone);
			online(deviceclone);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			offline(deviceclone);
		}
		
	}
	
	/**
	 * Uses the DPS named by dpsIdentifier in the ETD configuration; a missing configuration or
	 * controller throws here and is rethrown.
	 */
	private void readAlarms(Etd deviceclone) throws Exception {
		
		try {
			Configuration configuration = (Configuration)Shared.configuration;
			ConfigurationEtd configurationEtd = configuration.getConfigurationEtd(deviceclone.getIdentifier());			
			ControllerDPS controllerDPS = Shared.getControllerDPS(configurationEtd.dpsIdentifier);			
			DPS dps = controllerDPS.getDPS();
			// Offline only when that DPS is offline and every DPS of the lane mapping is offline
			// too; clearing first leaves the offline alarm as the only alarm set.
			if (dps.getAlarm("alarm_offline") > 0 && allDpsLanesOffline(deviceclone)) {
				deviceclone.getDeviceAlarms().clear();
				deviceclone.setAlarm("alarm_offline", true);
				return;
			}
			else deviceclone.setAlarm("alarm_offline", false);
			// Copies two DPS alarms onto ETD alarms under other names: the battery alarm and the
			// magnetometer alarm.
			deviceclone.setAlarm("alarm_batteries_disconnected", dps.getAlarm("alarm_battery"));
			deviceclone.setAlarm("alarm_power_stopped", dps.getAlarm("alarm_magnetometer"));			
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		
	}
	
	/**
	 * Returns false as soon as one mapped DPS has no offline alarm; an empty lane list gives true.
	 */
	private boolean allDpsLanesOffline(Etd deviceclone) throws Exception {

		try {			
			Configuration configuration = (Configuration)Shared.configuration;
			ConfigurationEtd configurationEtd = configuration.getConfigurationEtd(deviceclone.getIdentifier());		
			DPS dps;
			for (EtdConfigurationLaneDPS laneDPS : configurationEtd.llanesDPS) {
				ControllerDPS controllerDPS = Shared.getControllerDPS(laneDPS.dps);
				if (controllerDPS == null)
					System.out.println(Device.getDate(System.currentTimeMillis()) + " DPS LANES NULL: " + deviceclone.getIdentifier() + " - DPS: " + laneDPS.dps + " - Lane: " + laneDPS.lane);
				// A null controller is printed and then makes this call throw, which ends in the
				// catch below.
				dps = controllerDPS.getDPS();
				if (dps.getAlarm("alarm_offline") <= 0)
					return false;
			}
			return true;						
		}
		catch (Exception ex) {
			// Any exception counts as all lanes offline.
			ex.printStackTrace();
			return true;
		}
		
	}

	/**
	 * Collects the vehicles of one period from every mapped DPS lane, rebuilds the clone's status
	 * and turns the sums into means and percentages.
	 */
	private void readCurrentTrafficData(Etd deviceclone) throws Exception {
		
		try {

			long tsPeriod = TimeUtils.thisperiod(deviceclone.getDeviceInformation().period);
			// Period is in seconds and 1000L keeps the arithmetic in long; with period 60 the
			// window runs from 60000 ms before tsPeriod up to tsPeriod.
			long tsPeriodFrom = tsPeriod - deviceclone.getDeviceInformation().period * 1000L;

			Configuration configuration = (Configuration)Shared.configuration;
			ConfigurationEtd configurationEtd = configuration.getConfigurationEtd(deviceclone.getIdentifier());			

			List<DPSVehicle> lvehicles = new ArrayList<DPSVehicle>();

			for (EtdConfigurationLaneDPS laneDPS : configurationEtd.llanesDPS) {
				
				ControllerDPS controllerDPS = Shared.getControllerDPS(laneDPS.dps);
				
				// A failing or missing DPS only loses that lane's vehicles; the other lanes are
				// still read.
				try {
					if (controllerDPS == null)
						System.out.println(Device.getDate(System.currentTimeMillis()) + " DPS NULL: " + deviceclone.getIdentifier() + " - DPS: " + laneDPS.dps + " - Lane: " + laneDPS.lane);
					List<DPSVehicle> laneVehicles = controllerDPS.getVehicles(tsPeriodFrom, tsPeriod, laneDPS.dpsLane);
					lvehicles.addAll(laneVehicles);
				}
				catch (Exception ex) {}

			}

			// Resets all counters after the vehicles are fetched and before any are added, so each
			// period starts from zero.
			initialiseStatus(deviceclone, tsPeriod);

			// Each vehicle is added to its lanes, the total and its sections in turn; an error on
			// one vehicle skips only the steps still left for it.
			for (DPSVehicle vehicle : lvehicles) {
				try {
					addVehicleLane(vehicle, deviceclone, configurationEtd);
					addVehicleLaneTotal(vehicle, deviceclone, configurationEtd);		
					addVehicleLaneSection(vehicle, deviceclone, configurationEtd);		
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			for (EtdStatusLane laneStatus : deviceclone.getDeviceStatus().llane) {
				// Speed and length sums hold only vehicles that passed the length tests, so the
				// means divide by counting minus unclassified.
				int classified = laneStatus.counting - laneStatus.unclassified;
				if (classified > 0) {
					// The mean length is cut to one decimal by truncation: 4.56 becomes 45 and
					// then 4.5.
					laneStatus.length = laneStatus.length / (double)classified;
					int length = (int) (laneStatus.length * 10);
					laneStatus.length = length / 10.;			
					// Speed is a whole number; the division by an int truncates, so a sum of 250
					// over 3 vehicles gives 83.
					laneStatus.speed = (int) (laneStatus.speed / classified);
				}
				if (deviceclone.getDeviceInformation().period > 0) {
					// For identifiers containing a fixed substring, these console lines show
					// occupancy before scaling, after scaling and after truncation.
					if (deviceclone.getIdentifier().indexOf("21022") > -1) System.out.println(deviceclone.getIdentifier() + " 1.Lane: " + laneStatus.number + " - Occ: " + laneStatus.occupancy + " - Period: " + deviceclone.getDeviceInformation().period);
					// The summed vehicle occupancy is taken as a share of period × 1000; with
					// period 60 and a sum of 12000 this gives 20.0.
					laneStatus.occupancy = (laneStatus.occupancy * 100f) / (deviceclone.getDeviceInformation().period * 1000);
					if (deviceclone.getIdentifier().indexOf("21022") > -1) System.out.println(deviceclone.getIdentifier() + " 2.Lane: " + laneStatus.number + " - Occ: " + laneStatus.occupancy + " - Period: " + deviceclone.getDeviceInformation().period);
					int occupancy = (int)(laneStatus.occupancy * 10f);
					laneStatus.occupancy = occupancy / 10f;
					if (deviceclone.getIdentifier().indexOf("21022") > -1) System.out.println(deviceclone.getIdentifier() + " 3.Lane: " + laneStatus.number + " - Occ: " + laneStatus.occupancy + " - Period: " + deviceclone.getDeviceInformation().period);
					// Overlapping vehicles can push the sum past the period, so the percentage is
					// capped at 100.
					if (laneStatus.occupancy > (float)100) laneStatus.occupancy = (float)100;
				}
			}

			// Sections follow the lane steps, with one more division for the number of lanes in
			// the section.
			for (EtdStatusLane sectionStatus : deviceclone.getDeviceStatus().lsection) {
				int classified = sectionStatus.counting - sectionStatus.unclassified;
				if (classified > 0) {
					sectionStatus.length = sectionStatus.length / (double)classified;
					int length = (int)(sectionStatus.length * 10);
					sectionStatus.length = length / 10.;			
					sectionStatus.speed = (int) (sectionStatus.speed / classified);
				}
				if (deviceclone.getDeviceInformation().period > 0) {
					if (deviceclone.getIdentifier().indexOf("21022") > -1) System.out.println(deviceclone.getIdentifier() + " 1.Section: " + sectionStatus.number + " - Occ: " + sectionStatus.occupancy + " - Period: " + deviceclone.getDeviceInformation().period);
					sectionStatus.occupancy = (sectionStatus.occupancy * 100f) / (deviceclone.getDeviceInformation().period * 1000);
					if (deviceclone.getIdentifier().indexOf("21022") > -1) System.out.println(deviceclone.getIdentifier() + " 2.Section: " + sectionStatus.number + " - Occ: " + sectionStatus.occupancy + " - Period: " + deviceclone.getDeviceInformation().period);
					EtdInformationSection sectionInformation = deviceclone.getDeviceInformation().getSection(sectionStatus.number);
					// Averages the section over its lanes: 30 summed over a two-lane section gives
					// 15.0.
					sectionStatus.occupancy = sectionStatus.occupancy / (float)sectionInformation.llane.size();
					int occupancy = (int)(sectionStatus.occupancy * 10f);
					sectionStatus.occupancy = occupancy / 10f;
					if (deviceclone.getIdentifier().indexOf("21022") > -1) System.out.println(deviceclone.getIdentifier() + " 3.Section: " + sectionStatus.number + " - Occ: " + sectionStatus.occupancy + " - Period: " + deviceclone.getDeviceInformation().period);
					if (sectionStatus.occupancy > (float)100) sectionStatus.occupancy = (float)100;				
				}
			}

			// The total counts each vehicle once per mapped lane, so its mean matches the
			// weighting of the lane sums.
			int classified = deviceclone.getDeviceStatus().total.counting - deviceclone.getDeviceStatus().total.unclassified;
			if (classified > 0) {
				deviceclone.getDeviceStatus().total.length = deviceclone.getDeviceStatus().total.length / (double)classified;
				int length = (int)(deviceclone.getDeviceStatus().total.length * 10);
				deviceclone.getDeviceStatus().total.length = length / 10.;			
				deviceclone.getDeviceStatus().total.speed = (int) (deviceclone.getDeviceStatus().total.speed / classified);
			}
			if (deviceclone.getDeviceInformation().period > 0) {
				deviceclone.getDeviceStatus().total.occupancy = (deviceclone.getDeviceStatus().total.occupancy * 100f) / (deviceclone.getDeviceInformation().period * 1000);
				// Divides the total occupancy by the number of lanes in the device information,
				// giving a mean over lanes.
				deviceclone.getDeviceStatus().total.occupancy = deviceclone.getDeviceStatus().total.occupancy / (float)deviceclone.getDeviceInformation().lLane.size();
				int occupancy = (int)(deviceclone.getDeviceStatus().total.occupancy * 10f);
				deviceclone.getDeviceStatus().total.occupancy = occupancy / 10f;
				if (deviceclone.getDeviceStatus().total.occupancy > (float)100) deviceclone.getDeviceStatus().total.occupancy = (float)100;
			}

			// The update time is the start of the period that initialiseStatus set as the
			// measurement timestamp.
			deviceclone.setLastTimestampStatusUpdate(deviceclone.getDeviceStatus().measurementTimestamp);
			
		}
		catch (Exception ex) {

			throw ex;
		}
		
	}

	/**
	 * Logs only when the live device was not already offline, or on the first pass.
	 */
	private void offline(Etd etdclone) throws Exception {

		if (device.alarms.alarm_offline <= 0 || firstTime) {
			firstTime = false;
			String message = art.servers.Shared.getMessage("Etd offline");
			art.servers.Shared.println(name, message);
		}

		// If readAlarms already set offline, it also cleared the alarms; otherwise clearing here
		// keeps the offline alarm alone after an error.
		if (etdclone.getAlarm("alarm_offline") <=0 ) {
			etdclone.getDeviceAlarms().clear();
		}
		etdclone.setAlarm("alarm_offline", true);

		Shared.model.updateDevice(device, etdclone);

	}

	/**
	 * Logs only when the live device was offline before, or on the first pass; the traffic alarms
	 * set in readAlarms are kept.
	 */
	private void online(Etd etdclone) throws Exception {

		if (device.alarms.alarm_offline > 0 || firstTime) {
			firstTime = false;
			String message = art.servers.Shared.getMessage("Etd online");
			art.servers.Shared.println(name, message);
		}

		etdclone.setAlarm("alarm_offline", false);
		etdclone.setAlarm("alarm_invalid", false);

		Shared.model.updateDevice(device, etdclone);

	}

	/**
	 * Makes sure a status and a total exist, then rebuilds every lane and section entry and zeroes
	 * the total for a new period.
	 */
	private void initialiseStatus(Etd deviceclone, long tsperiod) {

		if (deviceclone.getDeviceStatus() == null) {
			deviceclone.status = new EtdStatus();
			for(EtdInformationLane laneInformation : deviceclone.getDeviceInformation().lLane) {
				EtdStatusLane laneStatus = new EtdStatusLane();
				laneStatus.number = laneInformation.number;
				laneStatus.correctMeasurements = 1;
				laneStatus.totalMeasurements = 1;
				laneStatus.status = 1;
				deviceclone.getDeviceStatus().llane.add(laneStatus);
			}
			for(EtdInformationSection sectionInformation : deviceclone.getDeviceInformation().lSection) {
				EtdStatusLane sectionStatus = new EtdStatusLane();
				sectionStatus.number = sectionInformation.number;
				sectionStatus.correctMeasurements = 1;
				sectionStatus.totalMeasurements = 1;
				sectionStatus.status = 1;
				deviceclone.getDeviceStatus().lsection.add(sectionStatus);
			}
			deviceclone.getDeviceStatus().total = new EtdStatusLane();
		}
		// A status that exists without a total gets one here, so the steps below can use it.
		if (deviceclone.getDeviceStatus().total == null) deviceclone.getDeviceStatus().total = new EtdStatusLane();
		deviceclone.getDeviceStatus().total.status = 1;
			
		// The lane and section lists are always rebuilt from the device information, so sums start
		// at zero and the class arrays match the current length and speed classifications.
		deviceclone.getDeviceStatus().llane.clear();
		deviceclone.getDeviceStatus().lsection.clear();
		for(EtdInformationLane laneInformation : deviceclone.getDeviceInformation().lLane) {
			EtdStatusLane laneStatus = new EtdStatusLane();
			laneStatus.number = laneInformation.number;
			laneStatus.totalMeasurements = 1;
			laneStatus.correctMeasurements = 1;
			laneStatus.status = 1;
			laneStatus.lengths = new int[deviceclone.getDeviceInformation().lLengthClassification.size()];
			for(int l = 0; l < laneStatus.lengths.length; l++) laneStatus.lengths[l] = 0;
			laneStatus.speeds = new int[deviceclone.getDeviceInformation().lSpeedClassification.size()];
			for(int s = 0; s < laneStatus.speeds.length; s++) laneStatus.speeds[s] = 0;
			// The matrix is indexed first by speed class and then by length class, as
			// addVehicleClasses writes it.
			laneStatus.speedxlength = new int[deviceclone.getDeviceInformation().lSpeedClassification.size()][deviceclone.getDeviceInformation().lLengthClassification.size()];
			for(int s = 0; s < laneStatus.speeds.length; s++) for(int l = 0; l < laneStatus.lengths.length; l++) laneStatus.speedxlength[s][l] = 0;
			deviceclone.getDeviceStatus().llane.add(laneStatus);
		}
		for(EtdInformationSection sectionInformation : deviceclone.getDeviceInformation().lSection) {
			EtdStatusLane sectionStatus = new EtdStatusLane();
			sectionStatus.number = sectionInformation.number;
			sectionStatus.totalMeasurements = 1;
			sectionStatus.correctMeasurements = 1;
			sectionStatus.status = 1;
			sectionStatus.lengths = new int[deviceclone.getDeviceInformation().lLengthClassification.size()];
			for(int l = 0; l < sectionStatus.lengths.length; l++) sectionStatus.lengths[l] = 0;
			sectionStatus.speeds = new int[deviceclone.getDeviceInformation().lSpeedClassification.size()];
			for(int s = 0; s < sectionStatus.speeds.length; s++) sectionStatus.speeds[s] = 0;
			sectionStatus.speedxlength = new int[deviceclone.getDeviceInformation().lSpeedClassification.size()][deviceclone.getDeviceInformation().lLengthClassification.size()];
			for(int s = 0; s < sectionStatus.speeds.length; s++) for(int l = 0; l < sectionStatus.lengths.length; l++) sectionStatus.speedxlength[s][l] = 0;
			deviceclone.getDeviceStatus().lsection.add(sectionStatus);
		}

		// The total is zeroed field by field because it is reused across periods instead of being
		// recreated.
		deviceclone.getDeviceStatus().total.correctMeasurements = 1;
		deviceclone.getDeviceStatus().total.totalMeasurements = 1;
		deviceclone.getDeviceStatus().total.counting = 0;
		deviceclone.getDeviceStatus().total.distance = 0;
		deviceclone.getDeviceStatus().total.length = 0;
		deviceclone.getDeviceStatus().total.occupancy = 0;
		deviceclone.getDeviceStatus().total.speed = 0;
		deviceclone.getDeviceStatus().total.unclassified = 0;
		deviceclone.getDeviceStatus().total.wrongWayVehicleDetection = false;
		deviceclone.getDeviceStatus().total.congestionDetection = false;
		deviceclone.getDeviceStatus().total.lengths = new int[deviceclone.getDeviceInformation().lLengthClassification.size()];
		for(int l = 0; l < deviceclone.getDeviceStatus().total.lengths.length; l++) deviceclone.getDeviceStatus().total.lengths[l] = 0;
		deviceclone.getDeviceStatus().total.speeds = new int[deviceclone.getDeviceInformation().lSpeedClassification.size()];
		for(int s = 0; s < deviceclone.getDeviceStatus().total.speeds.length; s++) deviceclone.getDeviceStatus().total.speeds[s] = 0;
		deviceclone.getDeviceStatus().total.speedxlength = new int[deviceclone.getDeviceInformation().lSpeedClassification.size()][deviceclone.getDeviceInformation().lLengthClassification.size()];
		for(int s = 0; s < deviceclone.getDeviceStatus().total.speeds.length; s++) for(int l = 0; l < deviceclone.getDeviceStatus().total.lengths.length; l++) deviceclone.getDeviceStatus().total.speedxlength[s][l] = 0;
		// The status carries the period length and the start of the window as its measurement
		// time.
		deviceclone.getDeviceStatus().period = deviceclone.getDeviceInformation().period;
		deviceclone.getDeviceStatus().setMeasurementTimestamp(Device.getDate(tsperiod));

	}

	/**
	 * One vehicle may map to several ETD lanes, and each of them counts it. A length of 0 or less
	 * counts as unclassified, and its speed stays out of the sum, as the mean divides by the
	 * classified vehicles. Negative speed or length adds nothing to the sum but still counts.
	 */
	private void addVehicleLane(DPSVehicle vehicle, Etd deviceclone, ConfigurationEtd configurationEtd) {					

		try {
			List<EtdStatusLane> llaneStatus = getEtdStatusLane(deviceclone, vehicle, configurationEtd);
			if (llaneStatus == null || llaneStatus.size() == 0) return;
			for (EtdStatusLane laneStatus : llaneStatus) {
				laneStatus.counting++;
				if  (vehicle.speed > -1 && vehicle.length > 0f)
					laneStatus.speed = laneStatus.speed + vehicle.speed;
				if  (vehicle.length > -1)
					laneStatus.length = laneStatus.length + vehicle.length;
				laneStatus.occupancy = laneStatus.occupancy + vehicle.occupancy;
				if  (vehicle.length <= 0f) {
					laneStatus.unclassified++;
				}
				laneStatus.totalMeasurements = 1;
				laneStatus.correctMeasurements = 1;
				addVehicleClasses(vehicle, deviceclone, laneStatus, 1);
			}
		} catch  (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Adds the vehicle, the given number of times, to the length, speed and speed by length
	 * classes of the status, where classes are configured. A negative speed or length, as in the
	 * sums, enters no class.
	 */
	private void addVehicleClasses(DPSVehicle vehicle, Etd deviceclone, EtdStatusLane status, int number) {

		// Both positions are found first; whether each one is used depends on the value tests and
		// the array sizes below.
		int lengthPosition = getClassificationPosition(vehicle.length, deviceclone.getDeviceInformation().lLengthClassification);
		int speedPosition = getClassificationPosition(vehicle.speed, deviceclone.getDeviceInformation().lSpeedClassification);
		boolean lengthClass = vehicle.length > -1 && status.lengths.length > 0;
		boolean speedClass = vehicle.speed > -1 && status.speeds.length > 0;
		// The count is added at the found position, for example speed 95 with classes 0–50, 50–90
		// and 90–130 adds to speeds[2].
		if (lengthClass) status.lengths[lengthPosition] += number;
		if (speedClass) status.speeds[speedPosition] += number;
		if (lengthClass && speedClass) status.speedxlength[speedPosition][lengthPosition] += number;

	}

	/**
	 * Returns the first class whose inclusive bounds hold the value, so a value on a shared
	 * boundary goes to the lower class. A value outside all classes goes to the last class: with
	 * 0–5, 5–12 and 12–99, the value 5 gives 0 and 150 gives 2. An empty list gives 0.
	 */
	private int getClassificationPosition(double value, List<EtdClassification> lclassification) {

		int position = 0;
		try {			
			for (int i = 0 ; i < lclassification.size() ; ++i) {
				EtdClassification classification = lclassification.get(i);
				if (classification.lowerLimit <= value && value <= classification.upperLimit) return i;
			}	
			if (lclassification.size() > 0)
				return lclassification.size()-1;
		} catch (Exception ex) {
		}
		
		return position;
		
	}
	
	/**
	 * Adds the vehicle to the device total once for each ETD lane it maps to, or once when it maps
	 * to none; a vehicle on two lanes with speed 80 adds 2 to counting and 160 to speed.
	 */
	private void addVehicleLaneTotal(DPSVehicle vehicle, Etd deviceclone, ConfigurationEtd configurationEtd) {					

		try {
			List<EtdStatusLane> llaneStatus = getEtdStatusLane(deviceclone, vehicle, configurationEtd);
			int number = 1;
			if (llaneStatus == null || llaneStatus.size() == 0)
				number = 1;
			else number = llaneStatus.size(); 

			deviceclone.getDeviceStatus().total.counting = deviceclone.getDeviceStatus().total.counting + number;
			if  (vehicle.speed > -1 && vehicle.length > 0f) {
				for (int i = 0; i < number; ++i)
					deviceclone.getDeviceStatus().total.speed = deviceclone.getDeviceStatus().total.speed + vehicle.speed;
			}
			if  (vehicle.length > -1) {
				for (int i = 0; i < number; ++i)
					deviceclone.getDeviceStatus().total.length = deviceclone.getDeviceStatus().total.length + vehicle.length;
			}
			for (int i = 0; i < number; ++i) {
				deviceclone.getDeviceStatus().total.occupancy = deviceclone.getDeviceStatus().total.occupancy + vehicle.occupancy;
			}
			if  (vehicle.length <= 0f) {
				deviceclone.getDeviceStatus().total.unclassified = deviceclone.getDeviceStatus().total.unclassified + number;
			}
			// These are overwritten by each vehicle, so after the loop they hold the count of the
			// last vehicle added.
			deviceclone.getDeviceStatus().total.totalMeasurements = number;
			deviceclone.getDeviceStatus().total.correctMeasurements = number;
			addVehicleClasses(vehicle, deviceclone, deviceclone.getDeviceStatus().total, number);
		} catch  (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * A vehicle whose mapped lanes fall in the same section is added to that section once per
	 * lane, as getEtdInformationSection returns the section that many times.
	 */
	private void addVehicleLaneSection(DPSVehicle vehicle, Etd deviceclone, ConfigurationEtd configurationEtd) {					

		try {
			List<EtdStatusLane> lsectionStatus = getEtdStatusSection(vehicle, deviceclone, configurationEtd);
			if (lsectionStatus == null || lsectionStatus.size() == 0) return;
			for (EtdStatusLane sectionStatus : lsectionStatus) {
				sectionStatus.counting++;
				if  (vehicle.speed > -1 && vehicle.length > 0f)
					sectionStatus.speed = sectionStatus.speed + vehicle.speed;
				if  (vehicle.length > -1)
					sectionStatus.length = sectionStatus.length + vehicle.length;
				sectionStatus.occupancy = sectionStatus.occupancy + vehicle.occupancy;
				if  (vehicle.length <= 0f) {
					sectionStatus.unclassified++;
				}
				sectionStatus.totalMeasurements = 1;
				sectionStatus.correctMeasurements = 1;
				addVehicleClasses(vehicle, deviceclone, sectionStatus, 1);
			}
		} catch  (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * Maps a vehicle's DPS device and lane to ETD lane numbers through the configuration and
	 * returns the matching status entries. A lane mapped twice appears twice and is counted twice.
	 * A null mapping ends in the catch and gives an empty list.
	 */
	private List<EtdStatusLane> getEtdStatusLane(Etd deviceclone, DPSVehicle vehicle, ConfigurationEtd configurationEtd) {
		
		List<EtdStatusLane> llanes = new ArrayList<EtdStatusLane>();
		try {
			List<EtdConfigurationLaneDPS> llaneDPS = configurationEtd.getLaneEtd(vehicle.device, vehicle.lane);
			if (llaneDPS == null || llaneDPS.size() == 0)
				System.out.println(deviceclone.getIdentifier() + " - LANE NULL: " + vehicle.device + " - " + vehicle.lane);
			for (EtdConfigurationLaneDPS laneDPS : llaneDPS) {
				for (EtdStatusLane laneStatus : deviceclone.getDeviceStatus().llane) {
					if (laneStatus.number == laneDPS.lane) {
						llanes.add(laneStatus);
					}
				}
			}
		}
		catch (Exception ex) {
			
		}
		return llanes;
		
	}

	/**
	 * Returns the status entries of the sections that hold the vehicle's lanes, matched by section
	 * number; a failure gives the entries matched so far.
	 */
	private List<EtdStatusLane> getEtdStatusSection(DPSVehicle vehicle, Etd deviceclone, ConfigurationEtd configurationEtd) {
		
		List<EtdStatusLane> lsections = new ArrayList<EtdStatusLane>();
		try {
			List<EtdInformationSection> lsection = getEtdInformationSection(deviceclone, vehicle, configurationEtd);
			for (EtdInformationSection section : lsection) {
				for (EtdStatusLane sectionStatus : deviceclone.getDeviceStatus().lsection) {
					if (section.number == sectionStatus.number) {
						lsections.add(sectionStatus);
					}
				}
			}
		}
		catch (Exception ex) {
			
		}
		if (lsections == null || lsections.size() == 0)
			System.out.println(deviceclone.getIdentifier() + " - LANE_SECTION_STATUS NULL: " + vehicle.device + " - " + vehicle.lane);
		return lsections;
		
	}

	/**
	 * Collects each section whose lane list holds a mapped ETD lane, once for each matching
	 * mapping.
	 */
	private List<EtdInformationSection> getEtdInformationSection(Etd deviceclone, DPSVehicle vehicle, ConfigurationEtd configurationEtd) {
		
		List<EtdInformationSection> lsections = new ArrayList<EtdInformationSection>();
		try {
			List<EtdConfigurationLaneDPS> llaneDPS = configurationEtd.getLaneEtd(vehicle.device, vehicle.lane);
			if (llaneDPS == null || llaneDPS.size() == 0)
				System.out.println(deviceclone.getIdentifier() + " - LANE_SECTION NULL: " + vehicle.device + " - " + vehicle.lane);
			for (EtdConfigurationLaneDPS laneDPS : llaneDPS) {
				for (EtdInformationSection sectionInformation : deviceclone.getDeviceInformation().lSection) {
					for (Integer number : sectionInformation.llane) {
						if (number.intValue() == laneDPS.lane) {
							lsections.add(sectionInformation);
						}
					}
				}
			}			
		}
		catch (Exception ex) {
			
		}
		return lsections;
		
	}

}
