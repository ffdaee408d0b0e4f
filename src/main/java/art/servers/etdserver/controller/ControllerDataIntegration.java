package art.servers.etdserver.controller;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.EtdStatus;
import art.library.model.devices.etd.information.EtdClassification;
import art.library.model.devices.etd.information.EtdInformationLane;
import art.library.model.devices.etd.information.EtdInformationSection;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.library.model.devices.etd.status.EtdStatusVehicle;
import art.library.model.transactions.traces.Trace;
import art.library.utils.common.TimeUtils;
import art.servers.Shared;
import art.servers.controller.Controller;

import java.util.Calendar;
import java.util.List;

/**
	This class integrates the raw traffic data to obtain the traffic parameters according to the agreed sampling period.
**/
public class ControllerDataIntegration extends Controller {

	// Status
		private int status = 3; // 1 - running ; 3 - waiting information

	// Identifiers
		private boolean firstTime = true;
		
	// Members
		protected ControllerEtd controller = null;
		protected String name = null;
			
	// Last query time
		private long lastPeriodQuery = 0;
	
	// Constructors
		/**
			Construct the controller.
			
			@param controller	Etd controller whose vehicles are integrated.
		**/
		public ControllerDataIntegration(ControllerEtd controller) {
			super();
			this.controller = controller;
			name = "Controller Data integration: " + controller.device.getIdentifier(); 
			setName(name);
		}
		
	// Run
		/**
		 * Start listening traffic data.
		 */
		@Override
		public void run() {
			// This local hides the field of the same name. The first pass only waits for a minute
			// boundary, so a partial first minute is never integrated.
			boolean firstTime = true;
			// Waiting information
			Shared.println(Trace.getTraceInformation(Shared.getApplicationName(), name, Shared.getMessage("Starting"), Shared.getMessage("Success")), true);
			// Running
			status = 1;
			while (!isInterrupted() && !exit) {
				try {
					if (Shared.isServerEnabled()) {
						if (!firstTime) {
							integratePeriod();
						}
					}
				}
				catch (Exception exception) { exception.printStackTrace(); }
				// Wait for the start of the next minute
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				// The thread sleeps in 50 ms steps until second 0, so the next integration starts
				// at the top of a minute whatever time the previous one took.
				while (calendar.get(Calendar.SECOND) != 0 && !exit) {
					try {
						sleep(50);
					} catch (Exception exception) { interrupt(); break; }
					calendar.setTimeInMillis(System.currentTimeMillis());
				}
				firstTime = false;
				// The thread ends on its own once the device is removed from the model.
				if (!Shared.model.existsDevice(controller.device.getIdentifier())) {
					Shared.println(name, Shared.getMessage("Device no longer exists"));
					exit = true;
				}
			}
			// Waiting information
			Shared.println(Trace.getTraceInformation(Shared.getApplicationName(), name, Shared.getMessage("Finishing"), Shared.getMessage("Success")), true);
		}

