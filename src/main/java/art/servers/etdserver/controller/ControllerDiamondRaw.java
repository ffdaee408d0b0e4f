/*
 * Keeps a TCP connection to a Diamond traffic counter, sets the unit to stream per-vehicle
 * records, and holds the newest records in a bounded in-memory list that other threads query. The
 * run loop runs once per polling period: it connects if needed and then calls update, which works
 * on a serialized copy of the device. Update runs a start-up sequence (CR, RESETCOMMS, version
 * query, clock check, start monitor) and then reads frames until no vehicle has arrived for 30
 * minutes or an error is thrown, then disconnects. Receive ends each frame when the socket read
 * times out. Each vehicle is time-shifted, appended to a per-device log file and added to lvehicle
 * under the write lock, while getVehicles and getVehiclesPeriod copy matches out under the read
 * lock.
 */
package art.servers.etdserver.controller;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.status.EtdStatusVehicle;
import art.library.model.transactions.traces.Trace;
import art.library.utils.synchro.Mutex;
import art.servers.ServerException;
import art.servers.etdserver.Shared;
import art.servers.etdserver.protocols.diamond.Diamond_Message;
import art.servers.etdserver.protocols.diamond.Diamond_ProtocolAnalyser;
import art.servers.etdserver.protocols.diamond.Diamond_ProtocolConstructor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ControllerDiamondRaw extends ControllerEtd {

	//Simple date format to parse JAVA dates
	private SimpleDateFormat sdh = new SimpleDateFormat("HH:mm");

	//Status variables
	private boolean connected = false;
	private Socket socket = null;
	private InputStream is = null;
	private OutputStream os = null;
	/**
	 * 1 means the current connection has already been reported and 3 means the next connection is
	 * logged; run sets 1 before the first connect, so the very first connection is not logged.
	 */
	private int status = 3;
	/**
	 * The first failure in update is always printed; later ones are printed only while the offline
	 * alarm is not raised.
	 */
	private boolean firstTime = true;

	/**
	 * Time of the last frame that held at least one vehicle; frames without vehicles do not move
	 * it.
	 */
	private long lastVehicle = System.currentTimeMillis();
	/**
	 * 1800000 ms is 30 minutes; past that, update disconnects and returns, so the next cycle
	 * reconnects and repeats the whole start-up sequence.
	 */
	private long MAX_TIME_WITHOUT_VEHICLE_DETECTION = 1800000;

	private int MAX_VEHICLES = 100;

	//Mutex to control access to etd data
	private Mutex mutexList = new Mutex();

	//List with vehicles detected by etd, this list will be checked and limited by size
	private List<EtdStatusVehicle> lvehicle = new ArrayList<EtdStatusVehicle>();

	//Data integration controller
	private ControllerDataIntegration controllerDataIntegration = null;

	/**
	 * Offset from the vehicle's own timestamp to local time, measured only when a frame holds
	 * exactly one vehicle and added to every vehicle afterwards. Example: local 10:00:05.000 and
	 * vehicle 10:00:03.000 give 2000, so the vehicle is stored as 10:00:05.000. Frames with
	 * several vehicles reuse the last offset, which is 0 until the first single-vehicle frame.
	 */
	private long diftime = 0;

	public ControllerDiamondRaw(Etd etd) {
		super(etd);
		device = etd;
		name = Shared.getMessage("Controller etd") + " " + etd.information.name;
	}

	public void run() {
		//Start the data integration controller
		controllerDataIntegration = new ControllerDataIntegration(this);
		controllerDataIntegration.start();

		//Start message
		art.servers.Shared.println(Trace.getTraceInformation(art.servers.Shared.getApplicationName(), name, art.servers.Shared.getMessage("Starting"), art.servers.Shared.getMessage("Success")), true);

		status = 1;

		while(!isInterrupted() && !exit) {
			long startTimestamp = System.currentTimeMillis();

			try {
				//Only poll while the server is enabled
				if(art.servers.Shared.isServerEnabled()) {
					if(!connected) connect();
					update();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}

			// If the system clock stepped back, the start is clamped to now, so the wait below
			// lasts one polling period instead of growing by the size of the jump.
			if(startTimestamp > System.currentTimeMillis()) startTimestamp = System.currentTimeMillis();
			// polling is in seconds and is counted from the start of the cycle, so time spent
			// inside update is part of the wait. Example: polling 60 means stopping at start +
			// 60000 ms.
			long stopTimestamp = startTimestamp + device.getDeviceInformation().polling * 1000;
			// An interrupt ends the wait and is kept, so the loop above stops.
			while(System.currentTimeMillis() < stopTimestamp && !exit) {
				try{Thread.sleep(50);}catch(Exception e) {interrupt(); break;}
			}

			//If device has been deleted exit
			if(!art.servers.Shared.model.existsDevice(device.getIdentifier())) {
				art.servers.Shared.println(name, art.servers.Shared.getMessage("Device no longer exists"));
				exit = true;
			}

		}

		art.servers.Shared.println(Trace.getTraceInformation(art.servers.Shared.getApplicationName(), name, art.servers.Shared.getMessage("Finishing"), art.servers.Shared.getMessage("Success")), true);
	}

	private void update() throws Exception {
		//Get device data
		Etd etdclone = (Etd)Serialization.clone(device);

		try {

			startMonitorTrafficData(etdclone);

			//If connected update data
			do{
				try {

					// An empty command makes read only wait for the next frame the unit streams.
					Diamond_Message response = read(new byte[] {});
					List<EtdStatusVehicle> list = Diamond_ProtocolAnalyser.analyseVehicleResponse(etdclone, response.getResponseString());

					if(list.size() > 0) lastVehicle = System.currentTimeMillis();

					if(list.size() == 1) {
						EtdStatusVehicle vehicle = list.get(0);
						diftime = System.currentTimeMillis() - vehicle.timestamp;
					}

					try {
						for(EtdStatusVehicle vehicle : list) {
							// If lockWrite fails, the exception leaves the loop through the catch
							// below, and the rest of this frame's vehicles are dropped.
							mutexList.lockWrite(5000);
							try {
								vehicle.timestamp += diftime;
								logVehicle(etdclone, vehicle);
								lvehicle.add(vehicle);
								checkListSize();
							}catch(Exception e) {

							}
							mutexList.releaseWrite();
						}
					}catch(Exception e) {}

				}catch(SocketTimeoutException e) {
					// A timeout with no bytes read is normal between vehicles and just loops to
					// read again, unless the 30-minute idle limit is exceeded.
					if((System.currentTimeMillis() - lastVehicle) > MAX_TIME_WITHOUT_VEHICLE_DETECTION) {
						e.printStackTrace();
						lastVehicle = System.currentTimeMillis();
						try {
							disconnect();
						}catch(Exception e2) {}

						return;
					}
				}catch(ServerException e) {
					e.printStackTrace();
					throw e;
				}catch(Exception e) {
					e.printStackTrace();
					throw e;
				}

				// Covers frames that keep arriving without vehicles, which would otherwise never
				// reach the timeout check.
				if((System.currentTimeMillis() - lastVehicle) > MAX_TIME_WITHOUT_VEHICLE_DETECTION) {
					lastVehicle = System.currentTimeMillis();
					try {
						disconnect();
					}catch(Exception e2) {}

					return;
				}

			}while(true);

		}catch(Exception e) {
			// The error is printed on the first failure, or while alarm_offline is zero or less.
			if(etdclone.alarms.alarm_offline > 0 && !firstTime) {
			}else {
				firstTime = false;
				art.servers.Shared.println(name, e);
			}
		}

		// The next run cycle reconnects because connected is now false.
		try {
			disconnect();
		}catch(Exception e) {}
	}

	//This method returns all data detected after timestamp
	@Override
	public List<EtdStatusVehicle> getVehicles(long timestamp) {
		// Only vehicles strictly newer than timestamp are returned; the list is new but holds the
		// same EtdStatusVehicle objects as lvehicle.
		List<EtdStatusVehicle> lresult = new ArrayList<EtdStatusVehicle>();

		try {
			mutexList.lockRead();

			for(EtdStatusVehicle vehicle : lvehicle) {
				if(vehicle.timestamp > timestamp) lresult.add(vehicle);
			}

			return lresult;
		}catch(Exception e) {
			return lresult;
		}finally{
			mutexList.releaseRead();
		}
	}

	//This method returns all data detected between timestamp1 and timestamp2
	@Override
	public List<EtdStatusVehicle> getVehiclesPeriod(long timestamp1, long timestamp2) {
		// Both bounds are inclusive. Example: 1000 to 2000 returns vehicles stamped 1000, 1500 and
		// 2000.
		List<EtdStatusVehicle> lresult = new ArrayList<EtdStatusVehicle>();

		try {
			mutexList.lockRead();

			for(EtdStatusVehicle vehicle : lvehicle) {
				if(vehicle.timestamp >= timestamp1 && vehicle.timestamp <= timestamp2) lresult.add(vehicle);
			}

			return lresult;
		}catch(Exception e) {
			return lresult;
		}finally{
			mutexList.releaseRead();
		}
	}

	/**
	 * CR and RESETCOMMS are best-effort; up to five CR queries follow to read the firmware
	 * version, then the clock check, then the monitor start. The version must come before
	 * checkDatetime because it picks the reply layout there. The monitor start gets three
	 * attempts, and the third failure is thrown to update.
	 */
	private void startMonitorTrafficData(Etd etdclone) throws Exception {
		try {
			byte[] command = Diamond_ProtocolConstructor.CR();
			Diamond_Message response = read(command);
			response.checkError();
		}catch(Exception e) {
		}

		try {
			byte[] command = Diamond_ProtocolConstructor.RESETCOMMS();
			Diamond_Message response = read(command);
			response.checkError();
		}catch(Exception e) {
		}

		for(int j = 0; j < 5; j++) {

			//Get software version if not available
			try {
				byte[] command = Diamond_ProtocolConstructor.CR();
				Diamond_Message response = read(command);
				response.checkError();

				// The reply is recognized when its upper-cased form contains PHO or UN, but the
				// version is read only after an exact "PHO#" or "UNI#". Example: "PHO#512" gives
				// 512 and then 5.12.
				if(response.getResponseString().toUpperCase().indexOf("PHO") > -1 || response.getResponseString().toUpperCase().indexOf("UN") > -1) {
					int index = response.getResponseString().indexOf("PHO#");
					if(index < 0) index = response.getResponseString().indexOf("UNI#");

					if(index > -1) {
						String sversion = response.getResponseString().substring(index + 4, index + 7);
						int version = Integer.parseInt(sversion);
						float fversion = version / 100f;

						// A firmware version that is already configured is kept.
						if(etdclone.getDeviceInformation().firmwareVersion == null || etdclone.getDeviceInformation().firmwareVersion.length() == 0) {
							etdclone.getDeviceInformation().firmwareVersion = ""+fversion;
						}
					}

					// Setting j to 5 ends the query loop once a reply is recognized, even if no
					// version marker was found.
					j = 5;
				}

			}catch(Exception e) {
			}
		}

		//Check datetime
		checkDatetime(etdclone);

		//Start monitor traffic data
		boolean error = true;
		int retries = 0;
		while(error) {
			try {
				byte[] command = Diamond_ProtocolConstructor.startMonitorTrafficData();
				Diamond_Message response = read(command);
				response.checkError();
				Diamond_ProtocolAnalyser.analyseStartMonitorTrafficDataResponse(response);
				error = false;

			}catch(Exception e) {
				// The counter is checked after it is incremented, so there are at most three
				// attempts.
				if((++retries) == 3) {
					throw e;
				}
			}

		}

	}

	/**
	 * Best-effort: errors are ignored, so collecting may stay stopped.
	 */
	private void startCollecting(Etd etdclone) {
		try {
			byte[] command = Diamond_ProtocolConstructor.startCollecting();
			Diamond_Message response = read(command);
			response.checkError();
			response.checkCommand(response.getResponseString().getBytes(), command);
		}catch(Exception e) {
		}
	}

	private void stopCollecting() {
		try {
			byte[] command = Diamond_ProtocolConstructor.stopCollecting();
			Diamond_Message response = read(command);
			response.checkError();
			response.checkCommand(response.getResponseString().getBytes(), command);
		}catch(Exception e) {
		}
	}

	/**
	 * Reads the system status counter and compares the unit's clock with the local time captured
	 * right after the reply. A difference of 10 s or more stops collecting (if it was on), sends a
	 * datetime counter and restarts collecting. Any exception skips the check silently.
	 */
	private void checkDatetime(Etd etdclone) {
		try {
			byte[] command = Diamond_ProtocolConstructor.getSystemStatusCounter();
			Diamond_Message response = read(command);
			long timestamp = System.currentTimeMillis();
			response.checkError();
			response.checkCommand(response.getResponseString().getBytes(), command);

			Diamond_Message message = new Diamond_Message();
			// In the rebuilt message, each getNX call reads the next N hex digits of the data in
			// order, so every field must be read even when unused.
			message.setData(response.getDataByte(), command);

			long timeDifference = 0;
			long currenttime = 0;
			boolean collecting = false;
			// Firmware containing "5." has two extra loss counters and a 4X lp1speed instead of
			// 2X (37 hex digits before the collecting flag instead of 31, as ControllerDiamond and
			// ControllerRTMS read the same reply), so the field layout differs and every later
			// offset depends on this branch; a null firmwareVersion throws here and the check is
			// skipped silently.
			if(etdclone.getDeviceInformation().firmwareVersion.indexOf("5.") > -1) {
				int mclock = message.get6X();
				int mcount = message.get2X();
				int hloss = message.get2X();
				int vloss = message.get2X();
				int lp1speed = message.get4X();
				int lp2speed = message.get4X();
				int vsize = message.get4X();
				int ltdtxcount = message.get6X();
				int fiberlen = message.get6X();
				int errorflag = message.get1X();
				collecting = message.get1X() == 1;
				int hour = message.get2X();
				int minute = message.get2X();
				int seconds = message.get2X();
				int mseconds = message.get2X();
				int month = message.get2X();
				int date = message.get2X();
				int year = message.get2X();
				int mumfile = message.get2X();

				// The clock is set in the default time zone; the two-digit year gets 2000 added
				// and the 1-based month becomes Calendar's 0-based one. Example: month 3 and year
				// 24 give MARCH 2024.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, seconds);
				calendar.set(Calendar.MILLISECOND, mseconds);

				calendar.set(Calendar.YEAR, year + 2000);
				calendar.set(Calendar.MONTH, month - 1);
				calendar.set(Calendar.DAY_OF_MONTH, date);
				currenttime = calendar.getTimeInMillis();
				timeDifference = Math.abs(currenttime - timestamp);

			}else {

				int mclock = message.get6X();
				int mcount = message.get2X();
				int lp1speed = message.get2X();
				int lp2speed = message.get4X();
				int vsize = message.get4X();
				int ltdtxcount = message.get6X();
				int fiberlen = message.get6X();
				int errorflag = message.get1X();
				collecting = message.get1X() == 1;
				int hour = message.get2X();
				int minute = message.get2X();
				int seconds = message.get2X();
				int mseconds = message.get2X();
				int month = message.get2X();
				int date = message.get2X();
				int year = message.get2X();
				int mumfile = message.get2X();

				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, seconds);
				calendar.set(Calendar.MILLISECOND, mseconds);

				calendar.set(Calendar.YEAR, year + 2000);
				calendar.set(Calendar.MONTH, month - 1);
				calendar.set(Calendar.DAY_OF_MONTH, date);
				currenttime = calendar.getTimeInMillis();
				timeDifference = Math.abs(currenttime - timestamp);
			}

			// 10000 ms is the tolerance; smaller drift leaves the unit's clock alone.
			if(timeDifference >= 10000) {
				//Show warning
				Shared.println(device.information.name, "Datetime incorrect: " + new Date(timestamp).toString() + " - " + new Date(currenttime).toString() + " - DIF: " + timeDifference + " - Collecting?: " + collecting);

				//Try to send datetime counter
				if(collecting) stopCollecting();

				updateDatetimeCounter(etdclone);

				startCollecting(etdclone);
			}
		}catch(Exception e){}
	}

	/**
	 * Failures are logged and not thrown, so checkDatetime still goes on to startCollecting.
	 */
	private void updateDatetimeCounter(Etd etdclone) {
		try {
			byte[] command = Diamond_ProtocolConstructor.sendDatetimeCounter();
			Diamond_Message response = read(command);
			response.checkError();
			response.checkCommand(response.getResponseString().getBytes(), command);
			Shared.println(device.information.name, "Datetime updated OK");
		}catch(Exception e) {
			e.printStackTrace();
			Shared.println(device.information.name, e);
		}
	}

	/**
	 * Uses the same marker and three-digit parsing as the version query in
	 * startMonitorTrafficData, and also keeps a version that is already configured; errors are
	 * ignored.
	 */
	private void updateVersion(Etd etdclone, String connectionString) {
		try {
			int index = connectionString.indexOf("PHO#");
			if(index < 0) index = connectionString.indexOf("UNI#");

			if(index > -1) {
				String sversion = connectionString.substring(index + 4, index + 7);
				int version = Integer.parseInt(sversion);
				float fversion = version / 100f;

				if(etdclone.getDeviceInformation().firmwareVersion == null || etdclone.getDeviceInformation().firmwareVersion.length() == 0) {
					etdclone.getDeviceInformation().firmwareVersion = ""+fversion;
				}
			}
		}catch(Exception e) {
		}

	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Returns at once while a socket is open and marked connected; on any failure it closes
	 * everything, so connected stays false and the next cycle retries.
	 */
	private void connect() {
		try {
			if(socket != null && connected) return;
			//Connect to etd
			socket = new Socket(device.getDeviceInformation().connection.address, device.getDeviceInformation().connection.port);
			// The timeout is in milliseconds and is what ends each frame in receive; with 0, reads
			// never time out and a frame ends only when the device closes the connection.
			socket.setSoTimeout(device.getDeviceInformation().connection.timeout);
			is = socket.getInputStream();
			os = socket.getOutputStream();
			connected = true;

			//Show connection message once per connection after a disconnect
			if(status != 1) {
				String message = Shared.getMessage("Connected, address = %1, port = %2, timeout = %3");
				message = message.replace("%1", device.getDeviceInformation().connection.address);
				message = message.replace("%2", device.getDeviceInformation().connection.port+"");
				message = message.replace("%3", device.getDeviceInformation().connection.timeout+"");
				Shared.println(device.information.name, message);

				status = 1;
			}
		}catch(Exception e) {
			try {disconnect();}catch(Exception ex){}
		}
	}

	/**
	 * Each close swallows its own error, so a null or failing stream does not stop the others from
	 * being cleared.
	 */
	private void disconnect() throws Exception {
		try{is.close();}catch(Exception e){}
		try{os.close();}catch(Exception e){}
		try{socket.close();}catch(Exception e){}
		is = null;
		os = null;
		socket = null;
		connected = false;
		// The next connection is logged.
		status = 3;
	}

	//Method to read from etd
	private Diamond_Message read(byte[] command) throws Exception {
		try {
			if(command.length > 0) send(command);
			return receive();
		}catch(Exception e) {
			throw e;
		}
	}

	//Method to write to etd
	private void send(byte[] command) throws Exception {
		socket.getOutputStream().write(command);
		socket.getOutputStream().flush();
	}

	//Method to receive data from etd, the frame ends when the socket read times out
	private Diamond_Message receive() throws Exception {
		int res = 0;
		byte[] trama = null;
		int longitud = 0;
		int apuntador = 0;

		try {

			//Cautivar las iniciales
			while((res = is.read())==0) {Thread.sleep(10);}
			// The device closed the connection.
			if(res == -1) throw new Exception("Timeout-Error");
			trama = new byte[65535];
			trama[apuntador] = (byte)res;
			apuntador++;

			res = is.read();
			// The frame is closed by the socket read timeout, or by the device closing the
			// connection; a device that streams without pausing longer than the timeout grows the
			// frame until the 65535-byte buffer overflows.
			while(res != -1) {
				trama[apuntador] = (byte)res;
				apuntador++;
				res = is.read();
			}
			// The connection was closed after the frame: it ends here as at a timeout, and the
			// next read reports the closed connection.
			throw new SocketTimeoutException();

		}catch(SocketTimeoutException e) {
			// The frame is exactly the bytes read before the timeout. Example: 12 bytes and then a
			// timeout give a 12-byte message.
			if(apuntador > 0) {
				//Construir el resultado
				longitud = apuntador;
				byte[] resultado = new byte[longitud];
				System.arraycopy(trama, 0, resultado, 0, longitud);

				Diamond_Message message = new Diamond_Message();
				message.setData(resultado);

				return message;
			}

			// Rethrown as a timeout so update treats it as an idle period and not as a failure.
			throw e;

		}catch(Exception e) {
			throw e;
		}
	}

	//Clear list of vehicles detected in etd
	private void checkListSize() {
		// Oldest entries are removed from the front. It runs after each add, so 101 entries become
		// 100.
		if(lvehicle.size() > MAX_VEHICLES) {
			int number = lvehicle.size() - MAX_VEHICLES;

			for(int i = 0; i < number; i++) lvehicle.remove(0);
		}
	}

	/**
	 * Appends one line per vehicle to etd/<identifier>.dat, opening and closing the file each
	 * time. A failure is only printed, so the vehicle is still added to the list.
	 */
	private void logVehicle(Etd etdclone, EtdStatusVehicle vehicle) {
		try {
			String sline = Device.getDate(System.currentTimeMillis()) + ": " + etdclone.getIdentifier() + " - TS: " + new Date(vehicle.timestamp) + " - Lane: " + vehicle.lane + " - Speed " + vehicle.speed + " - Length: " + vehicle.length + " - Axles: " + vehicle.axles + "\r\n";
			FileOutputStream fos = new FileOutputStream(new File("etd/" + etdclone.getIdentifier() + ".dat"), true);
			try {
				fos.write(sline.getBytes());
				fos.flush();
			}finally {
				fos.close();
			}
			fos = null;
		}catch(Exception e) {
			e.printStackTrace();
		}

	}

}
