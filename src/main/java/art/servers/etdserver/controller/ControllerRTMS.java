/*
 * Polls a traffic detector that uses the Diamond protocol over one TCP socket, which stays open
 * while vehicle records stream in. In each cycle run connects if needed and calls update. update
 * runs a start-up exchange: a carriage return, a reset, a version probe, a clock check and a
 * start-monitoring command. It then loops over unsolicited frames until the detector is silent for
 * over thirty minutes or a read fails, drops the socket, and the next cycle reconnects. Parsed
 * vehicles get the device-to-server clock offset added, are appended to a per-device log file, and
 * are kept in a bounded list that getVehicles and getVehiclesPeriod read under a read/write mutex.
 */
package art.servers.etdserver.controller;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.status.EtdStatusVehicle;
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

public class ControllerRTMS extends ControllerEtd {

	private SimpleDateFormat sdh = new SimpleDateFormat("HH:mm");

	private boolean connected = false;
	private Socket socket = null;
	private InputStream is = null;
	private OutputStream os = null;

	/**
	 * Value 3 means the next successful connect logs its address and sets 1. run sets 1 before the
	 * first connect, so only reconnections after a disconnect are logged.
	 */
	private int status = 3;
	/**
	 * Makes the first failure in update print even if the copied device already carries an offline
	 * alarm.
	 */
	private boolean firstTime = true;

	/**
	 * Time of the last frame that produced at least one vehicle. Initialising it at construction
	 * starts the silence window then.
	 */
	private long lastVehicle = System.currentTimeMillis();
	/**
	 * 30 × 60000 = 1,800,000 ms, i.e. thirty minutes of no vehicles before the connection is
	 * dropped.
	 */
	private long MAX_TIME_WITHOUT_VEHICLE_DETECTION = 30 * 60000;

	/**
	 * After each add, the list is trimmed to the newest 100 entries.
	 */
	private int MAX_VEHICLES = 100;
	private Mutex mutexList = new Mutex();

	/**
	 * Oldest first. Every access goes through mutexList: a write lock for adds and trims, a read
	 * lock for queries.
	 */
	private List<EtdStatusVehicle> lvehicle = new ArrayList<EtdStatusVehicle>();

	private ControllerDataIntegration controllerDataIntegration = null;

	/**
	 * Server time minus the vehicle's own timestamp, measured only from frames holding exactly one
	 * vehicle and reused for frames with several. Example: server at ...05.000 and vehicle stamped
	 * ...03.500 gives 1500 ms, which is added to every later vehicle.
	 */
	private long diftime = 0;

	public ControllerRTMS(Etd etd) {
		super(etd);

		device = etd;
		name = Shared.getMessage("Controller etd") + " " + etd.information.name;
	}

