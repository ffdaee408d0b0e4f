/*
 * Polls an ETD over the SKP5 web service on its own thread. run loops once per polling interval
 * and calls connect whenever connected is false; connect builds a SOAP port bound to the device's
 * address and port. run then calls update, which sends a status, an alarm and a data request in
 * that order. update maps the answers onto a serialized clone of the device and hands the clone to
 * the shared model, or marks the clone offline when any step throws. data rebuilds lane, section
 * and total counters from zero each cycle and fills the lanes from the per-class counts the device
 * reports.
 */
package art.servers.etdserver.controller;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.EtdInformation;
import art.library.model.devices.etd.EtdStatus;
import art.library.model.devices.etd.information.EtdClassification;
import art.library.model.devices.etd.information.EtdInformationLane;
import art.library.model.devices.etd.information.EtdInformationSection;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.library.utils.common.TimeUtils;
import art.library.model.transactions.traces.Trace;
import art.servers.etdserver.Shared;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.BindingProvider;

import trax.skp5.CarClassMeasurement;
import trax.skp5.CheckSkpDataRequest;
import trax.skp5.CheckSkpDataResponse;
import trax.skp5.CheckSkpStatusRequest;
import trax.skp5.CheckSkpStatusResponse;
import trax.skp5.MaxSpeed;
import trax.skp5.SkpAlarmRequest;
import trax.skp5.SkpData;
import trax.skp5.SkpPortType;
import trax.skp5.SkpPortTypeService;
import trax.skp5.SkpStatus;
import trax.skp5.SpeedClassMeasurement;

public class ControllerSKP5 extends ControllerEtd{

	private DatatypeFactory datatypeFactory = null;
	private SkpPortTypeService skpService = null;
	/**
	 * Port proxy used by update for all three requests; it is replaced only by a fully successful
	 * connect.
	 */
	private SkpPortType skpPort = null;
	/**
	 * Set by connect once the port is built and cleared by update on any failure, so the next loop
	 * iteration rebuilds the port before polling again.
	 */
	private boolean connected = false;
	private SimpleDateFormat sdh = new SimpleDateFormat("HH:mm");
	private Socket socket = null;
	private InputStream is = null;
	private OutputStream os = null;
	private long lastTimestamp = 0;
	private int status = 3; 
		
	/**
	 * Creates a new controller instance.
	 * @param etd Metadata belonging to the ETD device.
	 */
	public ControllerSKP5(Etd etd){
		super(etd);
		
		this.device = etd;
		// Prefix for every log line this controller prints.
		this.name = Shared.getMessage("Controller etd") + " " + etd.information.name;
	}
	
	/**
	 * Returns the metadata related to this device.
	 */
	@Override
	public Etd getEtd(){
		return device;
	}
	
