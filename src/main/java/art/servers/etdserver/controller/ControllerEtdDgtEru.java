/*
 * Polls one Etd device through a remote ERU service at its configured interval and publishes the
 * result into the shared model. The run loop calls update once per polling period while the server
 * is enabled. Update works on a serialized clone of the device: it reads the alarm frame
 * (getEtdEya) and then, unless the clone is offline, the data frame (getEtdDup). It then marks the
 * clone online or offline and passes it to the model together with the live device. Both reads use
 * one protocol analyser, which receives each frame without its first two bytes.
 */
package art.servers.etdserver.controller;

import art.library.interop.InteropParameter;
import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.etd.Etd;
import art.library.model.transactions.traces.Trace;
import art.servers.etdserver.Shared;
import art.servers.etdserver.protocols.dgt.EtdDgtProtocolAnalyser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ControllerEtdDgtEru extends ControllerEtd {

	private int status = 3;
	/**
	 * Forces the first online or offline message to be printed even when the stored alarm already
	 * matches; whichever of online or offline runs first clears it.
	 */
	private boolean firstTime = true;
	private final EtdDgtProtocolAnalyser protocolAnalyser = new EtdDgtProtocolAnalyser();
	
	public ControllerEtdDgtEru(Etd etd) {
		super(etd);
		device = etd;
		name = Shared.getMessage("Controller etd") + " " + etd.information.name;
	}

	/**
	 * Sobrecargamos el metodo run de Thread
	 */
	@Override
	public void run() {
		art.servers.Shared.println(Trace.getTraceInformation(art.servers.Shared.getApplicationName(), name, art.servers.Shared.getMessage("Starting"),art.servers.Shared.getMessage("Success")), true);

		status = 1;
		
		/*
		Salimos con un bucle infinito para poder parar el thread desde fuera si es necesario.
		Luego, en el propio bucle, con un Thread.sleep esperamos al tiempo que hay que comprobar la actividad de
		las etd
		*/
		while (!isInterrupted() && !exit) {
			// The start time is taken before update, so the period includes the update time: with
			// polling 10 and an update of 3 s, the loop waits about 7 s more.
			long startTimestamp = System.currentTimeMillis();
			try {
				if (art.servers.Shared.isServerEnabled()) {
					update();
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			// Calculat el temps d'espera
			if (startTimestamp > System.currentTimeMillis()) {
				startTimestamp = System.currentTimeMillis();
			}
			// Polling is in seconds: polling 5 puts the stop time 5000 ms after the start.
			long stopTimestamp = startTimestamp + device.getDeviceInformation().polling * 1000;
			// Anem comprovant cada 50 ms si ha arribat la hora i en cas de que nos hayan dicho que paremos para y salimos
			while (System.currentTimeMillis() < stopTimestamp && !exit) {
				try {
					Thread.sleep(50);
				} catch (Exception exception) { interrupt(); break; }
			}
			
			// Comprovem que el device encara existeixi
			if (!art.servers.Shared.model.existsDevice(device.getIdentifier())) {
				art.servers.Shared.println(name, art.servers.Shared.getMessage("Device no longer exists"));
				exit = true;
			}
		}
		art.servers.Shared.println(Trace.getTraceInformation(art.servers.Shared.getApplicationName(), name, art.servers.Shared.getMessage("Finishing"),art.servers.Shared.getMessage("Success")), true);
	}

	private void update() throws Exception {
		// Reads and alarm changes go to the clone; the live device is only replaced through
		// updateDevice in online or offline.
		Etd deviceclone = (Etd)Serialization.clone(device);

		try {
			// Llegim les alarmes de l'etd
			readAlarms(deviceclone);

			// Comprovem que l'etd estiga teòricament en línia
			if (deviceclone.getAlarm("alarm_offline") > 0) {
				offline(deviceclone);
				return;
			}
			readCurrentTrafficData(deviceclone);
			online(deviceclone);
		} catch (Exception exception) {
			exception.printStackTrace();
			offline(deviceclone);
		}
	}
	
	private void readAlarms(Etd deviceclone) throws Exception {
		try {
			System.out.println(Device.getDate(System.currentTimeMillis()) + " - 1. " + deviceclone.getIdentifier() + " - EYA >> ");
			InteropParameters parameters = new InteropParameters();
			parameters.addParameter(new InteropParameter("operation", "getEtdEya"));
			parameters.addParameter(new InteropParameter("language", "en-GB"));
			parameters.addParameter(new InteropParameter("device", deviceclone.getDeviceInformation().connectionEru.eru));
			parameters.addParameter(new InteropParameter("etd", "" + deviceclone.getDeviceInformation().connectionEru.etdNumber));
			InteropResponse response = (InteropResponse)Serialization.invoke("get", parameters,
					deviceclone.getDeviceInformation().connectionEru.address,
					deviceclone.getDeviceInformation().connectionEru.port,
					deviceclone.getDeviceInformation().connectionEru.timeout);
			System.out.println(Device.getDate(System.currentTimeMillis()) + " - 2. " + deviceclone.getIdentifier() + " - EYA >> ");
			// Each returned element must be an Integer; any other type throws ClassCastException,
			// which reaches update and makes the device offline.
			Object[] values = Arrays.copyOf(response.getValue(), response.getValue().length, Object[].class);
			List <Integer> bytes = new ArrayList<>();
			for (Object object : values) bytes.add((Integer)object);

			// Mostramos por consola la respuesta
			String line = deviceclone.getIdentifier() + " - EYA << ";
			for (Integer number : bytes) line += " " + String.format("%02X", number.intValue());
			System.out.println(line);

			// Byte 1 identifies the Etd that answered. A frame with fewer than two elements throws
			// here.
			int etdNumber = bytes.get(1);

			// Miramos si la respuesta es del etd de este controlador
			if (etdNumber == deviceclone.getDeviceInformation().connectionEru.etdNumber) {

				// Drops the two header bytes: a 6-element frame yields information of length 4,
				// holding elements 2 to 5.
				int[] information = new int[bytes.size() - 2];
				for (int counter = 2; counter < bytes.size(); counter++) {
					information[counter - 2] = bytes.get(counter);
				}
				protocolAnalyser.analyseResponseEyA(deviceclone, information);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			// Rethrown after logging so that update takes its offline branch.
			throw exception;
		}
	}
	
	/**
	 * Lee los datos de tráfico actuales del etd
	 */
	private void readCurrentTrafficData(Etd deviceclone) throws Exception {
		try {
			InteropParameters parameters = new InteropParameters();
			parameters.addParameter(new InteropParameter("operation", "getEtdDup"));
			parameters.addParameter(new InteropParameter("language", "en-GB"));
			parameters.addParameter(new InteropParameter("device", deviceclone.getDeviceInformation().connectionEru.eru));
			parameters.addParameter(new InteropParameter("etd", "" + deviceclone.getDeviceInformation().connectionEru.etdNumber));
			InteropResponse response = (InteropResponse)Serialization.invoke("get", parameters,
					deviceclone.getDeviceInformation().connectionEru.address,
					deviceclone.getDeviceInformation().connectionEru.port,
					deviceclone.getDeviceInformation().connectionEru.timeout);
			Object[] values = Arrays.copyOf(response.getValue(), response.getValue().length, Object[].class);
			List <Integer> bytes = new ArrayList<>();
			for (Object object : values) bytes.add((Integer)object);
			
			// Mostramos por consola la respuesta
			String line = deviceclone.getIdentifier() + " - DUP << ";
			for (Integer number : bytes) line += " " + String.format("%02X", number.intValue());
			System.out.println(line);
	
			// Byte 0 is only logged and is not used further.
			int numberOfEtds = bytes.get(0);
			int etdNumber = bytes.get(1);
			System.out.println(deviceclone.getIdentifier() + " 1.DUP: " + numberOfEtds + "." + etdNumber + " - " + deviceclone.getDeviceInformation().connectionEru.etdNumber);

			// Miramos si la respuesta es del etd de este controlador
			if (etdNumber == deviceclone.getDeviceInformation().connectionEru.etdNumber) {
				// Same header stripping as the alarm read; a frame for another Etd number is
				// ignored, leaving the clone's data unchanged.
				int[] information = new int[bytes.size() - 2];
				for (int counter = 2; counter < bytes.size(); counter++) {
					information[counter - 2] = bytes.get(counter);
				}
				protocolAnalyser.analyseResponseDUP(deviceclone, information);
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Establece el detector como fuera de linea.
	 */
	private void offline(Etd etdclone) throws Exception {
		// Logs only on a change from online, or on the first call, so repeated offline polls don't
		// repeat the message.
		if (device.alarms.alarm_offline <= 0  ||  firstTime) {
			firstTime = false;
			String message = art.servers.Shared.getMessage("Etd offline");
			art.servers.Shared.println(name, message);
		}

		// On a fresh transition, the clone's alarms are cleared so that stale alarms aren't
		// published with offline. If the clone is already offline, for example because the
		// analyser set the alarm, its alarms are kept.
		if (etdclone.getAlarm("alarm_offline") <= 0) {
			etdclone.getDeviceAlarms().clear();
		}

		etdclone.setAlarm("alarm_offline", true);
		// Both the live device and the modified clone go to the model, which applies the clone's
		// state.
		Shared.model.updateDevice(device, etdclone);
	}
	
	/**
	 * Establece el detector como en linea.
	 */
	private void online(Etd etdclone) throws Exception {
		if (device.alarms.alarm_offline > 0  ||  firstTime) {
			firstTime = false;
			String message = art.servers.Shared.getMessage("Etd online");
			art.servers.Shared.println(name, message);
		}

		// A successful poll clears both the offline and the invalid alarm before publishing.
		etdclone.setAlarm("alarm_offline", false);
		etdclone.setAlarm("alarm_invalid", false);
		Shared.model.updateDevice(device, etdclone);
	}
}
