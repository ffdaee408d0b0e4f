package art.servers.etdserver.controller;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.EtdInformation;
import art.library.model.devices.etd.information.EtdClassification;
import art.library.model.transactions.traces.Trace;
import art.servers.etdserver.Shared;
import art.servers.etdserver.protocols.diamond.Diamond_Message;
import art.servers.etdserver.protocols.diamond.Diamond_ProtocolAnalyser;
import art.servers.etdserver.protocols.diamond.Diamond_ProtocolConstructor;
import art.servers.etdserver.protocols.diamond.configuration.DIAMOND_LengthBinnedData;
import art.servers.etdserver.protocols.diamond.configuration.DIAMOND_SpeedBinnedData;
import art.servers.etdserver.protocols.diamond.file.DIAMOND_File;
import art.servers.etdserver.protocols.diamond.files.DIAMOND_Directory;
import art.servers.etdserver.protocols.diamond.files.DIAMOND_Subdirectory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Class to control a Diamond etd.
 */
public class ControllerDiamond extends ControllerEtd {

    // Simple date format to show hours and minutes.
    private SimpleDateFormat sdh = new SimpleDateFormat("HH:mm");

    // It is to know if the device is connected.
    private boolean connected = false;

    // Socket with device.
    private Socket socket = null;

    // Input stream to know data.
    private InputStream is = null;

    // Output stream to send data.
    private OutputStream os = null;

    // Last timestamp in the application.
    private long lastTimestamp = 0;

    // It is to know status of the device.
    private int status = 3;

    // It is to know if it is the first time the device state is reported.
    private boolean firstTime = true;

    // It is to know when it was the last time when the device was offline.
    private long lastOffline = System.currentTimeMillis();

    /**
     * Method to create the controller.
     * 
     * @param etd Device handled by this controller.
     */
    public ControllerDiamond(Etd etd) {
        super(etd);
        // The controller uses a reference to the device in the
        // application's model.
        this.device = etd;
        // This name prefixes the log lines and is also the thread's name.
        name = Shared.getMessage("Controller etd") + " " + etd.information.name;
        super.setName(name);
    }

    /**
     * Method to execute controller's algorithm.
     */
    public void run() {
        // Show initial information message.
        art.servers.Shared
                .println(Trace.getTraceInformation(art.servers.Shared.getApplicationName(),
                        name, art.servers.Shared.getMessage("Starting"), art.servers.Shared
                                .getMessage("Success")), true);
        // Change device's status.
        status = 1;
        // It is a infinite loop that only ends when is started up the finish
        // algorithm.
        while (!isInterrupted() && !exit) {
            // take note about start-estamp.
            long startTimestamp = System.currentTimeMillis();

            try {
                // Only if server is running, this part will be executed.
                if (art.servers.Shared.isServerEnabled()) {
                    // If connection is lost.
                    if (connected == false) {
                        // Connect to device.
                        connect();
                    }

                    // Update device information.
                    update();
                }
            } catch (Exception ex) {
                // The exception is printed and the loop goes on, so a failing cycle is retried
                // after the polling interval.
                ex.printStackTrace();
            }

            // Control that last Timestamp may never be greater than the
            // current
            // Time.
            if (startTimestamp > System.currentTimeMillis()) {
                // The clock moved back. Without this reset the wait below could last far longer
                // than one polling interval.
                startTimestamp = System.currentTimeMillis();
            }

            // Calculate the end- timestamp in agreement with the polling
            // interval; it needs to wait to the stop timestamp.
            long stopTimestamp = startTimestamp
                    + (device.getDeviceInformation().polling * 1000);

            // polling is in seconds: 60 gives a stop time 60000 ms after the cycle started. If
            // update took longer, there is no wait. Sleeping in 50 ms steps means exit is noticed
            // within about 50 ms.
            while ((System.currentTimeMillis() < stopTimestamp) && !exit) {
                try {
                    // Wait
                    Thread.sleep(50);
                } catch (Exception ex) {
                    // An interrupt ends the wait and is kept, so the loop above
                    // stops.
                    interrupt();
                    break;
                }
            }

            // If the device no longer exists in the model, this controller
            // finishes.
            if (!art.servers.Shared.model.existsDevice(device.getIdentifier())) {
                art.servers.Shared.println(name, art.servers.Shared
                        .getMessage("Device no longer exists"));
                // Finish the thread.
                exit = true;
            }

        }
        // Show end message.
        art.servers.Shared.println(Trace.getTraceInformation(art.servers.Shared.getApplicationName(),
                name, art.servers.Shared.getMessage("Finishing"), art.servers.Shared
                        .getMessage("Success")), true);
    }