	@Override
	public void run() {
		// The integration thread is created and started once per run, before polling begins, and
		// receives this controller.
		controllerDataIntegration = new ControllerDataIntegration(this);
		controllerDataIntegration.start();

		art.servers.Shared.println(art.library.model.transactions.traces.Trace.getTraceInformation(art.servers.Shared.getApplicationName(),	name, art.servers.Shared.getMessage("Starting"), art.servers.Shared.getMessage("Success")), true);

		status = 1;

		while (!isInterrupted() && !exit) {
			long startTimestamp = System.currentTimeMillis();

			try {
				if (art.servers.Shared.isServerEnabled()) {
					if (!connected) {
						connect();
					}

					update();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If the clock went backwards during the cycle, the wait is measured from now, so it
			// never exceeds one polling period.
			if (startTimestamp > System.currentTimeMillis())
				startTimestamp = System.currentTimeMillis();

			// polling is in seconds. For example, 60 gives a stop time 60000 ms after the cycle
			// start.
			long stopTimestamp = startTimestamp + device.getDeviceInformation().polling * 1000;
			// Sleeps in 50 ms steps so that setting exit ends the wait within about 50 ms instead
			// of after the whole polling period. An interrupt ends the wait and is kept, so the
			// loop above stops.
			while ((System.currentTimeMillis() < stopTimestamp) && !exit) {
				try {
					sleep(50);
				} catch (Exception e) {
					interrupt();
					break;
				}
			}

			// The loop ends once the device is removed from the model, checked after each wait.
			if (art.servers.Shared.model.existsDevice(device.getIdentifier()) == false) {
				art.servers.Shared.println(name, art.servers.Shared.getMessage("Device no longer exists"));
				exit = true;
			}
		}

		art.servers.Shared.println(art.library.model.transactions.traces.Trace.getTraceInformation(art.servers.Shared.getApplicationName(), name, art.servers.Shared.getMessage("Finishing"), art.servers.Shared.getMessage("Success")), true);
	}

	private void update() throws Exception {
		//Get device data
		Etd etdclone = (Etd)Serialization.clone(device);

		try {

			// Repeated on every update call, and so after every reconnect.
			startMonitorTrafficData(etdclone);

			//If connected update data
			do{
				try {

					// An empty command makes read skip sending and only wait for the next frame
					// the detector pushes.
					Diamond_Message response = read(new byte[] {});
					List<EtdStatusVehicle> list = Diamond_ProtocolAnalyser.analyseVehicleResponse(etdclone, response.getResponseString());

					// Only frames that yield vehicles reset the silence timer. Empty frames and
					// read timeouts do not.
					if(list.size() > 0) lastVehicle = System.currentTimeMillis();

					if(list.size() == 1) {
						EtdStatusVehicle vehicle = list.get(0);
						diftime = System.currentTimeMillis() - vehicle.timestamp;
					}

					try {
						for(EtdStatusVehicle vehicle : list) {
							// The lock is taken per vehicle with a 5000 ms limit. If it can't be
							// taken, the outer catch ends this frame's loop and the remaining
							// vehicles are not stored.
							mutexList.lockWrite(5000);
							try {
								// The offset is applied in place before logging and storing, so
								// readers see server-relative times.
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
					// A timeout before thirty minutes of silence just loops back to read again.
					// Past that limit the socket is closed and update returns, so run reconnects
					// next cycle.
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

				// Covers the case where frames keep arriving but none contain vehicles, so
				// timeouts never fire.
				if((System.currentTimeMillis() - lastVehicle) > MAX_TIME_WITHOUT_VEHICLE_DETECTION) {
					lastVehicle = System.currentTimeMillis();
					try {
						disconnect();
					}catch(Exception e2) {}

					return;
				}

			}while(true);

		}catch(Exception e) {
			// Failures are printed unless the device is already marked offline, with the first
			// failure always printed.
			if(etdclone.alarms.alarm_offline > 0 && !firstTime) {
			}else {
				firstTime = false;
				art.servers.Shared.println(name, e);
			}
		}

		// Whatever ended the stream, the socket is closed, so the next run cycle reconnects and
		// repeats the start-up exchange.
		try {
			disconnect();
		}catch(Exception e) {}
	}

	/**
	 * Counts consecutive failures and returns true once the count reaches maxErrorsNumber. With a
	 * limit of 3, the third call is the first to return true.
	 */
	private boolean isError() {
		errorsNumber++;
		if (errorsNumber >= maxErrorsNumber) {
			return true;
		}

		return false;
	}

	/**
	 * On first crossing the threshold, all alarms are cleared and offline is set. Each later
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
	 * Resets the failure count. It logs "online" only when leaving an offline state or on the
	 * first success.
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

	@Override
	public List<EtdStatusVehicle> getVehicles(long timestamp) {
		List<EtdStatusVehicle> lresult = new ArrayList<EtdStatusVehicle>();

		try {
			mutexList.lockRead();

			for (EtdStatusVehicle vehicle : lvehicle) {
				if (vehicle.timestamp > timestamp) {
					lresult.add(vehicle);
				}
			}

			return lresult;
		} catch (Exception e) {
			return lresult;
		} finally {
			mutexList.releaseRead();
		}
	}

	@Override
	public List<EtdStatusVehicle> getVehiclesPeriod(long timestamp1, long timestamp2) {
		List<EtdStatusVehicle> lresult = new ArrayList<EtdStatusVehicle>();

		try {
			mutexList.lockRead();

			for (EtdStatusVehicle vehicle : lvehicle) {
				if (vehicle.timestamp>=timestamp1 && vehicle.timestamp<=timestamp2) {
					lresult.add(vehicle);
				}
			}

			return lresult;
		} catch (Exception e) {
			return lresult;
		} finally {
			mutexList.releaseRead();
		}
	}

	/**
	 * The first carriage return and the reset are best-effort and their failures are ignored. Only
	 * the start-monitoring step can fail update.
	 */
	private void startMonitorTrafficData(Etd etdclone) throws Exception {
		try {
			byte[] command = Diamond_ProtocolConstructor.CR();
			Diamond_Message response = read(command);
			response.checkError();
		}
		catch (Exception e) {
		}
		
		try {
			byte[] command = Diamond_ProtocolConstructor.RESETCOMMS();
			Diamond_Message response = read(command);
			response.checkError();
		}
		catch (Exception e) {
		}

		int retries = 0;
		
		// Up to five carriage-return probes. The loop stops early when the reply contains PHO or
		// UN, as setting retries to 5 ends it.
		for(retries = 0; retries < 5; retries++) {
			try {
				byte[] command = Diamond_ProtocolConstructor.CR();
				Diamond_Message response = read(command);
				response.checkError();
				
				if(response.getResponseString().toUpperCase().indexOf("PHO") > -1 || response.getResponseString().toUpperCase().indexOf("UN") > -1) {
					int index = response.getResponseString().indexOf("PHO#");
					if(index<0) {
						index = response.getResponseString().indexOf("UNI#");
					}
					if(index>-1) {
						// The three characters after the four-character tag are read as
						// hundredths. For example, "512" gives 512 / 100 = 5.12.
						String sversion = response.getResponseString().substring(index+4,index+7);
						int version = Integer.parseInt(sversion);
						float fversion = version/100f;
						
						// A firmware version already configured is kept. The parsed value only
						// fills an empty one, and checkDatetime relies on that value to pick its
						// layout.
						if(etdclone.getDeviceInformation().firmwareVersion==null || etdclone.getDeviceInformation().firmwareVersion.length()==0) etdclone.getDeviceInformation().firmwareVersion = ""+fversion;
					}
					
					retries = 5;
				}
			}
			catch (Exception e) {
			}
		}
		
		// The clock is checked and corrected before monitoring starts, so streamed timestamps come
		// from a synchronised device.
		checkDatetime(etdclone);
		
		boolean error = true;

		retries = 0;

		while (error) {
			try {
				byte[] command = Diamond_ProtocolConstructor.startMonitorTrafficData();
				Diamond_Message response = read(command);
				response.checkError();
				Diamond_ProtocolAnalyser.analyseStartMonitorTrafficDataResponse(response);

				error = false;
			} catch (Exception e) {
				retries++;

				// The third failed attempt rethrows, and update's outer catch logs it and closes
				// the socket.
				if (retries == 3) {
					throw e;
				}
			}
		}
	}

	private void startCollecting(Etd etdclone) {
		try {
			byte[] command = Diamond_ProtocolConstructor.startCollecting();
			Diamond_Message response = read(command);
			response.checkError();
			// checkCommand compares the echoed response bytes with the command sent. Any mismatch
			// or error is swallowed here.
			response.checkCommand(response.getResponseString().getBytes(), command);
		}
		catch (Exception e) {
		}
	}

	private void stopCollecting() {
		try {
			byte[] command = Diamond_ProtocolConstructor.stopCollecting();
			Diamond_Message response = read(command);
			response.checkError();
			response.checkCommand(response.getResponseString().getBytes(), command);
		}
		catch (Exception e) {
		}
	}

	/**
	 * The server time is taken right after the reply arrives and compared with the device clock
	 * decoded from the status counter. Any failure, including a null firmware version, skips the
	 * whole check silently.
	 */
	private void checkDatetime(Etd etdclone) {
		try {
			byte[] command = Diamond_ProtocolConstructor.getSystemStatusCounter();
			Diamond_Message response = read(command);
			long timestamp = System.currentTimeMillis();
			response.checkError();
			response.checkCommand(response.getResponseString().getBytes(), command);
			
			Diamond_Message message = new Diamond_Message();
			message.setData(response.getDataByte(), command);
			
			long timeDifference = 0;
			long currenttime = 0;
			boolean collecting = false;

			// Firmware strings containing "5." use a layout with one extra 2X field and one extra
			// 4X field before the collecting flag. Both branches then decode the same time fields.
			if(etdclone.getDeviceInformation().firmwareVersion.indexOf("5.")>-1) {
				message.get6X();
				message.get2X();
				message.get2X();
				message.get2X();
				message.get4X();//TimeUnusableLoop2
				message.get4X();//timeAttackedInvalidVehicles
				message.get4X();//timeAttackedCommandReject
				message.get6X();// Non zero sampling errors
				message.get6X();
				message.get1X();
				collecting = message.get1X()==1;
				int hour = message.get2X();
				int minute = message.get2X();
				int seconds = message.get2X();
				int mseconds = message.get2X();
				int month = message.get2X();
				int date = message.get2X();
				int year = message.get2X();
				int error = message.get2X();
				
				// getInstance starts from the current moment in the default time zone, and every
				// date and time field is then overwritten. The two-digit year is offset by 2000
				// and the 1-based month is shifted to Calendar's 0-based months.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, seconds);
				calendar.set(Calendar.MILLISECOND, mseconds);
				calendar.set(Calendar.YEAR, year + 2000);
				calendar.set(Calendar.MONTH, month-1);
				calendar.set(Calendar.DAY_OF_MONTH, date);
								
				currenttime = calendar.getTimeInMillis();
				timeDifference = Math.abs(currenttime-timestamp);
			}
			else {
				message.get6X();
				message.get2X();
				message.get2X();
				message.get4X();//TimeUnusableLoop2
				message.get4X();//timeAttackedInvalidVehicles
				message.get6X();// Non zero sampling errors
				message.get6X();
				message.get1X();
				collecting = message.get1X()==1;
				int hour = message.get2X();
				int minute = message.get2X();
				int seconds = message.get2X();
				int mseconds = message.get2X();
				int month = message.get2X();
				int date = message.get2X();
				int year = message.get2X();
				int error = message.get2X();

				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, seconds);
				calendar.set(Calendar.MILLISECOND, mseconds);
				calendar.set(Calendar.YEAR, year + 2000);
				calendar.set(Calendar.MONTH, month-1);
				calendar.set(Calendar.DAY_OF_MONTH, date);
				
				currenttime = calendar.getTimeInMillis();
				timeDifference = Math.abs(currenttime-timestamp);
			}

			// The threshold is 10 s. For example, a device 12 s ahead gives 12000 ≥ 10000, so
			// collection is stopped if running, the clock counter is sent, and collection is
			// started again.
			if(timeDifference>=1000*10) {
				Shared.println(device.information.name, "Datetime incorrect: " + new Date(timestamp).toString() + " - " + new Date(currenttime).toString() + " - DIF: " + timeDifference + " - Collecting?: " + collecting);

				if(collecting) {
					stopCollecting();
				}

				updateDatetimeCounter(etdclone);
				startCollecting(etdclone);
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Failures are printed and not thrown, so a failed clock update never stops the start-up
	 * exchange.
	 */
	private void updateDatetimeCounter(Etd etdclone) {
		try {
			byte[] command = Diamond_ProtocolConstructor.sendDatetimeCounter();
			Diamond_Message response = read(command);
			response.checkError();
			response.checkCommand(response.getResponseString().getBytes(), command);

			Shared.println(device.information.name, "Datetime updated OK");
		}
		catch (Exception e) {
			e.printStackTrace();
			Shared.println(device.information.name, e);
		}
	}

	/**
	 * Same parsing as the probe in startMonitorTrafficData. It fills the firmware version only
	 * when empty and ignores malformed strings.
	 */
	private void updateVersion(Etd etdclone, String connectionString) {
		try {
			int index = connectionString.indexOf("PHO#");
			if(index<0) {
				index = connectionString.indexOf("UNI#");
			}
			if(index>-1) {
				String sversion = connectionString.substring(index+4,index+7);
				int version = Integer.parseInt(sversion);
				float fversion = version/100f;

				if(etdclone.getDeviceInformation().firmwareVersion==null || etdclone.getDeviceInformation().firmwareVersion.length()==0) etdclone.getDeviceInformation().firmwareVersion = ""+fversion;
			}
		}
		catch (Exception e) {
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Returns at once if already connected. On failure it tears down the partial socket and
	 * swallows the error, so connected stays false and the next cycle retries.
	 */
	private void connect() {
		try {
			if (socket != null && connected) {
				return;
			}

			socket = new Socket(device.getDeviceInformation().connection.address, device.getDeviceInformation().connection.port);
			// The timeout is in milliseconds. It is the read timeout that receive treats as the
			// end of a frame.
			socket.setSoTimeout(device.getDeviceInformation().connection.timeout);

			is = socket.getInputStream();
			os = socket.getOutputStream();

			connected = true;

			if (status != 1) {
				String message = Shared.getMessage("Connected, address = %1, port = %2, timeout = %3");

				message = message.replace("%1", device.getDeviceInformation().connection.address);
				message = message.replace("%2", ""+device.getDeviceInformation().connection.port);
				message = message.replace("%3", ""+device.getDeviceInformation().connection.timeout);

				Shared.println(device.information.name, message);

				status = 1;
			}
		} catch (Exception e) {
			try {
				disconnect();
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Each close is wrapped separately so one failure doesn't skip the others. Fields are nulled
	 * so connect opens a new socket.
	 */
	private void disconnect() throws Exception {
		try {
			is.close();
		} catch (Exception e) {
		}

		try {
			os.close();
		} catch (Exception e) {
		}

		try {
			socket.close();
		} catch (Exception e) {
		}

		is = null;
		os = null;
		socket = null;

		connected = false;
		// The next connection is logged.
		status = 3;
	}

	/**
	 * A command is sent only when non-empty, so read doubles as a plain wait for pushed frames.
	 */
	private Diamond_Message read(byte[] command) throws Exception {
		try {
			if(command.length>0) send(command);
			return receive();
		} catch (Exception e) {
			throw e;
		}
	}

	private void send(byte[] command) throws Exception {
		socket.getOutputStream().write(command);
		socket.getOutputStream().flush();
	}

	/**
	 * Zero bytes before the frame are skipped with a 10 ms pause each. A first read of -1 means
	 * the peer closed the connection.
	 */
	private Diamond_Message receive() throws Exception {
		int res = 0;
		byte[] trama = null;
		int longitud = 0;
		int apuntador = 0;

		try {
			while ((res = is.read())==0) {
				sleep(10);
			}

			if (res == -1) {
				throw new Exception("Timeout-Error");
			}

			trama = new byte[65535];

			trama[apuntador] = (byte) res;
			apuntador++;

			res = is.read();

			// The frame ends when the socket read times out
			while (res != -1 && apuntador < trama.length) {
				trama[apuntador] = (byte) res;
				apuntador++;

				res = is.read();
			}

			// The connection was closed after the frame: it ends here as at a timeout, and the next
			// read reports the closed connection.
			if (res == -1) {
				throw new SocketTimeoutException();
			}

			// Reaching this point means the 65535-byte buffer filled before any timeout, which is
			// treated as failure.
			throw new Exception("Frame-Error");
		}
		catch(SocketTimeoutException e) {
			// A timeout after at least one byte returns the bytes read so far as a message. A
			// timeout with nothing read is rethrown, and update treats it as silence.
			if (apuntador>0) {
				longitud = apuntador;
				byte[] resultado = new byte[longitud];
				System.arraycopy(trama, 0, resultado, 0, longitud);
				Diamond_Message message = new Diamond_Message();
				message.setData(resultado);

				return message;
			}
			else {
				throw e;
			}
		}
		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Drops entries from the front, so the oldest go first. For example, a size of 103 removes 3.
	 * Callers hold the write lock.
	 */
	private void checkListSize() {
		if (lvehicle.size()>MAX_VEHICLES) {
			int number = lvehicle.size()-MAX_VEHICLES;

			for (int i = 0; i<number; i++) {
				lvehicle.remove(0);
			}
		}
	}

	/**
	 * Opens etd/<identifier>.dat relative to the working directory in append mode for each vehicle
	 * and closes it in finally. Write errors are only printed.
	 */
	private void logVehicle(Etd etdclone, EtdStatusVehicle vehicle) {
		try {
			String sline = Device.getDate(System.currentTimeMillis()) + ": " + etdclone.getIdentifier() + " - TS: " + new Date(vehicle.timestamp) + " - Lane: " + vehicle.lane + " - Speed " + vehicle.speed + " - Length: " + vehicle.length + " - Axles: " + vehicle.axles + "\r\n";

			FileOutputStream fos = new FileOutputStream(new File("etd/" + etdclone.getIdentifier() + ".dat"), true);

			try {
				fos.write(sline.getBytes());
				fos.flush();
			}
			finally {
				fos.close();
			}
			fos = null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
