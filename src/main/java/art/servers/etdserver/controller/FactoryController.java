/*
 * Builds and starts the polling controller for an ETD device, choosing the class by the device's
 * protocol string compared without regard to case. addController first returns an existing
 * controller if the shared lookup succeeds. Otherwise it picks the class for the protocol, fills
 * defaults that some protocols need into the device information, and adds the new controller to
 * Shared.lcontroller before starting its thread. Unknown protocols and devices excluded by etdLog
 * get no controller.
 */
package art.servers.etdserver.controller;

import art.library.model.devices.Device;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.information.EtdClassification;
import art.servers.Shared;
import art.servers.controller.ControllerDevice;

public class FactoryController extends art.servers.controller.FactoryController{

	/**
	 * Creates a new factory controller instance.
	 */
	public FactoryController(){
		
		setName("Factory Controller");
	}
	
	/**
	 * Adds a new controller.
	 */
	public ControllerDevice addController(Device device){
		
		ControllerDevice controller = null;
		
		try{

			try{
				// Only an exception from the lookup or the cast leads on to creating a controller;
				// a lookup that returns normally is returned as is, even when it returns null.
				controller = (ControllerEtd)Shared.getDeviceController(device.getIdentifier());
				return controller;
			}catch(Exception e){}

			
			// get current etd....
			Etd etd = (Etd)device;
			
			// When etdLog is set, only the device with that identifier (in any case) gets a
			// controller; every other device returns null here.
			if(art.servers.etdserver.Shared.etdLog !=  null &&
				!art.servers.etdserver.Shared.etdLog.equalsIgnoreCase(etd.getIdentifier()))
				return controller;
			
	        // Create controller...
			if(etd.getDeviceInformation().protocol.equalsIgnoreCase("SKP3")){
				
				// A non-positive speed limit is replaced with the per-identifier default from
				// getSpeedLimit before the controller is built from this information.
				if(etd.getDeviceInformation().speedLimit <= 0)
					etd.getDeviceInformation().speedLimit = getSpeedLimit(etd.getIdentifier());
				
				controller = new ControllerSKP3(etd);
				// The controller is registered before its thread starts.
				Shared.lcontroller.add(controller);
				controller.start();
				return controller;
			}else if(etd.getDeviceInformation().protocol.equalsIgnoreCase("SKP5")){
				
				if(etd.getDeviceInformation().speedLimit <= 0)
					etd.getDeviceInformation().speedLimit = getSpeedLimit(etd.getIdentifier());
				
				controller = new ControllerSKP5(etd);
				Shared.lcontroller.add(controller);
				controller.start();
				return controller;
			}else if(etd.getDeviceInformation().protocol.equalsIgnoreCase("DIAMOND")){
				
				if(etd.getDeviceInformation().speedLimit <= 0)
					etd.getDeviceInformation().speedLimit = getSpeedLimit(etd.getIdentifier());
				
				controller = new ControllerDiamond(etd);
				Shared.lcontroller.add(controller);
				controller.start();
				return controller;
			}else if(etd.getDeviceInformation().protocol.equalsIgnoreCase("DIAMOND-RAW")){
				
				// DIAMOND-RAW, RTMS, DGT ERU and DPS keep the configured speed limit as it is,
				// even when it is not positive.
				controller = new ControllerDiamondRaw(etd);
				Shared.lcontroller.add(controller);
				controller.start();
				return controller;
			}
			else if(etd.getDeviceInformation().protocol.equalsIgnoreCase("M-CONTROLLER")){
				
				try{
					// An empty length or speed classification list gets one catch-all class with
					// identifier 1, covering 0 to 9999 for length and 0 to 255 for speed; if a
					// list is null, the exception skips the defaults and the controller is still
					// created.
					if(etd.getDeviceInformation().lLengthClassification.size() == 0){
						
						EtdClassification ec = new EtdClassification();
						ec.identifier = 1;
						ec.description = "Tots";
						ec.lowerLimit = 0.0f;
						ec.upperLimit = 9999.0f;
						
						etd.getDeviceInformation().lLengthClassification.add(ec);
					}
					
					if(etd.getDeviceInformation().lSpeedClassification.size() == 0){
						
						EtdClassification ec = new EtdClassification();
						ec.identifier = 1;
						ec.description = "Tots";
						ec.lowerLimit = 0.0f;
						ec.upperLimit = 255.0f;
						
						etd.getDeviceInformation().lSpeedClassification.add(ec);
					}
				}catch(Exception e){}
				
				controller = new ControllerMController(etd);
				Shared.lcontroller.add(controller);
				controller.start();
				return controller;
			}
			else if(etd.getDeviceInformation().protocol.equalsIgnoreCase("RTMS")){
								
				controller = new ControllerRTMS(etd);
				Shared.lcontroller.add(controller);
				controller.start();
				return controller;
			}else if(etd.getDeviceInformation().protocol.equalsIgnoreCase("DIAMONDV")){
				
				if(etd.getDeviceInformation().speedLimit <= 0)
					etd.getDeviceInformation().speedLimit = getSpeedLimit(etd.getIdentifier());
				
				controller = new ControllerVirtualEtd(etd);
				Shared.lcontroller.add(controller);
				controller.start();
				return controller;
			}else if(etd.getDeviceInformation().protocol.equalsIgnoreCase("DGT ERU")){
				
				controller = new ControllerEtdDgtEru(etd);
				Shared.lcontroller.add(controller);
				controller.start();
				return controller;
			}else if(etd.getDeviceInformation().protocol.equalsIgnoreCase("DPS")){
				
				// The DPS branch falls through to the common return below, and a protocol matching
				// no branch leaves controller null.
				controller = new ControllerEtdDPS(etd);
				Shared.lcontroller.add(controller);
				controller.start();
			}
			
			return controller;
			
		}catch(Exception e){
			// Any failure while building the controller is logged, and the caller gets null or
			// whatever controller was created before the failure.
			Shared.println(device.getIdentifier(), e);
			return controller;
		}		
	}
	