    /**
     * Method to updates the information system about vehicular detector device.
     * 
     * @throws Exception If it detects any problem with the vehicular detector
     *         or the application model.
     */
    private void update() throws Exception {
        // Create a copy of the device with the new information.
        Etd etdclone = (Etd) Serialization.clone(device);
        // Try to complete the process.
        try {
            // Wait before querying the counter.
            sleep(15000);

            // Get device information.
            EtdInformation etdInformation = etdclone.getDeviceInformation();

            // Any session left open is ended first, with errors ignored. The steps must keep this
            // order: connectCounter fills firmwareVersion on the copy, and the length table
            // analyser and checkDatetime both read it.
            disconnectCounter();

            // Try to connect to counter.
            connectCounter(etdclone);

            // Try to send password.
            sendPassword(etdInformation.connection.password);

            // Try to start collecting information.
            startCollecting(etdclone);

            // Try to get length table.
            DIAMOND_LengthBinnedData lengthBinnedData = getLengthBinTable(etdclone);

            // Try to get speed table.
            DIAMOND_SpeedBinnedData speedBinnedData = getSpeedBinTable(etdclone);

            // Read file open data.
            retrieveFileOpenData(etdclone, lengthBinnedData, speedBinnedData);

            // Check datetime
            checkDatetime(etdclone);

            // Disconnect from counter.
            disconnectCounter();

        } catch (Exception exception) {
            // The copy reflects the model at the start of the cycle. The error is logged only on
            // the first report or when the device was not already offline, so a device that stays
            // down is not logged every cycle.
            if ((etdclone.alarms.alarm_offline <= 0) || firstTime) {
                firstTime = false;
                art.servers.Shared.println(name, exception);
            }
            // offline counts this failure. The alarm is raised only when the count reaches
            // maxErrorsNumber or the device is already offline or in one of the listed states.
            offline(etdclone);
            return;
        } finally {
            // Try to disconnect from counter.
            try {
                // The socket is closed after every cycle, success or failure, so run opens a new
                // connection each time.
                disconnect();
            } catch (Exception ex) {
            }
        }

    }

    private boolean isError() {
        // The count only grows here; each call adds one.
        errorsNumber++;
        if (errorsNumber >= maxErrorsNumber) {
            return true;
        }
        return false;
    }

    /**
     * Method to update information in the model when device is not working.
     * 
     * @param etdclone Copy of the device with the new information.
     * @throws Exception If it detects any problem with the device or the
     *         application model.
     */
    private void offline(Etd etdclone) throws Exception {

        System.out.println(this.device.getIdentifier() + " 1.Offline "
                + this.device.getAlarm("alarm_offline") + " - "
                + this.device.getDeviceStatus().status);
        // isError is evaluated first, so errorsNumber grows on every call even when a later
        // condition already holds. With maxErrorsNumber 3, the third counted failure raises the
        // alarm on a device that was online.
        if (this.isError()
                || (this.device.getAlarm("alarm_offline") > 0)
                || (this.device.getDeviceStatus().status == 5)
                || (this.device.getDeviceStatus().status == 8)
                || (this.device.getDeviceStatus().status == 6)
                || (this.device.getDeviceStatus().status == 4)) {
            // Erase all device alarms.
            if (etdclone.getAlarm("alarm_offline") <= 0) {
                // Other alarms are cleared only on the change to offline; later offline calls keep
                // them.
                etdclone.getDeviceAlarms().clear();
            }

            // Add new alarm about offline.
            etdclone.setAlarm("alarm_offline", true);

            // Update model with the new information.
            System.out.println(this.device.getIdentifier() + " 2.Offline "
                    + etdclone.getAlarm("alarm_offline") + " - "
                    + etdclone.getDeviceStatus().status);
            // Both the live model object and the modified copy are handed to the model.
            Shared.model.updateDevice(device, etdclone);
            System.out.println(this.device.getIdentifier() + " 3.Offline "
                    + this.device.getAlarm("alarm_offline") + " - "
                    + this.device.getDeviceStatus().status);
        }
    }

    /**
     * Method to update information in the model when device is working fine.
     * 
     * @param etdclone Copy of the device with the new information.
     * @throws Exception If it detects any problem with the device or the
     *         application model.
     */
    private void online(Etd etdclone) throws Exception {
        // Reset error counter.
        errorsNumber = 0;

        if ((etdclone.alarms.alarm_offline > 0) || firstTime) {
            firstTime = false;
            String message = art.servers.Shared.getMessage("Etd online");
            art.servers.Shared.println(name, message);
        }

        System.out.println(this.device.getIdentifier() + " 1.Online "
                + this.device.getAlarm("alarm_offline") + " - "
                + this.device.getDeviceStatus().status);
        etdclone.setAlarm("alarm_offline", false);
        etdclone.setAlarm("alarm_invalid", false);

        // Update model with the new information.
        System.out.println(this.device.getIdentifier() + " 2.Online "
                + etdclone.getAlarm("alarm_offline") + " - "
                + etdclone.getDeviceStatus().status);
        Shared.model.updateDevice(device, etdclone);
        System.out.println(this.device.getIdentifier() + " 3.Online "
                + this.device.getAlarm("alarm_offline") + " - "
                + this.device.getDeviceStatus().status);
    }