	// Integrate data
		private void integratePeriod() {
			// Get clone
			Etd deviceclone = (Etd) Serialization.clone(controller.device);
			try {
				// To be sure that the vehicles are in the database.
				sleep((long)15 * 1000);
				// Check the device connection.
				if ((controller instanceof ControllerDiamondRaw && !((ControllerDiamondRaw)controller).isConnected())
						|| (controller instanceof ControllerRTMS && !((ControllerRTMS)controller).isConnected())) {
					offline(deviceclone);
					return;
				}
				// Get period
				long tsPeriod = TimeUtils.thisperiod(controller.device.getDeviceInformation().period);
				// Start
				long tsStart = tsPeriod - controller.device.getDeviceInformation().period * (long)1000; 
				// End
				long tsEnd = tsStart + controller.device.getDeviceInformation().period * (long)1000;
				// Vehicles
				List<EtdStatusVehicle> lvehicle = controller.getVehiclesPeriod(tsStart, tsEnd);
				System.out.println(deviceclone.getIdentifier() + " - 1." + "DataIntegration: " + Device.getDate(tsStart) + " to " + Device.getDate(tsEnd) + " - Vehicles: " + lvehicle.size());
				// Initialise
				System.out.println(deviceclone.getIdentifier() + " - 2." + "DataIntegration: " + (deviceclone.getDeviceStatus() == null ? null : Device.getDate(deviceclone.getDeviceStatus().measurementTimestamp)));
				// The status is rebuilt on the clone before any vehicle is added, so sums never
				// carry over from the previous period.
				initialiseStatus(deviceclone, tsStart);
				System.out.println(deviceclone.getIdentifier() + " - 3." + "DataIntegration: " + Device.getDate(deviceclone.getDeviceStatus().measurementTimestamp));
				// Integrate
				for (EtdStatusVehicle vehicle : lvehicle) {
					try {
						// Integrate lanes vehicle
						addVehicleLane(vehicle, deviceclone);
						// Integrate total vehicle
						addVehicleLaneTotal(vehicle, deviceclone);
						// Integrate sections vehicle
						addVehicleLaneSection(vehicle, deviceclone);
					}
					catch (Exception exception) { exception.printStackTrace(); }
				}
				// Finalise lane mean data
				for (EtdStatusLane laneStatus : deviceclone.getDeviceStatus().llane) {
					// Length and speed sums hold the vehicles with a positive length only, and are
					// divided by that count. With no classified vehicles the sums are zero.
					int classified = laneStatus.counting - laneStatus.unclassified;
					if (classified > 0) {
						laneStatus.length = laneStatus.length / classified;
						// Truncate
						int length = (int)(laneStatus.length * 10);
						laneStatus.length = length / (double)10;
						// Speed
						laneStatus.speed = (int)(laneStatus.speed / classified);
					}
					if (controller.device.getDeviceInformation().period > 0) {
						// Lane occupancy holds summed milliseconds, so scale it by 100 over the
						// period in milliseconds. Example: 6000 ms in a 60 s period gives 6000 *
						// 100 / 60000 = 10.0 %. The period check guards the division against zero.
						laneStatus.occupancy = laneStatus.occupancy * 100.0F / (controller.device.getDeviceInformation().period * 1000);
						// Truncate
						int occupancy = (int)(laneStatus.occupancy * 10);
						laneStatus.occupancy = occupancy / (float)10;
						// Overlapping vehicles can sum past the period length, so the percentage
						// is capped at 100.
						if (laneStatus.occupancy > 100) {
							laneStatus.occupancy = 100;
						}
					}
				}
				// Finalise section mean data
				for (EtdStatusLane sectionStatus : deviceclone.getDeviceStatus().lsection) {
					int classified = sectionStatus.counting - sectionStatus.unclassified;
					if (classified > 0) {
						sectionStatus.length = sectionStatus.length / classified;
						// Truncate
						int length = (int)(sectionStatus.length * 10);
						sectionStatus.length = length / (double)10;
						// Speed
						sectionStatus.speed = (int)(sectionStatus.speed / classified);
					}
					if (controller.device.getDeviceInformation().period > 0) {
						sectionStatus.occupancy = sectionStatus.occupancy * 100.0F / (controller.device.getDeviceInformation().period * 1000);
						// Truncate
						int occupancy = (int)(sectionStatus.occupancy * 10);
						sectionStatus.occupancy = occupancy / (float)10;
						if (sectionStatus.occupancy > 100) {
							sectionStatus.occupancy = 100;
						}
					}
				}
				// Finalise total mean data
				int classified = deviceclone.getDeviceStatus().total.counting - deviceclone.getDeviceStatus().total.unclassified;
				if (classified > 0) {
					deviceclone.getDeviceStatus().total.length = deviceclone.getDeviceStatus().total.length / classified;
					// Truncate
					int length = (int)(deviceclone.getDeviceStatus().total.length * 10);
					deviceclone.getDeviceStatus().total.length = length / (double)10;
					// Speed
					deviceclone.getDeviceStatus().total.speed = (int)(deviceclone.getDeviceStatus().total.speed / classified);
				}
				if (controller.device.getDeviceInformation().period > 0) {
					deviceclone.getDeviceStatus().total.occupancy = deviceclone.getDeviceStatus().total.occupancy * 100.0F / (controller.device.getDeviceInformation().period * 1000);
					// Truncate
					int occupancy = (int)(deviceclone.getDeviceStatus().total.occupancy * 10); 
					deviceclone.getDeviceStatus().total.occupancy = occupancy / (float)10;
					if (deviceclone.getDeviceStatus().total.occupancy > 100) {
						deviceclone.getDeviceStatus().total.occupancy = 100;
					}
				}
				// Last update
				deviceclone.setLastTimestampStatusUpdate(deviceclone.getDeviceStatus().measurementTimestamp);
				System.out.println(deviceclone.getIdentifier() + " - " + "4." + "DataIntegration: " + Device.getDate(deviceclone.getDeviceStatus().measurementTimestamp) + " - " + deviceclone.getDeviceStatus().llane.size() + " - " + deviceclone.getDeviceStatus().lsection.size() + " - " + deviceclone.getDeviceStatus().period + " - " + deviceclone.getDeviceStatus().total);
				// Set online
				online(deviceclone);
	        } 
	        catch (Exception exception) {
	        	// Any failure publishes the clone as offline. A failure of that update is ignored
	        	// so the thread keeps running.
	        	try {
	        		offline(deviceclone);
	        	}
	        	catch (Exception ex) { }
	        	exception.printStackTrace();
	        }
		}

