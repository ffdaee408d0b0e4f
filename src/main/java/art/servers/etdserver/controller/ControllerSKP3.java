/*
 * Polls a traffic detector over the SKP3 protocol, opening a new TCP connection for every request.
 * Each run cycle waits five seconds and reads the serial number, then the status and current
 * traffic-data period, into a copy of the device. On success the copy is published as online; on
 * failure the error counts toward the offline threshold. read holds a mutex while it connects,
 * sends, receives and disconnects, so no connection outlives a request. The serial number read
 * first is parsed as the integer argument for the next two commands.
 */
package art.servers.etdserver.controller;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.etd.Etd;
import art.library.utils.synchro.Mutex;
import art.servers.etdserver.Shared;
import art.servers.etdserver.protocols.skp3.SKP3_Message;
import art.servers.etdserver.protocols.skp3.SKP3_ProtocolAnalyser;
import art.servers.etdserver.protocols.skp3.SKP3_ProtocolConstructor;
import art.servers.etdserver.protocols.skp3.SKP3_ProtocolWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;

public class ControllerSKP3 extends ControllerEtd {

	private SimpleDateFormat sdh = new SimpleDateFormat("HH:mm");
	
	private boolean connected = false;
	private Socket socket = null;
	private InputStream is = null;
	private OutputStream os = null;
	
	private long lastTimestamp = 0;
	
	/**
	 * Value 3 means the next successful connect logs its details. After logging, connect sets it
	 * to 1, and disconnect does not reset it here.
	 */
	private int status = 3;
	private boolean firstTime = true;
	
	/**
	 * Serialises the connect-send-receive-disconnect sequence in read, so requests never share or
	 * interleave on a socket.
	 */
	private Mutex mutexPort = new Mutex();
	
	public ControllerSKP3(Etd _etd) {
		super(_etd);
		
		device = _etd;
		name = Shared.getMessage("Controller etd") + " " + _etd.information.name;
		// Uses the controller name as the thread name.
		super.setName(name);
	}
	
	public void run() {		
		art.servers.Shared.println(art.library.model.transactions.traces.Trace.getTraceInformation(art.servers.Shared.getApplicationName(),	name, art.servers.Shared.getMessage("Starting"), art.servers.Shared.getMessage("Success")), true);
		
		while (!isInterrupted() && !exit) {
			long startTimestamp = System.currentTimeMillis();
			
			try {
				if (art.servers.Shared.isServerEnabled()) {											
					update();									
				}
			} catch (Exception e) {
			}
			
			// If the clock went backwards during the cycle, the wait restarts from now instead of
			// an earlier start time.
			if (startTimestamp>System.currentTimeMillis()) startTimestamp = System.currentTimeMillis();
			long stopTimestamp = startTimestamp+device.getDeviceInformation().polling*1000;
			
			while ((System.currentTimeMillis() < stopTimestamp) && !exit) {
				try {
					sleep(50);
				}
				catch(Exception e) {
				}
			}
			
			// This extra second, plus the five seconds inside update, adds to the polling period.
			// With polling 30, cycle starts are at least 36 s apart plus request time.
			try {
				sleep(1000);
			}
			catch(Exception e) {
			}
			
			if (art.servers.Shared.model.existsDevice(device.getIdentifier())==false) {
				art.servers.Shared.println(name, art.servers.Shared.getMessage("Device no longer exists"));
				exit = true;
			}
		}
		
		art.servers.Shared.println(art.library.model.transactions.traces.Trace.getTraceInformation(art.servers.Shared.getApplicationName(), name, art.servers.Shared.getMessage("Finishing"), art.servers.Shared.getMessage("Success")), true);
	}
	
	private void update() throws Exception {
		Etd etdclone = (Etd)Serialization.clone(device);
		
		try {
			sleep(5000);

			// Order matters: the serial number must be stored first, because readStatus and
			// readCurrentTrafficDataPeriod parse it with Integer.parseInt. A non-numeric value
			// throws and takes the offline path.
			readSerialNumber(etdclone);
			readStatus(etdclone);
			readCurrentTrafficDataPeriod(etdclone);
			
			online(etdclone);
		}
		catch (Exception exception) {						
			// The exception is printed unless the device is already offline, except for the first
			// failure, which is always printed.
			if (etdclone.alarms.alarm_offline<=0 || firstTime) {
				firstTime = false;
				
				art.servers.Shared.println(name, exception);
			}
			
			offline(etdclone);
			// Closes any socket left open; read normally closes its own in finally.
			try {disconnect();}catch (Exception e){}			
		}	
	}
	