    /**
     * Method to connect to device.
     * 
     * @param etdclone Device to update.
     * @throws Exception If there is any problem with the solicitation or answer
     *         to the device.
     */
    private void connectCounter(Etd etdclone) throws Exception {
        // Get the command.
        byte[] command = Diamond_ProtocolConstructor.connectCounter();
        // Send the command and get response.
        Diamond_Message respHex = read(command);

        // This reply is not checked with checkError, and a reply without a recognised version
        // still counts as connected.
        try {
            // Set firmware version.
            updateVersion(etdclone, respHex.getResponseString());
        } catch (Exception ex) {
        }
    }

    /**
     * Method to disconnect from device.
     */
    private void disconnectCounter() {
        // Send the disconnect command.
        try {
            // Get the command.
            byte[] command = Diamond_ProtocolConstructor.disconnectCounter();
            // Send the command and get response.
            read(command);
        } catch (Exception ex) {
        }

        // Send the XMODEM end command.
        try {
            // Get the command.
            byte[] XMODEMEND = Diamond_ProtocolConstructor.XMODEMEND();
            // Send the command and get response.
            read(XMODEMEND);
        } catch (Exception ex) {
        }

        // Send a carriage return.
        try {
            // Get the command.
            byte[] CR = Diamond_ProtocolConstructor.CR();
            // Send the command and get response.
            read(CR);
        } catch (Exception ex) {
        }
    }

    /**
     * Method to send password code to the device.
     * 
     * @param password Password code to send it.
     * @throws Exception If there is any problem to send commands.
     */
    private void sendPassword(String password) throws Exception {
        // Get the command.
        byte[] command = Diamond_ProtocolConstructor.sendPasswordCounter(password);
        // Send the command and get response.
        Diamond_Message respHex = read(command);

        // Check error.
        respHex.checkError();

        // Analyse response.
        Diamond_ProtocolAnalyser.analyseSendPasswordResponse(respHex);
    }

    /**
     * Method to get length bins of classification for the device.
     * 
     * @param etdclone Authenticated communication system.
     * @throws Exception If there is any problem to send commands.
     */
    private DIAMOND_LengthBinnedData getLengthBinTable(Etd etdclone)
            throws Exception {
        // Get the command.
        byte[] command = Diamond_ProtocolConstructor.getLengthBinTable();
        // Send the command and get response.
        Diamond_Message respHex = read(command);

        // Check error.
        respHex.checkError();

        // Check command.
        respHex.checkCommand(respHex.getResponseString().getBytes(), command);

        // The firmwareVersion passed to the analyser is the one filled by updateVersion during
        // connectCounter, or the configured one.
        Diamond_Message respCMD = new Diamond_Message();
        // Set data.
        respCMD.setData(respHex.getDataByte(), command);

        // Analyse response.
        DIAMOND_LengthBinnedData lengthBinnedData = Diamond_ProtocolAnalyser
                .analyseGetLengthBinTableResponse(etdclone
                        .getDeviceInformation().firmwareVersion, respCMD);

        // Return a reference to length binned data.
        return lengthBinnedData;
    }

    /**
     * Method to get speed bins of classification for a device.
     * 
     * @param etdclone Authenticated communication system.
     * @throws Exception If there is any problem to send commands.
     */
    private DIAMOND_SpeedBinnedData getSpeedBinTable(Etd etdclone)
            throws Exception {
        // Get the command.
        byte[] command = Diamond_ProtocolConstructor.getSpeedBinTable();
        // Send the command and get response.
        Diamond_Message respHex = read(command);

        // Check error.
        respHex.checkError();

        // Check command.
        respHex.checkCommand(respHex.getResponseString().getBytes(), command);

        Diamond_Message respCMD = new Diamond_Message();
        // Set data.
        respCMD.setData(respHex.getDataByte(), command);

        // Create speed bins.
        DIAMOND_SpeedBinnedData speedBinnedData = createSpeedBinTable();

        // Get device information.
        EtdInformation etdInformation = etdclone.getDeviceInformation();

        // Clear collection of speed ranges.
        etdInformation.lSpeedClassification.clear();

        // Create speed ranges object to the model.
        for (int i = 0; i < speedBinnedData.numberOfBins; i++) {

            // Set speed ranges.
            float minSpeed = speedBinnedData.bins[i].minSpeed / 10f;
            // Bin limits are tenths of km/h: 455 becomes 45.5. Each bin becomes a classification
            // with identifier i + 1, so 17 bins give identifiers 1 to 17. The list is cleared and
            // rebuilt on each cycle.
            float maxSpeed = speedBinnedData.bins[i].maxSpeed / 10f;

            // Create the range to add in the collection.
            EtdClassification classification = new EtdClassification();

            // Establish identifier.
            classification.identifier = i + 1;

            // Establish description.
            classification.description = "" + minSpeed
                    + Shared.getMessage(" km/h") + " - " + maxSpeed
                    + Shared.getMessage(" km/h");

            // Set limits in the range.
            classification.lowerLimit = minSpeed;
            classification.upperLimit = maxSpeed;

            // Add range of speed in the collection.
            etdInformation.lSpeedClassification.add(classification);
        }

        // Return a reference to speed binned data.
        return speedBinnedData;
    }

