package art.servers.etdserver.controller;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.EtdInformation;
import art.library.model.transactions.traces.Trace;
import art.servers.etdserver.Shared;
import art.servers.etdserver.protocols.diamond.configuration.DIAMOND_SpeedBinnedData;

/**
 * Represents the controller for an ETD.
 */
public class ControllerVirtualEtd extends ControllerEtd{

	/**
	 * Set to 1 when the thread starts.
	 */
	private int status = 3; 
	private boolean firstTime = true;
	
	/**
	 * Creates a new controller instance.
	 * @param etd Metadata belonging to the ETD device.
	 */
	public ControllerVirtualEtd(Etd etd){
		super(etd);
		
		this.device = etd;
		this.name = Shared.getMessage("Controller etd") + " " + etd.information.name;
	}
	
	/**
	 * Call-back for processing the results.
	 */
	public void run(){
		
		art.servers.Shared.println(Trace.getTraceInformation(art.servers.Shared.getApplicationName(), name,
				art.servers.Shared.getMessage("Starting"), art.servers.Shared.getMessage("Success")), true);
		
		status = 1;
		
		// repeats...
		while(!isInterrupted() && !exit){	
	
			long startTimestamp = System.currentTimeMillis();
			try {
				if(art.servers.Shared.isServerEnabled()){
					update();	
				}	
			} catch (Exception e){
				e.printStackTrace();
			}
			
			// check time...
			if(startTimestamp > System.currentTimeMillis()) startTimestamp = System.currentTimeMillis();
			long stopTimestamp = startTimestamp + 
				(device.getDeviceInformation().polling * 1000);
			
			// sleep...
			while(System.currentTimeMillis() < stopTimestamp && !exit){	
				try {
					sleep(50);
				}catch(Exception e){ interrupt(); break; }
			}
			
			if(!art.servers.Shared.model.existsDevice(device.getIdentifier())){
				art.servers.Shared.println(name,art.servers.Shared.getMessage("Device no longer exists"));	
				exit = true;	
			}
		}

		art.servers.Shared.println(Trace.getTraceInformation(art.servers.Shared.getApplicationName(), name,
				art.servers.Shared.getMessage("Finishing"), art.servers.Shared.getMessage("Success")), true);
	}
		
	/**
	 * Updates device metadata.
	 * @throws Exception 
	 */
	private void update() throws Exception {
		
		Etd etdclone = (Etd)Serialization.clone(device);
		
		try {

			// get external etd...
			String externalIdentifier = device.getDeviceInformation().associatedDevice;
			// Polling is a copy of another device from the external model, named by
			// associatedDevice.
			Etd etdExternal = (Etd)Shared.model.getDeviceExternal(externalIdentifier);

			// copy relevant information...
			etdclone = (Etd)Serialization.clone(etdExternal);
			// The external copy gives realtime data; this device keeps a copy of its own information
			// and its configuration, taking only the speed classes from the external one.
			etdclone.information = (EtdInformation)Serialization.clone(device.information);
			etdclone.getDeviceInformation().lSpeedClassification = etdExternal.getDeviceInformation().lSpeedClassification;			
			etdclone.configuration = device.configuration; 
						
			// process...
			online(etdclone);
			
		} catch (Exception e) {					
			
			// The offline message is logged on the first failure only, or on the first cycle after
			// start.
			if(etdclone.alarms.alarm_offline <= 0 || firstTime){
				firstTime = false;
				art.servers.Shared.println(name, e);
			}
			
			// process...
			offline(etdclone);
		}		
	}

	private boolean isError(){
		// Consecutive failures are counted; the alarm is raised only when the count reaches
		// maxErrorsNumber, so brief outages pass unreported.
		errorsNumber++;
		if(errorsNumber >= maxErrorsNumber)
			return true;
		return false;
	}
	
	private void offline(Etd etdclone) throws Exception {
		
		if(isError()){
			
			// set alarm...
			if(etdclone.getAlarm("alarm_offline") <= 0)
				etdclone.getDeviceAlarms().clear();
			etdclone.setAlarm("alarm_offline", true);

			// update...
			Shared.model.updateDevice(device, etdclone);
		}
	}
	
	private void online(Etd etdclone) throws Exception {

		// reset the number of errors. 
		errorsNumber = 0;
		
		if(device.alarms.alarm_offline > 0 || firstTime){
			
			firstTime = false;
			String message = art.servers.Shared.getMessage("Etd online");
			art.servers.Shared.println(name, message);
		}

		// reset alarm...
		etdclone.setAlarm("alarm_offline", false);
		etdclone.setAlarm("alarm_invalid", false);
		
		// update...
		Shared.model.updateDevice(device, etdclone);
	}
		
	/**
	 * Creates and returns the speed bin table suitable for the selected device.  
	 */
	private DIAMOND_SpeedBinnedData createSpeedBinTable() throws Exception {
		
		// These two identifiers get the 16-bin DEFAULTX.SPD table built by createBinsOld; all
		// other devices get the 17-bin POLONIA.SPD table.
		if(device.getIdentifier().equalsIgnoreCase("etd-wisznice-1") ||
			device.getIdentifier().equalsIgnoreCase("etd-s\u0142awatycze-1")){
			
			DIAMOND_SpeedBinnedData speedBinnedData = new DIAMOND_SpeedBinnedData();
			speedBinnedData.numberOfBins = 16;
			speedBinnedData.fileName = "DEFAULTX.SPD";
			speedBinnedData.createBinsOld();
			
			return speedBinnedData;
			
		}else{
		
			DIAMOND_SpeedBinnedData speedBinnedData = new DIAMOND_SpeedBinnedData();
			speedBinnedData.numberOfBins = 17;
			speedBinnedData.fileName = "POLONIA.SPD";
			speedBinnedData.createBins();
			return speedBinnedData;
		}
	}
}