	/**
	 * Counts consecutive failures and returns true once the count reaches maxErrorsNumber. With a
	 * limit of 3, the third failing cycle is the first to mark offline.
	 */
	private boolean isError() {				
		errorsNumber++;
		if (errorsNumber>=maxErrorsNumber) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * On first crossing the threshold, other alarms are cleared and offline is set. Each later
	 * failure past the threshold republishes the copy.
	 */
	private void offline(Etd etdclone) throws Exception {		
		if (isError()) {			
			if (etdclone.getAlarm("alarm_offline")<=0) {
				etdclone.getDeviceAlarms().clear();
				
				etdclone.setAlarm("alarm_offline", true);				
			}
			
			Shared.model.updateDevice(device, etdclone);
		}
	}
	
	/**
	 * Resets the failure count and publishes the copy with the status and traffic data just read.
	 * It logs "online" only when leaving offline or on the first success.
	 */
	private void online(Etd etdclone) throws Exception {
		errorsNumber = 0;
		
		if (etdclone.alarms.alarm_offline>0 || firstTime) {
			firstTime = false;
			
			String message = art.servers.Shared.getMessage("Etd online");
			art.servers.Shared.println(name, message);
		}
		
		etdclone.setAlarm("alarm_offline", false);		
		etdclone.setAlarm("alarm_invalid", false);		
		
		Shared.model.updateDevice(device, etdclone);
	}
	
	private void readSerialNumber(Etd etdclone) throws Exception {
		byte[] command = SKP3_ProtocolConstructor.readSerialNumber(0);
		SKP3_Message response = read(command);
		
		int serialNumber = SKP3_ProtocolAnalyser.analyseReadSerialNumberResponse(response);
		
		// The stored value is replaced only when its text differs, compared case-insensitively.
		if (!etdclone.getDeviceInformation().serialNumber.equalsIgnoreCase(""+serialNumber)) {
			etdclone.getDeviceInformation().serialNumber = ""+serialNumber;
		}
	}
	
	private void readStatus(Etd etdclone) throws Exception {
		byte[] command = SKP3_ProtocolConstructor.readStatus(Integer.parseInt(etdclone.getDeviceInformation().serialNumber));
		SKP3_Message response = read(command);

		SKP3_ProtocolAnalyser.analyseReadStatusResponse(etdclone, response);
	}
	
	private void readCurrentTrafficDataPeriod(Etd etdclone) throws Exception {
		byte[] command = SKP3_ProtocolConstructor.readCurrentTrafficData(Integer.parseInt(etdclone.getDeviceInformation().serialNumber), 0L, 1);
		SKP3_Message response = read(command);

		SKP3_ProtocolAnalyser.analyseReadCurrentTrafficDataPeriodResponse(etdclone, response);
	}
	
	/**
	 * Unlike the read path's callers, connection failures are rethrown after teardown, so the
	 * request and the whole update cycle fail.
	 */
	private void connect() throws Exception {
		try {
			socket = new Socket(device.getDeviceInformation().connection.address, device.getDeviceInformation().connection.port);
			socket.setSoTimeout(device.getDeviceInformation().connection.timeout);
			
			is = socket.getInputStream();
			os = socket.getOutputStream();
						
			connected = true;
						
			if (status!=1) {
				String message = Shared.getMessage("Connected, address = %1, port = %2, timeout = %3");
				
				message = message.replace("%1", device.getDeviceInformation().connection.address);
				message = message.replace("%2", ""+device.getDeviceInformation().connection.port);
				message = message.replace("%3", ""+device.getDeviceInformation().connection.timeout);
				
				Shared.println(device.information.name , message);
				
				status = 1;
			}						
		} 
		catch (Exception e) {
			try {disconnect();} catch (Exception e1) {}
			throw e;
		}
	}
	
	private void disconnect() throws Exception {
		try {
			is.close();
		} 
		catch (Exception e) {
		}
		
		try {
			os.close();		
		} 
		catch (Exception e) {
		}
		
		try {
			socket.close();
		} 
		catch (Exception e) {
		}
		
		is = null;
		os = null;
		socket = null;
		connected = false;		
	}
	
	private SKP3_Message read(byte[] command) throws Exception {
		try {
			mutexPort.lockWrite();
			
			try {
				connect();
				send(command);				
				return receive();
			
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				// Disconnecting before the lock is released means the next caller always starts
				// with a new socket.
				disconnect();
				mutexPort.releaseWrite();
			}
		}
		catch(Exception e) {
			throw e;
		}		
	}
	
	private void send(byte[] command) throws Exception {
		socket.getOutputStream().write(command);
		socket.getOutputStream().flush();
	}

	/**
	 * Zero bytes are skipped with a 10 ms pause each. Bytes before STX are then discarded, but
	 * only within one connection timeout measured from the start of receive.
	 */
	private SKP3_Message receive() throws Exception {
		int res = 0;
		byte[] trama = null;
		int longitud = 0;
		
		long ts = System.currentTimeMillis();

		try {
			while((res=is.read())==0) {
				sleep(10);
			}

			// Skip bytes until the frame delimiter (0x7E)
			if (res!=SKP3_ProtocolWriter.STX) {
				while (res!=SKP3_ProtocolWriter.STX && res!=-1 && (System.currentTimeMillis()-ts)<=device.getDeviceInformation().connection.timeout) {
					res = is.read();
				}
			}

			if (res==SKP3_ProtocolWriter.STX) {
				// The timeout restarts at STX, so the frame body gets a full timeout window of its
				// own.
				ts = System.currentTimeMillis();
				
				int apuntador = 0;
				trama = new byte[65535];
				
				trama[apuntador] = (byte)res;
				apuntador++;

				res = is.read();
								
				// One slot is kept free so the terminating byte always fits. Collection stops at
				// ETX, end of stream, 65534 bytes or the timeout.
				while (res!=SKP3_ProtocolWriter.ETX && res!=-1  && apuntador < trama.length - 1 && (System.currentTimeMillis()-ts)<=device.getDeviceInformation().connection.timeout) {
					trama[apuntador] = (byte)res;
					apuntador++;
				
					res = is.read();
				}

				// The byte that ended the loop is stored too. For example, STX a b ETX gives a
				// 4-byte frame.
				trama[apuntador] = (byte)res;
				apuntador++;
				
				longitud = apuntador;
			}
		} catch (Exception e) {
			throw e;
		}
		
		// A length of 0 means no STX arrived in time. Ending on -1 means the stream closed
		// mid-frame. Both report a timeout.
		if (res==-1 || longitud==0) {
			throw new Exception("Timeout-Error");
		}

		byte[] resultado = new byte[longitud];
		System.arraycopy(trama, 0, resultado, 0, longitud);
		
		SKP3_Message message = new SKP3_Message();
		message.setData(resultado);
		
		return message;
	}
}