    /**
     * Method to get the files directory from a device.
     * 
     * @param etdclone Authenticated communication system.
     * @throws Exception If there is any problem to send commands.
     */
    private DIAMOND_Directory getFilesDirectory(Etd etdclone) throws Exception {
        // Get the command.
        byte[] command = Diamond_ProtocolConstructor.getFilesDirectory();
        // Send the command and get response.
        Diamond_Message respHex = read(command);

        // Check error.
        respHex.checkError();

        // Check command.
        respHex.checkCommand(respHex.getResponseString().getBytes(), command);

        Diamond_Message respCMD = new Diamond_Message();
        // Set data.
        respCMD.setData(respHex.getDataByte(), command);

        // Analyse response.
        DIAMOND_Directory directory = Diamond_ProtocolAnalyser
                .analyseGetFilesDirectoryResponse(etdclone, respCMD);

        // Return files directory.
        return directory;
    }

    /**
     * Method to start collecting information in the counter.
     * 
     * @param etdclone Authenticated communication system.
     */
    private void startCollecting(Etd etdclone) {
        // A failure is ignored, so the cycle goes on to read the bin tables.
        try {
            // Get the command.
            byte[] command = Diamond_ProtocolConstructor.startCollecting();
            // Send the command and get response.
            Diamond_Message respHex = read(command);

            // Check error.
            respHex.checkError();

            // Check command.
            respHex.checkCommand(respHex.getResponseString().getBytes(),
                    command);
        } catch (Exception ex) {
        }
    }

    /**
     * Method to stop collecting information in the counter.
     */
    private void stopCollecting() {
        try {
            // Get the command.
            byte[] command = Diamond_ProtocolConstructor.stopCollecting();
            // Send the command and get response.
            Diamond_Message respHex = read(command);

            // Check error.
            respHex.checkError();

            // Check command.
            respHex.checkCommand(respHex.getResponseString().getBytes(),
                    command);
        } catch (Exception ex) {
        }
    }