	/**
	 * Removes a controller.
	 */
	public void removeController(ControllerDevice controller){
		
	}

	/**
	 * Returns the speed limit of a device.
	 * @param etdIdentifier
	 */
	private int getSpeedLimit(String etdIdentifier){
		
		try{
			
			// Identifiers match without regard to case, so ETD-PIASKI-1 gives 50; any identifier
			// not listed gives 70.
			if(etdIdentifier.equalsIgnoreCase("etd-krzewica-1")) return 90;
			else if(etdIdentifier.equalsIgnoreCase("etd-terespol-1")) return 90;
			else if(etdIdentifier.equalsIgnoreCase("etd-w\u00f3lkaokopska-1")) return 70;
			else if(etdIdentifier.equalsIgnoreCase("etd-\u017cyrzyn-1")) return 70;
			else if(etdIdentifier.equalsIgnoreCase("etd-piaski-1")) return 50;
			else if(etdIdentifier.equalsIgnoreCase("etd-\u0142opienniknadrzeczny-1")) return 50;
			else if(etdIdentifier.equalsIgnoreCase("etd-izbica-1")) return 50;
			else if(etdIdentifier.equalsIgnoreCase("etd-\u0142abuniereforma-1")) return 50;
			else if(etdIdentifier.equalsIgnoreCase("etd-polan\u00f3wka-1")) return 50;
			else if(etdIdentifier.equalsIgnoreCase("etd-hrebenne-1")) return 70;
			
			else if(etdIdentifier.equalsIgnoreCase("etd-mi\u0119dzyrzecpodlaski-1")) return 100;
			else if(etdIdentifier.equalsIgnoreCase("etd-radzy\u0144podlaski-1")) return 90;
			else if(etdIdentifier.equalsIgnoreCase("etd-sobieszyn-1")) return 70;
			else if(etdIdentifier.equalsIgnoreCase("etd-annopol-1")) return 70;
			else if(etdIdentifier.equalsIgnoreCase("etd-szczebrzeszyn-1")) return 70;
			else if(etdIdentifier.equalsIgnoreCase("etd-mi\u0105czyn-1")) return 70;
			else if(etdIdentifier.equalsIgnoreCase("etd-\u0142\u0119czna-1")) return 70;
			else if(etdIdentifier.equalsIgnoreCase("etd-w\u0142odawa-1")) return 50;
			else if(etdIdentifier.equalsIgnoreCase("etd-wisznice-1")) return 70;
			else if(etdIdentifier.equalsIgnoreCase("etd-s\u0142awatycze-1")) return 50;
			else if(etdIdentifier.equalsIgnoreCase("etd-staraprawda-1")) return 60;
			
			else return 70;
			
		}catch(Exception e){	
			// A null identifier throws at the first comparison and also ends with the default of
			// 70.
			e.printStackTrace();
		}
		
		return 70;
	}
}