	// Initialise
		/**
		 * Initialise the period structure to start with the status.
		 * 
		 * @param deviceclone	Cloned device.
		 * @param tsperiod		Timestamp of the period.
		 */
		private void initialiseStatus(Etd deviceclone, long tsperiod) {
			// Check existent
			if (deviceclone.getDeviceStatus() == null) {
				deviceclone.status = new EtdStatus();
				// Lanes
				for (EtdInformationLane laneInformation : deviceclone.getDeviceInformation().lLane) {
					EtdStatusLane laneStatus = new EtdStatusLane();
					laneStatus.number = laneInformation.number;
					// Correct measurement
					laneStatus.correctMeasurements = 1;
					laneStatus.totalMeasurements = 1;
					deviceclone.getDeviceStatus().llane.add(laneStatus);
				}
				// Sections
				for (EtdInformationSection sectionInformation : deviceclone.getDeviceInformation().lSection) {
					EtdStatusLane sectionStatus = new EtdStatusLane();
					sectionStatus.number = sectionInformation.number;
					// Correct measurement
					sectionStatus.correctMeasurements = 1;
					sectionStatus.totalMeasurements = 1;
					deviceclone.getDeviceStatus().lsection.add(sectionStatus);
				}
				// Total
				deviceclone.getDeviceStatus().total = new EtdStatusLane();
			}
			// Check total
			if (deviceclone.getDeviceStatus().total == null) {
				deviceclone.getDeviceStatus().total = new EtdStatusLane();
			}
			// Initialise
			deviceclone.getDeviceStatus().llane.clear();
			deviceclone.getDeviceStatus().lsection.clear();
			// Lanes
			for (EtdInformationLane laneInformation : deviceclone.getDeviceInformation().lLane) {
				EtdStatusLane laneStatus = new EtdStatusLane();
				laneStatus.number = laneInformation.number;
				// Correct measurement
				laneStatus.totalMeasurements = 1;
				laneStatus.correctMeasurements = 1;
				// Lengths
				laneStatus.lengths = new int[deviceclone.getDeviceInformation().lLengthClassification.size()];
				for (int i = 0; i < laneStatus.lengths.length; i++) {
					laneStatus.lengths[i] = 0;
				}
				// Speeds
				laneStatus.speeds = new int[deviceclone.getDeviceInformation().lSpeedClassification.size()];
				for (int i = 0; i < laneStatus.speeds.length; i++) {
					laneStatus.speeds[i] = 0;
				}
				// SpeedxLength
				laneStatus.speedxlength = new int[deviceclone.getDeviceInformation().lSpeedClassification.size()][deviceclone.getDeviceInformation().lLengthClassification.size()];
				for (int i = 0; i < laneStatus.speeds.length; i++) {
					for (int j = 0; j < laneStatus.lengths.length; j++) {
						laneStatus.speedxlength[i][j] = 0;
					}
				}
				deviceclone.getDeviceStatus().llane.add(laneStatus);
			}
			// Sections
			for (EtdInformationSection sectionInformation : deviceclone.getDeviceInformation().lSection) {
				EtdStatusLane sectionStatus = new EtdStatusLane();
				sectionStatus.number = sectionInformation.number;
				// Correct measurement
				sectionStatus.totalMeasurements = 1;
				sectionStatus.correctMeasurements = 1;
				// Lengths
				sectionStatus.lengths = new int[deviceclone.getDeviceInformation().lLengthClassification.size()];
				for (int i = 0; i < sectionStatus.lengths.length; i++) {
					sectionStatus.lengths[i] = 0;
				}
				// Speeds
				sectionStatus.speeds = new int[deviceclone.getDeviceInformation().lSpeedClassification.size()];
				for (int i = 0; i < sectionStatus.speeds.length; i++) {
					sectionStatus.speeds[i] = 0;
				}
				// SpeedxLength
				sectionStatus.speedxlength = new int[deviceclone.getDeviceInformation().lSpeedClassification.size()][deviceclone.getDeviceInformation().lLengthClassification.size()];
				for (int i = 0; i < sectionStatus.speeds.length; i++) {
					for (int j = 0; j < sectionStatus.lengths.length; j++) {
						sectionStatus.speedxlength[i][j] = 0;
					}
				}
				deviceclone.getDeviceStatus().lsection.add(sectionStatus);
			}
			// Initialise total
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
			// Lengths
			deviceclone.getDeviceStatus().total.lengths = new int[deviceclone.getDeviceInformation().lLengthClassification.size()];
			for (int i = 0; i < deviceclone.getDeviceStatus().total.lengths.length; i++) {
				deviceclone.getDeviceStatus().total.lengths[i] = 0;
			}
			// Speeds
			deviceclone.getDeviceStatus().total.speeds = new int[deviceclone.getDeviceInformation().lSpeedClassification.size()];
			for (int i = 0; i < deviceclone.getDeviceStatus().total.speeds.length; i++) {
				deviceclone.getDeviceStatus().total.speeds[i] = 0;
			}
			// SpeedxLength
			deviceclone.getDeviceStatus().total.speedxlength = new int[deviceclone.getDeviceInformation().lSpeedClassification.size()][deviceclone.getDeviceInformation().lLengthClassification.size()];
			for (int i = 0; i < deviceclone.getDeviceStatus().total.speeds.length; i++) {
				for (int j = 0; j < deviceclone.getDeviceStatus().total.lengths.length; j++) {
					deviceclone.getDeviceStatus().total.speedxlength[i][j] = 0;
				}
			}
			// Period
			deviceclone.getDeviceStatus().period = deviceclone.getDeviceInformation().period;
			// Timestamp
			deviceclone.getDeviceStatus().setMeasurementTimestamp(Device.getDate(tsperiod));
		}

