/*
 * Polls one external DPS device on its own thread and keeps the vehicles it reports in a rolling
 * in-memory list. On each cycle, update fetches the device from the shared model and asks it for
 * vehicles newer than the last timestamp seen. It appends them under the write lock, advances that
 * timestamp and prunes entries older than an hour. Other threads read the list through
 * getVehicles, which filters by time window and lane under the read lock. Diagnostic lines go to
 * standard output only when the shared deviceLog or logDPS settings select them.
 */
package art.servers.etdserver.controller;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.model.devices.Device;
import art.library.model.devices.dps.DPS;
import art.library.model.devices.dps.types.DPSVehicle;
import art.library.model.transactions.traces.Trace;
import art.library.utils.synchro.Mutex;
import art.servers.Shared;
import art.servers.controller.Controller;
import art.servers.etdserver.configuration.ConfigurationDPS;

import java.io.BufferedReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ControllerDPS extends Controller {
	private ConfigurationDPS configurationDPS = null;
	private DPS dps = null;
	private Socket socket = null;
	private BufferedReader reader = null;
	private int status = 3;
	/**
	 * Shared between the polling thread and callers of getVehicles, with every access going
	 * through mutexList. Entries stay in arrival order and are not sorted by timestamp.
	 */
	private List<DPSVehicle> lvehicle = new ArrayList<DPSVehicle>();
	/**
	 * Starts at construction time, so the first request sends that instant as its timestamp;
	 * afterwards it only moves forward, to the newest vehicle timestamp received.
	 */
	private long lastTimestamp = System.currentTimeMillis();
	private Mutex mutexList = new Mutex();
	private String name = "";

	public ControllerDPS(ConfigurationDPS configurationDPS) {
		this.configurationDPS = configurationDPS;
		this.name = "Controller DPS: " + configurationDPS.identifier;
		this.setName(this.name);
	}
	
	/**
	 * Null until the first update runs; afterwards it is the object fetched from the model on the
	 * latest cycle.
	 */
	public DPS getDPS() {
		return dps;
	}
	
	public ConfigurationDPS getConfigurationDPS() {
		return configurationDPS;
	}
	
	public void run() {
		Shared.println(Trace.getTraceInformation(Shared.getApplicationName(), this.name, Shared.getMessage("Starting"), Shared.getMessage("Success")), true);

		// Exceptions from update and sleep are discarded, so one failed poll or wake-up does not
		// end the thread; the loop ends once exit is set or the interrupt flag is seen.
		while (this.isInterrupted() == false && this.exit == false) {
			try {
				this.update();
			} catch (Exception exception) {}

			try {
				this.sleep(this.configurationDPS.polling);
			} catch (Exception exception) {}
		}
		
		Shared.println(Trace.getTraceInformation(Shared.getApplicationName(), this.name, Shared.getMessage("Finishing"), Shared.getMessage("Success")), true);
	}

	private void update() {
		try {
			long timestamp = this.lastTimestamp;
			
	    	// Looked up again on every cycle, so the controller follows whatever device object the
	    	// model currently holds for this identifier.
	    	this.dps = (DPS)art.servers.etdserver.Shared.model.getDeviceExternal(this.configurationDPS.identifier);

			InteropParameters parameters = new InteropParameters();
			parameters.addParameter("service", "dps");
			parameters.addParameter("operation", "getVehicles");
			parameters.addParameter("identifier", this.dps.getIdentifier());
			parameters.addParameter("timestamp", String.valueOf(timestamp));
			
			// Prints only when the device identifier contains deviceLog as a substring.
			if(art.servers.etdserver.Shared.deviceLog != null && this.dps.getIdentifier().indexOf(art.servers.etdserver.Shared.deviceLog) > -1) System.out.println("#" + Device.getDate(System.currentTimeMillis()) + ";GetVehicles;From=" + Device.getDate(timestamp));

			InteropResponse response = this.dps.invoke("get", parameters, 40000);
	    	
	    	Object[] lobject = response.getValue();
	    	List<DPSVehicle> lvehicle = new ArrayList<DPSVehicle>();
	    	for(Object object : lobject) {
	    		DPSVehicle vehicle = (DPSVehicle)object;
	    		lvehicle.add(vehicle);
	    	}
	    	
	    	// Example: with timestamp 1000 and replies at 1005 and 1012, the next request starts
	    	// from 1012; an empty reply leaves it at 1000.
	    	long maxTimestamp = timestamp;
	    	for(DPSVehicle vehicle : lvehicle) {
	    		if(vehicle.timestamp > maxTimestamp) maxTimestamp = vehicle.timestamp;
				this.addVehicle(vehicle);
	    	}
	    	
	    	this.lastTimestamp = maxTimestamp;
	    	
			if(art.servers.etdserver.Shared.deviceLog != null && this.dps.getIdentifier().indexOf(art.servers.etdserver.Shared.deviceLog) > -1) System.out.println("#" + Device.getDate(System.currentTimeMillis()) + ";GetVehicles;Next=" + Device.getDate(maxTimestamp));

			// Keep only the vehicles of the last hour
			long timestampRemove = System.currentTimeMillis() - (1000 * 60 * 60);

	    	// The cutoff is the server clock minus 3,600,000 ms, not lastTimestamp, so vehicles
	    	// whose device clock lags by more than an hour are dropped right after being added.
	    	this.clearVehicles(timestampRemove);
		} catch (Exception exception) {
			art.servers.etdserver.Shared.println(this.name, exception);
		}
	}
	
	private void addVehicle(DPSVehicle vehicle) {
		try {
			this.mutexList.lockWrite();
			
			this.lvehicle.add(vehicle);
			this.logger(vehicle);
			
		} catch (Exception exception) {
		} finally {
			this.mutexList.releaseWrite();
		}
	}
	
	/**
	 * Both bounds are inclusive and the lane must match exactly. The result is a new list, but its
	 * elements are the same objects held internally.
	 */
	public List<DPSVehicle> getVehicles(long from, long to, int lane) {
		List<DPSVehicle> lresult = new ArrayList<DPSVehicle>();
		
		try {
			this.loggerVehicles(Device.getDate(System.currentTimeMillis()) + ";From=" + Device.getDate(from) + ";To=" + Device.getDate(to) + ";Lane=" + lane, lane);
			
			this.mutexList.lockRead();
			for(DPSVehicle vehicle : this.lvehicle) {
				if(from <= vehicle.timestamp && vehicle.timestamp <= to) {
					if(vehicle.lane ==  lane) {
						this.loggerVehicles("\t" + Device.getDate(System.currentTimeMillis()) + ";TS=" + Device.getDate(vehicle.timestamp) + ";Device=" + vehicle.device + ";Occ=" + vehicle.occupancy + ";Lane=" + vehicle.lane, lane);
						
						lresult.add(vehicle);
					}
				}
			}
		} catch (Exception exception) {
		} finally {
			this.mutexList.releaseRead();
		}
		
		this.loggerVehicles(Device.getDate(System.currentTimeMillis()) + ";From=" + Device.getDate(from) + ";To=" + Device.getDate(to) + ";Lane=" + lane + ";Counting=" + lresult.size(), lane);
		
		return lresult;
	}	
	
	private void clearVehicles(long timestamp) {
		try {
			this.mutexList.lockWrite();

			// Removal happens in a second pass because removing inside the for-each would throw
			// ConcurrentModificationException.
			List<DPSVehicle> lremove = new ArrayList<DPSVehicle>();
			
			for(DPSVehicle vehicle : this.lvehicle) {
				if(vehicle.timestamp < timestamp) lremove.add(vehicle);
			}
			
			this.lvehicle.removeAll(lremove);
				
		} catch (Exception exception) {
			return;
		} finally {
			this.mutexList.releaseWrite();
		}
	}
	
	/**
	 * Any exception, such as one from a dps that is still null, is discarded so that logging never
	 * breaks the caller.
	 */
	private void loggerVehicles(String message, int lane) {
		try {
		if (art.servers.etdserver.Shared.deviceLog != null && this.dps.getIdentifier().indexOf(art.servers.etdserver.Shared.deviceLog) > -1 && lane == 1) {
			System.out.println(message);
		}
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * With logDPS on and no deviceLog, every vehicle is printed; with deviceLog set, only lane 1
	 * vehicles whose device equals it, ignoring case.
	 */
	private void logger(DPSVehicle vehicle) {
		try {
			if(art.servers.etdserver.Shared.logDPS) {
				if(art.servers.etdserver.Shared.deviceLog != null) {
					if(vehicle.device.equalsIgnoreCase(art.servers.etdserver.Shared.deviceLog) && vehicle.lane == 1)
						 System.out.println(Device.getDate(System.currentTimeMillis()) + ";" + Device.getDate(vehicle.timestamp)  + ";device=" + vehicle.device + "lane=" + vehicle.lane + ";speed=" + vehicle.speed + ";occupancy=" + vehicle.occupancy);
				} else System.out.println(Device.getDate(System.currentTimeMillis()) + ";" + Device.getDate(vehicle.timestamp)  + ";device=" + vehicle.device + "lane=" + vehicle.lane + ";speed=" + vehicle.speed + ";occupancy=" + vehicle.occupancy);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
