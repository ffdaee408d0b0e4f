/*
 * Handles interop requests for ETD traffic data: realtime data and vehicles come from the device's
 * controller, and aggregated history comes from HistoricalPeriods. Each handler reads its
 * parameters as strings and parses them. Every failure becomes a SerializationException whose
 * message is translated into the request's language. A ServerException is rethrown without its
 * cause, and any other exception with it.
 */
package art.servers.etdserver.controller;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.etd.EtdRealtime;
import art.library.model.devices.etd.status.EtdStatusAggregation;
import art.library.model.devices.etd.status.EtdStatusVehicle;
import art.servers.ServerException;
import art.servers.etdserver.Shared;
import art.servers.etdserver.historical.HistoricalPeriods;

import java.util.List;

public class ListenerImplementation extends art.servers.controller.ListenerImplementation{

	
	/**
	 * Returns realtime traffic data matching the given filter.
	 * @param parameters
	 */
	public InteropResponse getRealtimeTrafficData(InteropParameters parameters)
			throws SerializationException {

		// Read before the try so the error paths can translate messages even when later parameters
		// are missing.
		String language = (String)parameters.getParameterValue("language");
		
		try{	
			String identifier = (String)parameters.getParameterValue("identifier");
			// Both bounds are required; a missing or non-numeric value makes parseLong throw a
			// NumberFormatException, which ends in the generic catch.
			long timestamp1 = Long.parseLong((String)parameters.getParameterValue("timestamp1"));
			long timestamp2 = Long.parseLong((String)parameters.getParameterValue("timestamp2"));
			
	        return new InteropResponse(getControllerEtd(identifier).getRealtimeTrafficData(timestamp1, timestamp2));			
        
		}catch(ServerException e){
			
			throw new SerializationException(Shared.getMessage(language, e.getMessage()));
			
		}catch(Exception e){
			
			throw new SerializationException(Shared.getMessage(language, e.getMessage()), e);
		}		
	}
	
	 /*****************************************************************/
	 /* Given a ETD identifier, the method returns the vehicles 
	 /* contained in the ETD
	 /*****************************************************************/
	public InteropResponse getVehicles(InteropParameters parameters) throws SerializationException{
		
		String language = (String)parameters.getParameterValue("language");
        
		try{
			// The device is the first of etd, identifier and device that is present; with etd
			// absent and identifier set, device is never read.
			String identifier = parameters.hasParameter("etd")  ? (String)parameters.getParameterValue("etd") : null;
			identifier = (identifier == null && parameters.hasParameter("identifier")) ? (String)parameters.getParameterValue("identifier") : identifier;
			identifier = (identifier == null && parameters.hasParameter("device"))  ? (String)parameters.getParameterValue("device") : identifier;
			
			// Without a timestamp parameter the current time is used; otherwise getTimestamp
			// converts the given string.
			long timestamp = parameters.hasParameter("timestamp") ? getTimestamp((String)parameters.getParameterValue("timestamp")) : System.currentTimeMillis();
						
			ControllerEtd controllerEtd = getControllerEtd(identifier);
			
			EtdRealtime etdRealtime = null;  
			
			// Only DIAMOND-RAW controllers supply vehicles, as an array; any other protocol gets
			// an empty EtdRealtime.
			if(controllerEtd.getEtd().getDeviceInformation().protocol.equalsIgnoreCase("DIAMOND-RAW")){
				
				List<EtdStatusVehicle> lvehicle = controllerEtd.getVehicles(timestamp);
				InteropResponse response = new InteropResponse(lvehicle.toArray(new EtdStatusVehicle[0]));		        
			    return response;
			    
			}else{
				etdRealtime = new EtdRealtime();
				return new InteropResponse(etdRealtime);
			}				
        
		}catch(ServerException e){
			
			throw new SerializationException(Shared.getMessage(language, e.getMessage()));
			
		}catch(Exception e){
			
			throw new SerializationException(Shared.getMessage(language, e.getMessage()), e);
		}
		
	}
	
	 /*****************************************************************/
	 /* Given a ETD identifier, the method returns the traffic 
	 /* aggregation data
	 /*****************************************************************/
	public InteropResponse getAggregationData(InteropParameters parameters) throws SerializationException{
		
		String language = (String)parameters.getParameterValue("language");
        
		try{
			String identifier = parameters.hasParameter("etd")  ? (String)parameters.getParameterValue("etd") : null;
			identifier = (identifier == null && parameters.hasParameter("identifier")) ? (String)parameters.getParameterValue("identifier") : identifier;
			identifier = (identifier == null && parameters.hasParameter("device"))  ? (String)parameters.getParameterValue("device") : identifier;
			
			// from and to are required and both pass through getTimestamp.
			long timestamp1 = getTimestamp((String)parameters.getParameterValue("from"));
			long timestamp2 = getTimestamp((String)parameters.getParameterValue("to"));
			
			// An absent lane or section becomes -1; aggregationPeriod has no default, so a missing
			// one makes parseInt throw.
			int lane = parameters.hasParameter("lane") ? Integer.parseInt((String)parameters.getParameterValue("lane")) : -1;
			int section = parameters.hasParameter("section") ? Integer.parseInt((String)parameters.getParameterValue("section")) : -1;
			int aggregationPeriod = Integer.parseInt((String)parameters.getParameterValue("aggregationPeriod"));
			
			System.out.println("1.GetAggregationData: " + identifier + " - " + Device.getDate(timestamp1) + " to " + 
					Device.getDate(timestamp2) + " - Lane: " + lane + " - Section: " + section + " - Period: " + aggregationPeriod);
			
			
			HistoricalPeriods historical = new HistoricalPeriods(identifier, lane, section, timestamp1, timestamp2, 
					aggregationPeriod, language);
			// generate does the historical work; the trace line after it adds the number of rows
			// in ldata.
			EtdStatusAggregation data = historical.generate();
			
			System.out.println("2.GetAggregationData: " + identifier + " - " + Device.getDate(timestamp1) + " to " + 
					Device.getDate(timestamp2) + " - Lane: " + lane + " - Section: " + section + " - Period: " + aggregationPeriod +
					" - " + data.ldata.size());
			
			return new InteropResponse(data);
        
		}catch(ServerException e){
			
			e.printStackTrace();
			throw new SerializationException(Shared.getMessage(language, e.getMessage()));
			
		}catch(Exception e){
			
			e.printStackTrace();
			throw new SerializationException(Shared.getMessage(language, e.getMessage()), e);
		}		
	}
	
	 /*****************************************************************/
	 /* Given a  ETD identifier, the method returns the controller for 
	 /* ETD devices  
	 /*****************************************************************/
	private ControllerEtd getControllerEtd(String identifier) throws ServerException{		
		
		// A registered controller that is not a ControllerEtd makes this cast throw, which reaches
		// the caller's generic catch.
		return (ControllerEtd)Shared.getDeviceController(identifier);		
	}
}