	// Get lane
		/**
		 * Get a lane from the deviceclone.
		 * 
		 * @param deviceclone	Device clone.
		 * @param lane			Lane to be retrieved.
		 * @return				Lane status or null if not found.
		 */
		private EtdStatusLane getEtdStatusLane(Etd deviceclone, int lane) {
			// Lane
			try {
				for (EtdStatusLane laneStatus : deviceclone.getDeviceStatus().llane) {
					if (laneStatus.number == lane) {
						return laneStatus;
					}
				}
			}
			catch (Exception exception) { }
			return null;
		}
		
	// Get section
		/**
		 * Get a section from the deviceclone.
		 * 
		 * @param vehicle		Vehicle.
		 * @param deviceclone	Device clone.
		 * @return				Section status or null if not found.
		 */
		private EtdStatusLane getEtdStatusSection(EtdStatusVehicle vehicle, Etd deviceclone) {
			// Check section
			try {
				// A lane not listed in any section gives null here, and the null pointer exception
				// is caught below so the method returns null.
				EtdInformationSection section = getEtdInformationSection(deviceclone, vehicle.lane);
				for (EtdStatusLane sectionStatus : deviceclone.getDeviceStatus().lsection) {
					// The first section whose lane list holds the vehicle lane wins when a lane
					// belongs to more than one section.
					if (section.number == sectionStatus.number) {
						return sectionStatus;
					}
				}
			}
			catch (Exception exception) { }
			return null;
		}
		