    /**
     * Method to check the counter's datetime and correct it if needed.
     * 
     * @param etdclone Authenticated communication system.
     */
    private void checkDatetime(Etd etdclone) {
        // Every failure here is swallowed, so a clock problem never marks the device offline.
        try {
            // Get the command.
            byte[] command = Diamond_ProtocolConstructor
                    .getSystemStatusCounter();
            // Send the command and get response.
            Diamond_Message respHex = read(command);

            // The host time is taken after read returns, which includes the socket timeout that
            // ends the frame. The one-minute threshold has to absorb that delay.
            long timestamp_now = System.currentTimeMillis();

            // Check error.
            respHex.checkError();

            // Check command.
            respHex.checkCommand(respHex.getResponseString().getBytes(),
                    command);

            long currenttime = 0;
            boolean collecting = false;
            long timeDifference = 0;

            Diamond_Message respCMD = new Diamond_Message();
            // Set data.
            respCMD.setData(respHex.getDataByte(), command);

            // The test is for "5." anywhere in the version string. In this branch 37 ASCII bytes
            // precede the collecting flag, against 31 in the other, so the clock fields start 6
            // bytes later.
            if (etdclone.getDeviceInformation().firmwareVersion.indexOf("5.") > -1) {
                // parameter: unit serial number (6 ASCII bytes)
                respCMD.get6X();
                // parameter: minor version (2 ASCII bytes)
                respCMD.get2X();
                // parameter: major version (2 ASCII bytes)
                respCMD.get2X();
                // parameter: memory size in kbyte (2 ASCII bytes)
                respCMD.get2X();
                // parameter: date of last calibration (4 ASCII bytes)
                respCMD.get4X();
                // parameter: date of next calibration (4 ASCII bytes)
                respCMD.get4X();
                // parameter: time of last calibration (4 ASCII bytes)
                respCMD.get4X();
                // parameter: date of service (6 ASCII bytes)
                respCMD.get6X();
                // parameter: day of service (6 ASCII bytes)
                respCMD.get6X();
                // parameter: number of software installation (1 ASCII byte)
                respCMD.get1X();
                // After the skipped fields come the collecting flag, then hour, minute, seconds,
                // milliseconds, month, day and two-digit year. One more 2-byte field is read and
                // discarded.
                collecting = (respCMD.get1X() == 1);
                int hour = respCMD.get2X();
                int minute = respCMD.get2X();
                int seconds = respCMD.get2X();
                int mseconds = respCMD.get2X();
                int month = respCMD.get2X();
                int date = respCMD.get2X();
                int year = respCMD.get2X();
                respCMD.get2X();
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, seconds);
                calendar.set(Calendar.MILLISECOND, mseconds);
                // A two-digit year maps to 2000-2099. The device time is read in the host's
                // default time zone, and the lenient Calendar rolls out-of-range values over
                // instead of failing.
                calendar.set(Calendar.YEAR, year + 2000);
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DAY_OF_MONTH, date);
                currenttime = calendar.getTimeInMillis();
                timeDifference = Math
                        .abs(currenttime - timestamp_now);
            } else {
                // parameter: unit serial number (6 ASCII bytes)
                respCMD.get6X();
                // parameter: minor version (2 ASCII bytes)
                respCMD.get2X();
                // parameter: major version (2 ASCII bytes)
                respCMD.get2X();
                // parameter: date of last calibration (4 ASCII bytes)
                respCMD.get4X();
                // parameter: 4 ASCII bytes
                respCMD.get4X();
                // parameter: date of service (6 ASCII bytes)
                respCMD.get6X();
                // parameter: day of service (6 ASCII bytes)
                respCMD.get6X();
                // parameter: number of software installation (1 ASCII byte)
                respCMD.get1X();
                // Same field order as the branch above, after the shorter header.
                collecting = (respCMD.get1X() == 1);
                int hour = respCMD.get2X();
                int minute = respCMD.get2X();
                int seconds = respCMD.get2X();
                int mseconds = respCMD.get2X();
                int month = respCMD.get2X();
                int date = respCMD.get2X();
                int year = respCMD.get2X();
                respCMD.get2X();
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, seconds);
                calendar.set(Calendar.MILLISECOND, mseconds);
                calendar.set(Calendar.YEAR, year + 2000);
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DAY_OF_MONTH, date);
                currenttime = calendar.getTimeInMillis();
                timeDifference = Math
                        .abs(currenttime - timestamp_now);
            }

            // If current datetime is not the same as the host datetime.
            if (timeDifference >= 60 * 1000) {
                Shared.println(device.information.name, "Datetime incorrect: "
                        + (new Date(timestamp_now)).toString() + " - "
                        + (new Date(currenttime)).toString() + " - DIF: "
                        + timeDifference + " - Collecting?: " + collecting);

                // If collecting information.
                if (collecting) {
                    // Stop collecting information.
                    stopCollecting();
                }

                // Send datetime.
                updateDatetimeCounter();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Method to update datetime on the counter.
     */
    private void updateDatetimeCounter() {
        // A failure is logged but not rethrown, so the cycle continues.
        try {
            // Get the command.
            byte[] command = Diamond_ProtocolConstructor.sendDatetimeCounter();
            // Send the command and get response.
            Diamond_Message respHex = read(command);

            // Check error.
            respHex.checkError();

            // Check command.
            respHex.checkCommand(respHex.getResponseString().getBytes(),
                    command);

            Shared.println(device.information.name, "Datetime updated OK");
        } catch (Exception ex) {
            ex.printStackTrace();
            Shared.println(device.information.name, ex);
        }
    }

    /**
     * TODO: Hay que terminar esto!
     * 
     * Method to get the content of all files in the counter.
     * 
     * @param etdclone Authenticated communication system.
     * @param directory Files directory of the counter.
     * @param lengthBinnedData Length bins.
     * @param speedBinnedData Speed bins.
     * @throws Exception If there is any problem to send commands.
     */
    private void retrieveFilesDirectoryOld(Etd etdclone,
            DIAMOND_Directory directory,
            DIAMOND_LengthBinnedData lengthBinnedData,
            DIAMOND_SpeedBinnedData speedBinnedData) throws Exception {
        // Read all folders (file).
        for (int i = 0; i < directory.subdirectorios.length; i++) {
            try {
                // Get sub- directory.
                DIAMOND_Subdirectory subdirectory = directory.subdirectorios[i];

                // Retrieve the file data.
                retrieveFileDataOld(etdclone, subdirectory.number,
                        lengthBinnedData, speedBinnedData);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * TODO: Hay que terminar esto!
     * 
     * @param etdclone Authenticated communication system.
     * @param number Number of the file to retrieve.
     * @param lengthBinnedData Length bins.
     * @param speedBinnedData Speed bins.
     * @throws Exception If there is any problem to send commands.
     */
    private void retrieveFileDataOld(Etd etdclone, int number,
            DIAMOND_LengthBinnedData lengthBinnedData,
            DIAMOND_SpeedBinnedData speedBinnedData) throws Exception {
        // Get the command.
        byte[] command = Diamond_ProtocolConstructor.retrieveFileData(number);
        // Send the command and get response.
        Diamond_Message respHex = read(command);

        // Check error.
        respHex.checkError();

        // Check command.
        respHex.checkCommand(respHex.getResponseString().getBytes(), command);

        Diamond_Message respCMD = new Diamond_Message();
        // Set data.
        respCMD.setData(respHex.getDataByte(), command);

        // File length.
        int filelen = respCMD.get6X();

        // NACK command.
        byte[] NACK = Diamond_ProtocolConstructor.NACK();

        // ACK command.
        byte[] ACK = Diamond_ProtocolConstructor.ACK();

        // XMODEMEND command
        byte[] XMODEMEND = Diamond_ProtocolConstructor.XMODEMEND();

        int downloaded = 0;

        int packetLen = 132;

        int[] filecontent = new int[Math.min(filelen, packetLen)];

        Diamond_Message pck = read(NACK);

        do {
            if (pck.length() == packetLen) {
                int chunk = Math.min(pck.length() - 4, filelen - downloaded);
                filecontent = ensureCapacity(filecontent, downloaded + chunk,
                        filelen);
                System.arraycopy(pck.getDataInt(), 3, filecontent, downloaded,
                        chunk);

                downloaded += chunk;

                if (downloaded < filelen) {
                    // Ask to the device for next message to receive.
                    pck = read(ACK);
                }
            } else {
                pck = read(NACK);
            }
        } while (downloaded < filelen);
        read(XMODEMEND);

        DIAMOND_File file = new DIAMOND_File(filecontent);

        Diamond_ProtocolAnalyser.analyseRetrieveFileDataContent(device,
                etdclone, file, lengthBinnedData, speedBinnedData);
    }

    /**
     * Method to get the content of open file in the counter.
     * 
     * @param etdclone Authenticated communication system.
     * @param lengthBinnedData Length bins.
     * @param speedBinnedData Speed bins.
     * @throws Exception If there is any problem to send commands.
     */
    private void retrieveFileOpenData(Etd etdclone,
            DIAMOND_LengthBinnedData lengthBinnedData,
            DIAMOND_SpeedBinnedData speedBinnedData) throws Exception {
        long millis = System.currentTimeMillis();
        try {
            // Get the command.
            byte[] command = Diamond_ProtocolConstructor.retrieveFileOpenData();
            // Send the command and get response.
            Diamond_Message respHex = read(command);

            // Check error.
            respHex.checkError();

            // Check command.
            respHex.checkCommand(respHex.getResponseString().getBytes(),
                    command);

            Diamond_Message respCMD = new Diamond_Message();
            // Set data.
            respCMD.setData(respHex.getDataByte(), command);

            // File length.
            int filelen = respCMD.get6X();

            Shared.println(device.information.name, "File len: " + filelen);

            // NACK command.
            byte[] NACK = Diamond_ProtocolConstructor.NACK();

            // ACK command.
            byte[] ACK = Diamond_ProtocolConstructor.ACK();

            // XMODEMEND command
            byte[] XMODEMEND = Diamond_ProtocolConstructor.XMODEMEND();

            int downloaded = 0;

            int packetLen = 132;

            // The buffer starts at no more than one packet. With filelen 0 it is empty, one packet
            // is still read, and nothing is stored.
            int[] filecontent = new int[Math.min(filelen, packetLen)];

            Diamond_Message pck = read(NACK);

            // Only packets of exactly 132 bytes are stored; any other length is answered with NACK
            // so the device sends it again. The loop ends only when filelen bytes are stored or a
            // read throws. With filelen 300 the stored chunks are 128, 128 and 44.
            do {
                if (pck.length() == packetLen) {
                    // 132 - 4 leaves 128 data bytes per packet, copied from index 3. The last
                    // chunk is cut to what is still missing.
                    int chunk = Math.min(pck.length() - 4, filelen - downloaded);
                    filecontent = ensureCapacity(filecontent, downloaded
                            + chunk, filelen);
                    System.arraycopy(pck.getDataInt(), 3, filecontent,
                            downloaded, chunk);

                    downloaded += chunk;

                    // No ACK follows the final packet; XMODEMEND is sent instead.
                    if (downloaded < filelen) {
                        // Ask to the device for next message to receive.
                        pck = read(ACK);
                    }
                } else {
                    pck = read(NACK);
                }
            } while (downloaded < filelen);
            read(XMODEMEND);

            Shared.println(device.information.name, "1.END DOWNLOADING FILE: "
                    + filelen + " - DIF: " + (System.currentTimeMillis() - millis));

            DIAMOND_File file = new DIAMOND_File(filecontent);

            // The analyser's result decides whether the counter's data may be deleted.
            boolean delete = Diamond_ProtocolAnalyser
                    .analyseRetrieveFileDataContent(device, etdclone, file,
                            lengthBinnedData, speedBinnedData);

            Shared.println(device.information.name, "2.END DOWNLOADING FILE: "
                    + filelen + " - DEL: " + delete + " - DIF: "
                    + (System.currentTimeMillis() - millis));

            // Check if need to delete files in the datalogger.
            if (delete) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                Shared.println(device.information.name,
                        "3.END DOWNLOADING FILE: " + filelen + " - DEL: "
                                + delete + " - DIF: "
                                + (System.currentTimeMillis() - millis)
                                + " - MIN: " + calendar.get(Calendar.MINUTE));

                // Deletion runs only when the host clock is in minute 0 of an hour at this point.
                // A cycle that reaches here in any other minute leaves the files for a later hour.
                if (calendar.get(Calendar.MINUTE) == 0) {
                    try {
                        // Execute deletion command.
                        deleteAllFiles();

                        String msg = Shared
                                .getMessage("Open file deleted correctly");
                        Shared.println(device.information.name, msg);
                    } catch (Exception ex) {
                        Shared.println(device.information.name, ex);
                    }
                }
            }
        } catch (Exception ex) {
            // A failure marks the device offline but is not rethrown, so update still checks the
            // datetime and ends the session.
            offline(etdclone);
            Shared.println(device.information.name, ex);
        }
    }

    /**
     * Method to grow the file content buffer as data is received.
     * 
     * @param buffer Current buffer.
     * @param required Number of positions needed.
     * @param limit Final length of the file.
     * @return Buffer with at least the required positions.
     */
    private static int[] ensureCapacity(int[] buffer, int required, int limit) {
        if (required <= buffer.length) {
            return buffer;
        }
        // Long arithmetic keeps the doubling from overflowing int. The size never exceeds the file
        // length: for filelen 1000 the buffer grows 132, 264, 528, 1000.
        long newLength = Math.min((long) limit,
                Math.max((long) required, buffer.length * 2L));
        return Arrays.copyOf(buffer, (int) newLength);
    }

    /**
     * Method to delete all files and open data content in the counter.
     * 
     * @throws Exception If there is any problem to send commands.
     */
    private void deleteAllFiles() throws Exception {
        // Get the command.
        byte[] command = Diamond_ProtocolConstructor.deleteFilesDate();
        // Send the command and get response.
        Diamond_Message respHex = read(command);

        // Check error.
        respHex.checkError();

        // Check command.
        respHex.checkCommand(respHex.getResponseString().getBytes(), command);
    }

    /**
     * Method to update device's firmware version information.
     * 
     * @param etdclone Device to update information.
     * @param connectionString Connextion string to detect firmware version.
     */
    private void updateVersion(Etd etdclone, String connectionString) {
        try {
            // "PHO#" is looked for first, then "UNI#". The three characters after the marker,
            // divided by 100, give the version: "UNI#512" gives 5.12, stored as "5.12". A reply
            // too short or not numeric there throws and is ignored.
            int index = connectionString.indexOf("PHO#");
            if (index < 0) {
                index = connectionString.indexOf("UNI#");
            }
            if (index > -1) {
                String sversion = connectionString.substring(index + 4,
                        index + 7);
                int version = Integer.parseInt(sversion);
                float fversion = (((float) version) / 100f);

                // A version already configured on the device is never overwritten.
                if ((etdclone.getDeviceInformation().firmwareVersion == null)
                        || (etdclone.getDeviceInformation().firmwareVersion
                                .length() == 0)) {
                    etdclone.getDeviceInformation().firmwareVersion = "" + fversion;
                }
            }
        } catch (Exception ex) {
            // Do nothing.
        }
    }

    /**
     * Method to connect to device.
     */
    private void connect() {
        try {
            // An open socket is reused; after each cycle's disconnect a new one is opened.
            if ((socket != null) && connected) {
                return;
            }
            // Address and port are read from the live device on each connect, so changes apply at
            // the next cycle.
            socket = new Socket(device.getDeviceInformation().connection.address,
                    device.getDeviceInformation().connection.port);
            // This timeout also ends every frame in receive.
            socket.setSoTimeout(device.getDeviceInformation().connection.timeout);
            is = socket.getInputStream();
            os = socket.getOutputStream();
            connected = true;
            if (status != 1) {
                // Message to show.
                String message = Shared.getMessage("Connected, address = %1, port = %2, timeout = %3");

                // Complete message information.
                message = message.replace("%1",
                        device.getDeviceInformation().connection.address);
                message = message.replace("%2", ""
                        + device.getDeviceInformation().connection.port);
                message = message.replace("%3", ""
                        + device.getDeviceInformation().connection.timeout);

                // Show message.
                Shared.println(device.information.name, message);
                status = 1;
            }
        } catch (Exception ex) {
            // The failure is swallowed and the socket stays null. The first command in update then
            // fails, and update marks the device offline.
            try {
                disconnect();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Method to disconnect from device.
     */
    private void disconnect() throws Exception {
        // Each close is tried on its own so one failure does not skip the others. Null fields
        // throw and are ignored. The fields always end null with connected false.
        try {
            is.close();
        } catch (Exception ex) {
            // Do nothing
        }
        try {
            os.close();
        } catch (Exception ex) {
            // Do nothing
        }
        try {
            socket.close();
        } catch (Exception ex) {
            // Do nothing
        }
        is = null;
        os = null;
        socket = null;
        connected = false;
    }

    /**
     * Method to read information from device.
     * 
     * @param command Command required for information.
     * @return Command with the required information.
     * @throws Exception If there is any problem with the device.
     */
    private Diamond_Message read(byte[] command) throws Exception {
        try {
            // An empty command sends nothing and only waits for data.
            if (command.length > 0) {
                send(command);
            }
            return receive();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Method to send information to device.
     * 
     * @param command Command to send.
     * @throws Exception If there is any problem with the communication stream.
     */
    private void send(byte[] command) throws Exception {
        try {
            // A write failure drops the whole connection before the error is rethrown.
            socket.getOutputStream().write(command);
            socket.getOutputStream().flush();
        } catch (Exception ex) {
            disconnect();
            throw ex;
        }
    }

    /**
     * Method to receive information from device.
     * 
     * @return Response of the device for the command.
     * @throws Exception If there is any problem in the communication stream or
     *         the timeout was ended.
     */
    private Diamond_Message receive() throws Exception {
        // A frame has no length or end marker here: it is every byte that arrives until the socket
        // read times out. Each command therefore costs at least one full connection timeout. With
        // a 2000 ms timeout, for example, ten commands in a cycle spend at least 20 s waiting.
        int res = 0;

        byte[] trama = null;
        int longitud = 0;
        int apuntador = 0;
        try {
            // Leading zero bytes are dropped with 10 ms pauses. Each read still blocks up to the
            // socket timeout, and a timeout before any byte arrives leaves the count at zero and
            // is rethrown below.
            while ((res = is.read()) == 0) {
                // Wait
                sleep(10);
            }

            // The device closed the connection.
            if (res == -1) {
                // A -1 as the very first byte means the stream is closed, and it is reported as a
                // timeout error.
                throw new Exception("Timeout-Error");
            }

            // A 65535-byte buffer is allocated for each frame and trimmed to the bytes actually
            // read before it is wrapped in a message.
            trama = new byte[65535];

            trama[apuntador] = (byte) res;
            apuntador++;

            res = is.read();

            // Read until the socket timeout, or the device closing the
            // connection, ends the frame.
            while (res != -1) {
                trama[apuntador] = (byte) res;
                apuntador++;
                res = is.read();
            }

            // The connection was closed after the frame: it ends here as at
            // a timeout, and the next read reports the closed connection.
            throw new SocketTimeoutException();
        } catch (SocketTimeoutException e) {
            // A timeout after at least one byte is the normal end of a frame. Only a timeout with
            // nothing read reaches the caller as an error.
            if (apuntador > 0) {
                longitud = apuntador;
                byte[] resultado = new byte[longitud];
                System.arraycopy(trama, 0, resultado, 0, longitud);

                Diamond_Message message = new Diamond_Message();
                message.setData(resultado);
                return message;
            } else {
                throw e;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * TODO: Complete this data if it were necessary.
     * 
     * Method to create speed bins.
     * 
     * @return Speed bins.
     * @throws Exception If any problem happens in this proccess.
     */
    private DIAMOND_SpeedBinnedData createSpeedBinTable() throws Exception {
        // The speed bins are built here with a fixed count of 17 rather than taken from the
        // response read in getSpeedBinTable.
        DIAMOND_SpeedBinnedData speedBinnedData = new DIAMOND_SpeedBinnedData();

        // Number of bins.
        speedBinnedData.numberOfBins = 17;

        // File name.
        speedBinnedData.fileName = "POLONIA.SPD";

        // Create bins.
        speedBinnedData.createBins();

        // Return speed bins.
        return speedBinnedData;

    }
}