	/**
	 * Call-back for processing the results.
	 */
	public void run(){
		
		art.servers.Shared.println(Trace.getTraceInformation(art.servers.Shared.getApplicationName(), name,
				art.servers.Shared.getMessage("Starting"), art.servers.Shared.getMessage("Success")), true);
		
		// repeats...
		while(!isInterrupted() && !exit){	
	
			long startTimestamp = System.currentTimeMillis();
			// update handles failures of the device calls itself; exceptions still reaching here,
			// such as a failed clone, are dropped so the loop keeps polling.
			try {
				if(art.servers.Shared.isServerEnabled()){
					// Reconnection happens only here, at the start of a cycle, after a failure has
					// cleared connected.
					if(!connected) connect();	
					update();
				}	
			} catch (Exception e){}
			
			// check time...
			if(startTimestamp > System.currentTimeMillis()) startTimestamp = System.currentTimeMillis();
			// The wait is measured from the start of the cycle, so time spent in update counts
			// toward it; with polling 60 the next cycle starts 60000 ms after this one began. The
			// guard above moves the start to now if the clock went backwards, so a backward jump
			// cannot stretch the wait.
			long stopTimestamp = startTimestamp + 
				(device.getDeviceInformation().polling * 1000);
			
			// sleep...
			while(System.currentTimeMillis() < stopTimestamp && !exit){	
				try {
					// Short sleeps let a set exit flag end the wait within about 50 ms instead of
					// after the full interval.
					sleep(50);
				}catch(Exception e){}
			}
			
			// The thread ends once the model no longer holds this device's identifier.
			if(!art.servers.Shared.model.existsDevice(device.getIdentifier())){
				art.servers.Shared.println(name,art.servers.Shared.getMessage("Device no longer exists"));	
				exit = true;	
			}
		}

		art.servers.Shared.println(Trace.getTraceInformation(art.servers.Shared.getApplicationName(), name,
				art.servers.Shared.getMessage("Finishing"), art.servers.Shared.getMessage("Success")), true);
	}
	
	
	/**
	 * Connects to the device.
	 */
	private void connect(){
		
		try{
			
			EtdInformation etdInformation = device.getDeviceInformation();		
			DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
			SkpPortTypeService skpService = new SkpPortTypeService();
		
			SkpPortType etdPort = skpService.getSkpPortType();

			// Setting ENDPOINT_ADDRESS_PROPERTY below makes every call on this port go to the
			// address and port from the device's connection settings.
			String endpointURL = "http://" + etdInformation.connection.address + ":" +  etdInformation.connection.port;
			BindingProvider bindingProvider = (BindingProvider)etdPort;
			Map<String, Object> requestContext = bindingProvider.getRequestContext();
			requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpointURL);
			
			// Locals are copied into the fields only after every step has succeeded, so a failure
			// leaves the earlier fields untouched and connected false.
			this.skpService = skpService;
			this.skpPort = etdPort;
			this.datatypeFactory = datatypeFactory;
			
			connected = true;			

		}catch(Exception e){	
			
			art.servers.Shared.println(name, e);			
			connected = false;
		}		
	}
	
	/**
	 * Updates device metadata.
	 * @throws Exception 
	 */
	private void update() throws Exception {

		// All changes go into a serialized clone; the live device changes only through
		// model.updateDevice(device, clone), on both the success and the failure path.
		Etd etdclone = (Etd)Serialization.clone(device);

		try {		
			
			//Read Device Information
			EtdInformation etdInformation = etdclone.getDeviceInformation();
			
			// status request
			{
				CheckSkpStatusRequest statusRequest = new CheckSkpStatusRequest();
				statusRequest.setDateTime(getCalendar());
				// The user name and password from the connection settings go into each of the
				// three requests.
				statusRequest.setUserName(etdInformation.connection.user);
				statusRequest.setPassword(etdInformation.connection.password);
				statusRequest.setOperationCode("StatusRequest");
				statusRequest.setDateTime(getCalendar());
				statusRequest.setDeviceId(art.servers.Shared.getApplicationName());
	
				// An exception from any of the three calls skips the remaining ones and the
				// fresh-data model update, and leads to the offline path instead.
				CheckSkpStatusResponse statusResponse = skpPort.checkSkpStatus(statusRequest);
				status(etdclone, statusResponse.getSkpStatus());
			}
			
			// alarm request
			{
				SkpAlarmRequest alarmRequest = new SkpAlarmRequest();
				alarmRequest.setDateTime(getCalendar());
				alarmRequest.setUserName(etdInformation.connection.user);
				alarmRequest.setPassword(etdInformation.connection.password);
				alarmRequest.setOperationCode("AlarmRequest");
				alarmRequest.setDateTime(getCalendar());
				alarmRequest.setDeviceId(art.servers.Shared.getApplicationName());
	
				skpPort.skpAlarmEvent(alarmRequest);
			}
			
			// data request
			{
				CheckSkpDataRequest dataRequest = new CheckSkpDataRequest();
				dataRequest.setDateFrom(getCalendar(0));
				dataRequest.setDateTo(getCalendar(0));
				dataRequest.setUserName(etdInformation.connection.user);
				dataRequest.setPassword(etdInformation.connection.password);
				dataRequest.setOperationCode("DataRequest");
				dataRequest.setDateTime(getCalendar());
				dataRequest.setDeviceId(art.servers.Shared.getApplicationName());
				
				CheckSkpDataResponse dataResponse = skpPort.checkSkpData(dataRequest);
				// data discards the clone's previous lane status and refills it from this
				// response.
				data(etdclone, dataResponse.getSkpData());
			}
			
			// Reached only when all three calls succeeded, so both alarms clear together.
			etdclone.setAlarm("alarm_offline", false);
			etdclone.setAlarm("alarm_invalid", false);
			
			// update...
			art.servers.Shared.model.updateDevice(device, etdclone);

		} catch (Exception e) {	
			
			e.printStackTrace();
			
			art.servers.Shared.println(name, e);			
			// Forces connect to rebuild the port on the next cycle.
			connected = false;
			
			// set alarm...
			if(etdclone.getAlarm("alarm_offline") <= 0)
				etdclone.getDeviceAlarms().clear();
			// The alarm list above is cleared only on the first failure after being online
			// (alarm_offline <= 0); later failures keep the other alarms, and alarm_offline is set
			// either way.
			etdclone.setAlarm("alarm_offline", true);
			
			art.servers.Shared.model.updateDevice(device, etdclone);
		}
	}
	
	/**
	 * Door-open maps straight onto alarm_open_door, while the power supply flag is inverted, so a
	 * false power supply raises alarm_mains_voltage_error.
	 */
	private void status(Etd etd, SkpStatus status) throws Exception{
		
		// A nil field leaves its alarm as it is.
		if(status.isDoorOpen() != null) etd.setAlarm("alarm_open_door", status.isDoorOpen());
		if(status.isPowerSupply() != null) etd.setAlarm("alarm_mains_voltage_error", !status.isPowerSupply());
	}
	
	private void alarms(Etd etd, SkpData data){
		
	}
	
	/**
	 * Rebuilds the clone's lane, section and total status for the current period from one data
	 * response.
	 */
	private void data(Etd etd, SkpData data){
		
		EtdInformation information = etd.getDeviceInformation();
		EtdStatus status = etd.getDeviceStatus();
		status.period = information.period;
		// The measurement timestamp comes from TimeUtils.thisperiod for the configured period, not
		// from the device's answer.
		status.setMeasurementTimestamp(Device.getDate(TimeUtils.thisperiod(information.period)));
		
		// Lanes, sections and total start from zero each period, sized to the configured classes.
		status.llane = new ArrayList<EtdStatusLane>();
		for(EtdInformationLane lane : information.lLane) status.llane.add(zeroLane(information, lane.number, 1));
		status.lsection = new ArrayList<EtdStatusLane>();
		for(EtdInformationSection section : information.lSection) status.lsection.add(zeroLane(information, section.number, 0));
		// Lanes start with totalMeasurements 1, sections with 0, and the total with one per
		// configured lane, so with 3 lanes the total starts with 3 total and correct measurements.
		status.total = zeroLane(information, 0, information.lLane.size());
		
		// A measurement whose lane or class is not configured is skipped.
		for(SpeedClassMeasurement measurement : data.getSpeedClassMeasurementList().getSpeedClassMeasurement()){
			try{
				// For a class that is not configured, classIndex returns -1, the array access
				// throws, and the catch skips only that measurement.
				status.getLane(measurement.getLane().intValue()).speeds[classIndex(information.lSpeedClassification, measurement.getSpeedClass())] += measurement.getCount().intValue();
			}catch(Exception e){}
		}
		for(CarClassMeasurement measurement : data.getCarClassMeasurementList().getCarClassMeasurement()){
			try{
				EtdStatusLane laneStatus = status.getLane(measurement.getLane().intValue());
				laneStatus.lengths[classIndex(information.lLengthClassification, measurement.getCarClass())] += measurement.getCount().intValue();
				// counting is the sum of the lane's car-class counts only; it is added after the
				// length array, so a measurement with an unknown class adds to neither.
				laneStatus.counting += measurement.getCount().intValue();
			}catch(Exception e){}
		}
		for(MaxSpeed maxSpeed : data.getMaxSpeedList()){
			try{
				// A later entry for the same lane overwrites an earlier one.
				status.getLane(maxSpeed.getLane().intValue()).maxSpeed = maxSpeed.getMaxSpeed();
			}catch(Exception e){}
		}
		
		// These run only after every lane has been filled, so they see this cycle's lane counts.
		Shared.setSectionsData(etd);
		Shared.setTotalData(etd);
	}
	
	/**
	 * Builds an empty status entry whose arrays match the configured class counts; measurements
	 * sets both totalMeasurements and correctMeasurements.
	 */
	private EtdStatusLane zeroLane(EtdInformation information, int number, int measurements){
		EtdStatusLane laneStatus = new EtdStatusLane();
		laneStatus.number = number;
		laneStatus.totalMeasurements = measurements;
		laneStatus.correctMeasurements = measurements;
		laneStatus.lengths = new int[information.lLengthClassification.size()];
		laneStatus.speeds = new int[information.lSpeedClassification.size()];
		// speedxlength is sized speed classes by length classes and is left at zero by data.
		laneStatus.speedxlength = new int[information.lSpeedClassification.size()][information.lLengthClassification.size()];
		return laneStatus;
	}
	
	/**
	 * Index of the classification whose identifier is the class the counter reports.
	 */
	private int classIndex(List<EtdClassification> classifications, BigInteger identifier){
		for(int i=0;i<classifications.size();i++){
			// Compares against the int value of the reported class; with identifiers 1, 2 and 5
			// configured, class 5 gives index 2 and class 3 gives -1.
			if(classifications.get(i).identifier == identifier.intValue()) return i;
		}
		return -1;
	}
		
	/**
	 * Returns time as a XMLGregorianCalendar object
	 */
	private XMLGregorianCalendar getCalendar(){
		return getCalendar(System.currentTimeMillis());
	}

	/**
	 * Returns time as a XMLGregorianCalendar object
	 */
	private XMLGregorianCalendar getCalendar(long timestamp){
		
		// datatypeFactory is set by connect; before a successful connect it is null, so this call
		// throws and update treats the cycle as offline.
		XMLGregorianCalendar xmlGregorianCalendar = datatypeFactory.newXMLGregorianCalendar();    	
		
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(timestamp);

			xmlGregorianCalendar.setYear(calendar.get(Calendar.YEAR));
	    	// Calendar months start at 0 and XML months at 1, so January is sent as 1.
	    	xmlGregorianCalendar.setMonth(calendar.get(Calendar.MONTH) + 1); 
	    	xmlGregorianCalendar.setDay(calendar.get(Calendar.DAY_OF_MONTH));
	    	xmlGregorianCalendar.setHour(calendar.get(Calendar.HOUR_OF_DAY));
	    	xmlGregorianCalendar.setMinute(calendar.get(Calendar.MINUTE));
	    	xmlGregorianCalendar.setSecond(calendar.get(Calendar.SECOND));
	    	// Sub-second precision is dropped, so every timestamp goes out in whole seconds.
	    	xmlGregorianCalendar.setMillisecond(0);
	    	// The fields are read in UTC, and labelled with offset 0.
	    	xmlGregorianCalendar.setTimezone(0);
	    	
	    	return xmlGregorianCalendar;		
	}	
}