	// Get section information
		/**
		 * Get section from the deviceclone according to lane.
		 * 
		 * @param deviceclone	Device clone.
		 * @param lane			The lane.
		 * @return 	Section or null if not found.
		 */
		private EtdInformationSection getEtdInformationSection(Etd deviceclone, int lane) {
			try {
				for (EtdInformationSection sectionInformation : deviceclone.getDeviceInformation().lSection) {
					for (Integer number : sectionInformation.llane) {
						if (number.intValue() == lane) {
							return sectionInformation;
						}
					}
				}				
			}
			catch (Exception exception) { }
			return null;
		}
		
	// Add lane
		/**
		 * Increment the lane with the new measurement data.
		 * 
		 * @param vehicle		Vehicle information get from the data base.
		 * @param deviceclone	Device.
		 */
		private void addVehicleLane(EtdStatusVehicle vehicle, Etd deviceclone) {
			try {
				// Status
				EtdStatusLane laneStatus = getEtdStatusLane(deviceclone, vehicle.lane);
				// Vehicles on lanes not in the device information are left out of lanes. They are
				// still counted in the total and may still count in a section.
				if (laneStatus == null) {
					return;
				}
				// Occupancy = (Vehicle length (cm) / 100 ) / Vehicle speed (km/h) / 3.6 *  1000 (ms)
				// Percentage occupancy = Occupancy * 100 / (period * 1000)
				if (vehicle.speed > 0) {
					// Each vehicle adds its time over the detector in milliseconds: centimetres to
					// metres, km/h to m/s. Example: length 450 and speed 90 gives 4.5 / 25 * 1000
					// = 180 ms. Vehicles at speed zero add nothing, which avoids a division by
					// zero.
					laneStatus.occupancy = (float)(laneStatus.occupancy + ((vehicle.length / 100.0) / (vehicle.speed / 3.6) * 1000));
				}
				// Counting
				laneStatus.counting += 1;
				// Speed, of the vehicles with a length only, as the mean divides by them
				if (vehicle.length > 0) {
					laneStatus.speed += vehicle.speed;
				}
				// Length
				laneStatus.length += vehicle.length / (double)100;
				// Unclassified
				if (vehicle.length <= 0) {
					laneStatus.unclassified++;
				}
				// Correct measurement
				laneStatus.totalMeasurements = 1;
				laneStatus.correctMeasurements = 1;
				// Lengths
				int index = getClassificationPosition(vehicle.length / (double)100, deviceclone.getDeviceInformation().lLengthClassification);
				// The length array is sized from lLengthClassification in initialiseStatus, so the
				// index is in range only while that list is unchanged. Lengths are divided by 100
				// here, as in the running mean.
				laneStatus.lengths[index] += 1;
				// Speeds
				index = getClassificationPosition(vehicle.speed, deviceclone.getDeviceInformation().lSpeedClassification);
				laneStatus.speeds[index] += 1;
				// SpeedxLength
				laneStatus.speedxlength[index][getClassificationPosition(vehicle.length / (double)100, deviceclone.getDeviceInformation().lLengthClassification)] += 1;
			}
			catch (Exception exception) {
				// The vehicle stays partly counted.
				exception.printStackTrace();
				art.servers.etdserver.Shared.println("Data Integration", exception);
			}
		}

	// Get classification position
		/**
		 * Get the position in the list of classification for the value according to its limits.
		 * 
		 * @param value				Value to check.
		 * @param lclassification	List of classifications.
		 * @return				Position in the list of classification.
		 */
		private int getClassificationPosition(double value, List<EtdClassification> lclassification) {
			int position = 0;
			try {
				for (int i = 0; i < lclassification.size(); i++) {
				EtdClassification classification = lclassification.get(i);
					// Classes are checked in list order with inclusive limits, so a value on a
					// shared boundary goes to the earlier class. A value outside every class falls
					// into the last one. An empty list, or any failure while looping, returns 0,
					// and indexing a zero-length array with 0 then throws in the callers.
					if (classification.lowerLimit <= value && value <= classification.upperLimit) {
						return i;
					}
				}
				if (lclassification.size() > 0) {
					return lclassification.size() - 1;
				}
			}
			catch (Exception exception) { }
			return position;
		}

	// Add lane total
		/**
		 * Add the vehicle to the total.
		 * 
		 * @param vehicle		Vehicle information get from the data base.
		 * @param deviceclone	Device.
		 */
		private void addVehicleLaneTotal(EtdStatusVehicle vehicle, Etd deviceclone) {
			try {
				// Occupancy = (Vehicle length (cm) / 100 ) / Vehicle speed (km/h) / 3.6 *  1000 (ms)
				// Percentage occupancy = Occupancy * 100 / (period * 1000)
				if (vehicle.speed > 0) {
					deviceclone.getDeviceStatus().total.occupancy = (float)(deviceclone.getDeviceStatus().total.occupancy + ((vehicle.length / 100.0) / (vehicle.speed / 3.6) * 1000));
				}
				// Counting
				deviceclone.getDeviceStatus().total.counting += 1;
				// Speed, of the vehicles with a length only, as the mean divides by them
				if (vehicle.length > 0) {
					deviceclone.getDeviceStatus().total.speed += vehicle.speed;
				}
				// Length
				deviceclone.getDeviceStatus().total.length += vehicle.length / (double)100;
				// Unclassified
				if (vehicle.length <= 0) {
					deviceclone.getDeviceStatus().total.unclassified++;
				}
				// Correct measurement
				deviceclone.getDeviceStatus().total.totalMeasurements = 1;
				deviceclone.getDeviceStatus().total.correctMeasurements = 1;
				// Lengths
				int index = getClassificationPosition(vehicle.length / (double)100, deviceclone.getDeviceInformation().lLengthClassification);
				deviceclone.getDeviceStatus().total.lengths[index] += 1;
				// Speeds
				index = getClassificationPosition(vehicle.speed, deviceclone.getDeviceInformation().lSpeedClassification);
				deviceclone.getDeviceStatus().total.speeds[index] += 1;
				// SpeedxLength
				deviceclone.getDeviceStatus().total.speedxlength[index][getClassificationPosition(vehicle.length / (double)100, deviceclone.getDeviceInformation().lLengthClassification)] += 1;
			}
			catch (Exception exception) {
				exception.printStackTrace();
				art.servers.etdserver.Shared.println("Data Integration", exception);
			}
		}
		
	// Add section
		/**
		 * Increment the section with the new measurement data.
		 * 
		 * @param vehicle		Vehicle information get from the data base.
		 * @param deviceclone	Device.
		 */
		private void addVehicleLaneSection(EtdStatusVehicle vehicle, Etd deviceclone) {
			try {
				// Status
				EtdStatusLane sectionStatus = getEtdStatusSection(vehicle, deviceclone);
				if (sectionStatus == null) {
					return;
				}
				// Occupancy = (Vehicle length (cm) / 100 ) / Vehicle speed (km/h) / 3.6 *  1000 (ms)
				// Percentage occupancy = Occupancy * 100 / (period * 1000)
				if (vehicle.speed > 0) {
					sectionStatus.occupancy = (float)(sectionStatus.occupancy + ((vehicle.length / 100.0) / (vehicle.speed / 3.6) * 1000));
				}
				// Counting
				sectionStatus.counting += 1;
				// Speed, of the vehicles with a length only, as the mean divides by them
				if (vehicle.length > 0) {
					sectionStatus.speed += vehicle.speed;
				}
				// Length
				sectionStatus.length += vehicle.length / (double)100;
				// Unclassified
				if (vehicle.length <= 0) {
					sectionStatus.unclassified++;
				}
				// Correct measurement
				sectionStatus.totalMeasurements = 1;
				sectionStatus.correctMeasurements = 1;
				// Lengths
				int index = getClassificationPosition(vehicle.length / (double)100, deviceclone.getDeviceInformation().lLengthClassification);
				sectionStatus.lengths[index] += 1;
				// Speeds
				index = getClassificationPosition(vehicle.speed, deviceclone.getDeviceInformation().lSpeedClassification);
				sectionStatus.speeds[index] += 1;
				// SpeedxLength
				sectionStatus.speedxlength[index][getClassificationPosition(vehicle.length / (double)100, deviceclone.getDeviceInformation().lLengthClassification)] += 1;
			}
			catch (Exception exception) {
				exception.printStackTrace();
				art.servers.etdserver.Shared.println("Data Integration", exception);
			}
		}

	// Offline
		/**
		 * Offline action.
		 * 
		 * @param deviceclone	Device clone.
		 * @throws Exception	Exception.
		 */
		private void offline(Etd deviceclone) throws Exception {
			// The alarm list is cleared only on the first move to offline. Later offline periods
			// keep the alarms that are already set.
			if (deviceclone.getAlarm("alarm_offline") <= 0) {
				deviceclone.getDeviceAlarms().clear();
			}
			// Update date
			deviceclone.setAlarm("alarm_offline", true);
			// Update device
			boolean modified = art.servers.etdserver.Shared.model.updateDevice(controller.device, deviceclone);
			System.out.println(deviceclone.getIdentifier() + " - " + "OFFLINE." + "DataIntegration: " + "DIF: " + modified);
		}
		
	// Online
		/**
		 * Device is online.
		 * 
		 * @param deviceclone	Device clone.
		 * @throws Exception	Exception.
		 */
		private void online(Etd deviceclone) throws Exception {
			// The online message is logged on the first successful period and after each recovery
			// from offline. The check uses the clone, which still holds the previous alarm state
			// at this point.
			if (deviceclone.alarms.alarm_offline > 0 || firstTime) {
				firstTime = false;
				// Message
				String message = Shared.getMessage("Etd online");
				Shared.println(name, message);
			}
			// Update date
			deviceclone.setAlarm("alarm_offline", false);
			deviceclone.setAlarm("alarm_invalid", false);
			// Update device
			boolean modified = art.servers.etdserver.Shared.model.updateDevice(controller.device, deviceclone);
			System.out.println(deviceclone.getIdentifier() + " - " + "ONLINE." + "DataIntegration: " 
					+ Device.getDate(controller.device.getDeviceStatus().measurementTimestamp) + " - " 
					+ controller.device.getDeviceStatus().llane.size() + " - " 
					+ controller.device.getDeviceStatus().lsection.size() + " - " 
					+ controller.device.getDeviceStatus().period + " - " 
					+ controller.device.getDeviceStatus().total 
					+ " - DIF: " + modified);
		}	
}
