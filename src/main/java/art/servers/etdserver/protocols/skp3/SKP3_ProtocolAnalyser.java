/*
 * Frames and unframes messages of the SKP3 device protocol, and turns its replies into alarms and
 * traffic counts on an Etd. createMessage puts a FLAG_CHAR at each end of a payload, with a
 * sum-based check byte from crc just before the closing flag. getData strips that framing from a
 * received frame and undoes the MASK_CHAR escaping through unapplyMask. Each analyse method first
 * calls reset and then check on an SKP3_Message, and reads its fields in frame order. The status
 * and traffic analysers also compare the reply's serial number and reply code with the device
 * before they change anything, then write straight into the Etd's alarms or into the lane, section
 * and total records of its device status.
 */
package art.servers.etdserver.protocols.skp3;

import art.library.model.devices.Device;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.EtdInformation;
import art.library.model.devices.etd.EtdStatus;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.servers.etdserver.Shared;

import java.util.HashMap;

/**
 * Holds no state of its own. Every member is static and works only on its arguments, so calls made
 * for different devices share nothing through this class.
 */
public class SKP3_ProtocolAnalyser {

    /**
     * Escape marker. In a masked stream it always opens a two-entry pair, and unapplyMask turns
     * that pair back into one value.
     */
    public static final int MASK_CHAR = 125;
    /**
     * Frame delimiter that createMessage writes at both ends of a frame. An escaped pair decodes
     * back to this value in unapplyMask.
     */
    public static final int FLAG_CHAR = 126;

    public SKP3_ProtocolAnalyser() {
    }

    /**
     * Expects a whole received frame. It drops the first entry and the last two, which in a frame
     * laid out as createMessage builds it are the leading flag, the check byte and the trailing
     * flag, and then unmasks the rest.
     */
    public static int[] getData(int command[]) {
        // The size comes from the still-masked frame, so the stripping is purely by position.
        // [FLAG_CHAR, a, b, c, crc, FLAG_CHAR] has length 6, which gives a copy of length 3
        // holding [a, b, c]. A frame of fewer than three entries makes this size negative, so the
        // allocation throws NegativeArraySizeException.
        int[] result = new int[command.length - 3];
        System.arraycopy(command, 1, result, 0, result.length);
        return unapplyMask(result);
    }

    /**
     * Reverses the byte stuffing done on send: each MASK_CHAR pair collapses back to one value,
     * wherever it stands, so a payload whose first entry is escaped unmasks as well as a frame.
     */
    public static int[] unapplyMask(int command[]) {
        try {
            int i, j;
            int newLength = 0;

            // The first pass only sizes the output. A MASK_CHAR adds nothing and the entry after
            // it adds one, so each escape pair takes a single slot. For [1, MASK_CHAR, MASK_FLAG,
            // 2] the count is 3, and the second pass yields [1, MASK_CHAR, 2].
            for (i = 0; i < command.length; i++) {
                if (command[i] == MASK_CHAR) {
                    newLength--;
                }
                newLength++;
            }

            int[] result = new int[newLength];
            j = 0;
            // Escape sequences: MASK_CHAR 93 -> MASK_CHAR, MASK_CHAR 94 -> FLAG_CHAR
            for (i = 0; i < command.length; i++) {
                if (command[i] == MASK_CHAR) {
                    // Looks one entry ahead. When MASK_CHAR is the last entry, this index runs
                    // past the end and the catch below takes over.
                    if (command[i + 1] == SKP3_ProtocolWriter.MASK_FLAG) {
                        result[j++] = MASK_CHAR;
                    } else if (command[i + 1] == SKP3_ProtocolWriter.STX_FLAG) {
                        result[j++] = FLAG_CHAR;
                    }
                    // Steps over the escaped value so that the else branch does not copy it a
                    // second time on the next turn.
                    i++;
                } else {
                    result[j++] = command[i];
                }
            }
            return result;
        } catch (Exception e) {
            // On any failure, such as a trailing MASK_CHAR, the method returns the very array it
            // was given rather than a new one.
            return command;
        }
    }

    /**
     * Builds the layout that getData takes apart: FLAG_CHAR, the payload as given, the check byte,
     * then FLAG_CHAR, which makes it three entries longer than the payload. Payload [5, 6] with
     * crc 11 gives [FLAG_CHAR, 5, 6, 11, FLAG_CHAR]. No escaping is done here; the payload and crc
     * are copied exactly as passed.
     */
    public static int[] createMessage(int command[], int crc) {
        int[] result = new int[command.length + 3];
        int j = 0;
        result[j++] = FLAG_CHAR;
        for (int i = 0; i < command.length; i++) {
            result[j++] = command[i];
        }
        result[j++] = crc;
        result[j++] = FLAG_CHAR;
        return result;
    }

    /**
     * The check value is the plain sum of all entries, reduced modulo 256. [200, 100] sums to 300
     * and gives 44. Order does not matter, so [100, 200] gives the same value, and an empty array
     * gives 0.
     */
    public static int crc(int command[]) {
        int crc = 0;
        for (int i = 0; i < command.length; i++) {
            crc += command[i];
        }
        return crc % 256;
    }

    /**
     * Returns the first field read after check as the serial number. Unlike the two analysers
     * below, it compares neither the serial nor the reply code against the device.
     */
    public static int analyseReadSerialNumberResponse(SKP3_Message message) throws Exception {
        // Every analyser here calls reset and then check before its first read. Keep that order in
        // any new analyser.
        message.reset();
        message.check();
        int serialNumber = message.readShortHigh();
        return serialNumber;
    }

    /**
     * Syncs the Etd's alarms with one controller status reply. Each reported error sets its alarm,
     * and then every alarm this method knows that the reply did not report is cleared, so an alarm
     * stays raised only while replies keep listing it. A wrong serial or reply code throws before
     * any alarm is touched.
     */
    public static void analyseReadStatusResponse(Etd etd, SKP3_Message message) throws Exception {
        message.reset();
        message.check();

        int serial = message.readShortHigh();

        // Compares the reply's numeric serial as decimal text, ignoring case, with the configured
        // serial number. A reply value of 1234 matches a configured "1234" but not "01234".
        if (!etd.getDeviceInformation().serialNumber.equalsIgnoreCase(serial + "")) {
            throw new Exception(Shared.getMessage("Message serial number incorrect"));
        }

        // The reply must carry the status reply code; otherwise the method stops with a localized
        // error message, and every alarm keeps its previous state.
        int commandCode = message.readByte();
        if (commandCode != SKP3_ProtocolWriter.READ_STATUS_CONTROLLER_RESPONSE) {
            throw new Exception(Shared.getMessage("Message answer code does not correspond to command"));
        }
        // Number of error entries that follow. Each entry is two shorts read in order: a group,
        // then a code within that group.
        int errorCount = message.readByte();

        // Collects the names of alarms raised by this reply. Only its keys are checked later, and
        // putIfAbsent means a repeated error entry changes nothing.
        HashMap<String, String> hactiveAlarms = new HashMap<>();

        for (int i = 0; i < errorCount; i++) {
            // An exception from any read or setAlarm inside one entry is swallowed, and the loop
            // goes on to the next entry. A broken entry therefore does not stop the clearing pass
            // that follows.
            try {
                // Both fields are read before the switch. An entry whose group or code has no case
                // is still consumed, so the next entry stays aligned.
                int errorCfg = message.readShortHigh();
                int error = message.readShortHigh();
                // The outer switch picks the group and the inner one the code. A code with no case
                // in its group raises nothing, and its alarms are then cleared below like any
                // unreported alarm.
                switch (errorCfg) {
                    case SKP3_ProtocolWriter.ERROR_CFG_EXTERNAL_MEMORY:
                        switch (error) {
                            case SKP3_ProtocolWriter.ALARM_CFG_EXTERNAL_MEMORY_READ_ERROR:
                                etd.setAlarm("alarm_reading_error_memory", true);
                                hactiveAlarms.putIfAbsent("alarm_reading_error_memory", "alarm_reading_error_memory");
                                break;
                        }
                        break;
                    case SKP3_ProtocolWriter.ERROR_CFG_RAM:
                        switch (error) {
                            case SKP3_ProtocolWriter.ALARM_CFG_RAM_SHORTCIRCUIT_ADDRESS:
                                etd.setAlarm("alarm_ram_short_circuit_address", true);
                                hactiveAlarms.putIfAbsent("alarm_ram_short_circuit_address", "alarm_ram_short_circuit_address");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_RAM_SHORTCIRCUIT_DATA:
                                etd.setAlarm("alarm_ram_short_circuit_data", true);
                                hactiveAlarms.putIfAbsent("alarm_ram_short_circuit_data", "alarm_ram_short_circuit_data");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_RAM_UNINITIALISED:
                                etd.setAlarm("alarm_ram_uninitialized", true);
                                hactiveAlarms.putIfAbsent("alarm_ram_uninitialized", "alarm_ram_uninitialized");
                                break;
                        }
                        break;
                    case SKP3_ProtocolWriter.ERROR_CFG_FLASH:
                        switch (error) {
                            case SKP3_ProtocolWriter.ALARM_CFG_FLASH_MODEL_ERROR:
                                etd.setAlarm("alarm_flash_model_error", true);
                                hactiveAlarms.putIfAbsent("alarm_flash_model_error", "alarm_flash_model_error");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_FLASH_LACK_COMMS:
                                etd.setAlarm("alarm_flash_lack_communication", true);
                                hactiveAlarms.putIfAbsent("alarm_flash_lack_communication", "alarm_flash_lack_communication");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_FLASH_UNINITIALISED:
                                etd.setAlarm("alarm_flash_uninitialized", true);
                                hactiveAlarms.putIfAbsent("alarm_flash_uninitialized", "alarm_flash_uninitialized");
                                break;
                        }
                        break;
                    case SKP3_ProtocolWriter.ERROR_CFG_FRAM:
                        switch (error) {
                            case SKP3_ProtocolWriter.ALARM_CFG_FRAM_LACK_COMMS:
                                etd.setAlarm("alarm_fram_lack_communication", true);
                                hactiveAlarms.putIfAbsent("alarm_fram_lack_communication", "alarm_fram_lack_communication");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_FRAM_UNINITIALISED:
                                etd.setAlarm("alarm_fram_uninitialized", true);
                                hactiveAlarms.putIfAbsent("alarm_fram_uninitialized", "alarm_fram_uninitialized");
                                break;
                        }
                        break;
                    case SKP3_ProtocolWriter.ERROR_CFG_RTC:
                        switch (error) {
                            case SKP3_ProtocolWriter.ALARM_CFG_RTC_LACK_COMMS:
                                etd.setAlarm("alarm_rtc_lack_communication", true);
                                hactiveAlarms.putIfAbsent("alarm_rtc_lack_communication", "alarm_rtc_lack_communication");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_RTC_UNINITIALISED:
                                etd.setAlarm("alarm_rtc_uninitialized", true);
                                hactiveAlarms.putIfAbsent("alarm_rtc_uninitialized", "alarm_rtc_uninitialized");
                                break;
                        }
                        break;
                    case SKP3_ProtocolWriter.ERROR_CFG_WIZNET:
                        switch (error) {
                            case SKP3_ProtocolWriter.ALARM_CFG_WIZNET_NO_COMMS:
                                etd.setAlarm("alarm_wiznet_no_communication", true);
                                hactiveAlarms.putIfAbsent("alarm_wiznet_no_communication", "alarm_wiznet_no_communication");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_WIZNET_UNINITIALISED:
                                etd.setAlarm("alarm_wiznet_uninitialized", true);
                                hactiveAlarms.putIfAbsent("alarm_wiznet_uninitialized", "alarm_wiznet_uninitialized");
                                break;
                        }
                        break;
                    case SKP3_ProtocolWriter.ERROR_CFG_CPLD_HW:
                        switch (error) {
                            // Both buffer-space codes raise the same alarm name. Either one, or
                            // both together, keeps that single alarm set.
                            case SKP3_ProtocolWriter.ALARM_CFG_CPLD_HW_LACK_BUFFER_SPACE2:
                                etd.setAlarm("alarm_cpld_hw_lack_buffer_space", true);
                                hactiveAlarms.putIfAbsent("alarm_cpld_hw_lack_buffer_space", "alarm_cpld_hw_lack_buffer_space");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_CPLD_HW_LACK_BUFFER_SPACE1:
                                etd.setAlarm("alarm_cpld_hw_lack_buffer_space", true);
                                hactiveAlarms.putIfAbsent("alarm_cpld_hw_lack_buffer_space", "alarm_cpld_hw_lack_buffer_space");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_CPLD_HW_OVERFLOW:
                                etd.setAlarm("alarm_cpld_hw_overflow", true);
                                hactiveAlarms.putIfAbsent("alarm_cpld_hw_overflow", "alarm_cpld_hw_overflow");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_CPLD_HW_UNKNOWN_STATE:
                                etd.setAlarm("alarm_cpld_hw_unknown_state", true);
                                hactiveAlarms.putIfAbsent("alarm_cpld_hw_unknown_state", "alarm_cpld_hw_unknown_state");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_CPLD_HW_UNKNOWN_COMMAND:
                                etd.setAlarm("alarm_cpld_hw_unknown_command", true);
                                hactiveAlarms.putIfAbsent("alarm_cpld_hw_unknown_command", "alarm_cpld_hw_unknown_command");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_CPLD_HW_LIMIT_EXCEEDED:
                                etd.setAlarm("alarm_cpld_hw_exceeded_limit", true);
                                hactiveAlarms.putIfAbsent("alarm_cpld_hw_exceeded_limit", "alarm_cpld_hw_exceeded_limit");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_CPLD_HW_WRITE_ERROR:
                                etd.setAlarm("alarm_cpld_hw_write_error", true);
                                hactiveAlarms.putIfAbsent("alarm_cpld_hw_write_error", "alarm_cpld_hw_write_error");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_CPLD_HW_UNKNOWN_ERROR:
                                etd.setAlarm("alarm_cpld_hw_unknown_error", true);
                                hactiveAlarms.putIfAbsent("alarm_cpld_hw_unknown_error", "alarm_cpld_hw_unknown_error");
                                break;
                        }
                        break;
                    case SKP3_ProtocolWriter.ERROR_CFG_CPLD_SW:
                        switch (error) {
                            // As in the hardware group above, the two software buffer-space codes
                            // share one alarm name.
                            case SKP3_ProtocolWriter.ALARM_CFG_CPLD_SW_LACK_BUFFER_SPACE2:
                                etd.setAlarm("alarm_cpld_sw_lack_buffer_space", true);
                                hactiveAlarms.putIfAbsent("alarm_cpld_sw_lack_buffer_space", "alarm_cpld_sw_lack_buffer_space");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_CPLD_SW_LACK_BUFFER_SPACE1:
                                etd.setAlarm("alarm_cpld_sw_lack_buffer_space", true);
                                hactiveAlarms.putIfAbsent("alarm_cpld_sw_lack_buffer_space", "alarm_cpld_sw_lack_buffer_space");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_CPLD_SW_OVERFLOW:
                                etd.setAlarm("alarm_cpld_sw_overflow", true);
                                hactiveAlarms.putIfAbsent("alarm_cpld_sw_overflow", "alarm_cpld_sw_overflow");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_CPLD_SW_UNKNOWN_STATE:
                                etd.setAlarm("alarm_cpld_sw_unknown_state", true);
                                hactiveAlarms.putIfAbsent("alarm_cpld_sw_unknown_state", "alarm_cpld_sw_unknown_state");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_CPLD_SW_UNKNOWN_COMMAND:
                                etd.setAlarm("alarm_cpld_sw_unknown_command", true);
                                hactiveAlarms.putIfAbsent("alarm_cpld_sw_unknown_command", "alarm_cpld_sw_unknown_command");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_CPLD_SW_LIMIT_EXCEEDED:
                                etd.setAlarm("alarm_cpld_sw_exceeded_limit", true);
                                hactiveAlarms.putIfAbsent("alarm_cpld_sw_exceeded_limit", "alarm_cpld_sw_exceeded_limit");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_CPLD_SW_WRITE_ERROR:
                                etd.setAlarm("alarm_cpld_sw_write_error", true);
                                hactiveAlarms.putIfAbsent("alarm_cpld_sw_write_error", "alarm_cpld_sw_write_error");
                                break;
                            case SKP3_ProtocolWriter.ALARM_CFG_CPLD_SW_UNKNOWN_ERROR:
                                etd.setAlarm("alarm_cpld_sw_unknown_error", true);
                                hactiveAlarms.putIfAbsent("alarm_cpld_sw_unknown_error", "alarm_cpld_sw_unknown_error");
                                break;
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }

        // The clearing pass runs only after every entry is read, because an alarm must be known to
        // be absent from the whole reply before it is reset. Clearing inside the loop would undo
        // alarms raised by earlier entries. A new alarm case added above needs a matching check
        // here, or it is never cleared once set.
        if (!hactiveAlarms.containsKey("alarm_reading_error_memory")) {
            etd.setAlarm("alarm_reading_error_memory", false);
        }
        if (!hactiveAlarms.containsKey("alarm_ram_uninitialized")) {
            etd.setAlarm("alarm_ram_uninitialized", false);
        }
        if (!hactiveAlarms.containsKey("alarm_ram_short_circuit_data")) {
            etd.setAlarm("alarm_ram_short_circuit_data", false);
        }
        if (!hactiveAlarms.containsKey("alarm_ram_short_circuit_address")) {
            etd.setAlarm("alarm_ram_short_circuit_address", false);
        }
        if (!hactiveAlarms.containsKey("alarm_flash_uninitialized")) {
            etd.setAlarm("alarm_flash_uninitialized", false);
        }
        if (!hactiveAlarms.containsKey("alarm_flash_lack_communication")) {
            etd.setAlarm("alarm_flash_lack_communication", false);
        }
        if (!hactiveAlarms.containsKey("alarm_flash_model_error")) {
            etd.setAlarm("alarm_flash_model_error", false);
        }
        if (!hactiveAlarms.containsKey("alarm_fram_uninitialized")) {
            etd.setAlarm("alarm_fram_uninitialized", false);
        }
        if (!hactiveAlarms.containsKey("alarm_fram_lack_communication")) {
            etd.setAlarm("alarm_fram_lack_communication", false);
        }
        if (!hactiveAlarms.containsKey("alarm_rtc_uninitialized")) {
            etd.setAlarm("alarm_rtc_uninitialized", false);
        }
        if (!hactiveAlarms.containsKey("alarm_rtc_lack_communication")) {
            etd.setAlarm("alarm_rtc_lack_communication", false);
        }
        if (!hactiveAlarms.containsKey("alarm_wiznet_uninitialized")) {
            etd.setAlarm("alarm_wiznet_uninitialized", false);
        }
        if (!hactiveAlarms.containsKey("alarm_wiznet_no_communication")) {
            etd.setAlarm("alarm_wiznet_no_communication", false);
        }
        if (!hactiveAlarms.containsKey("alarm_cpld_hw_unknown_error")) {
            etd.setAlarm("alarm_cpld_hw_unknown_error", false);
        }
        if (!hactiveAlarms.containsKey("alarm_cpld_hw_write_error")) {
            etd.setAlarm("alarm_cpld_hw_write_error", false);
        }
        if (!hactiveAlarms.containsKey("alarm_cpld_hw_exceeded_limit")) {
            etd.setAlarm("alarm_cpld_hw_exceeded_limit", false);
        }
        if (!hactiveAlarms.containsKey("alarm_cpld_hw_unknown_command")) {
            etd.setAlarm("alarm_cpld_hw_unknown_command", false);
        }
        if (!hactiveAlarms.containsKey("alarm_cpld_hw_unknown_state")) {
            etd.setAlarm("alarm_cpld_hw_unknown_state", false);
        }
        if (!hactiveAlarms.containsKey("alarm_cpld_hw_overflow")) {
            etd.setAlarm("alarm_cpld_hw_overflow", false);
        }
        if (!hactiveAlarms.containsKey("alarm_cpld_hw_lack_buffer_space")) {
            etd.setAlarm("alarm_cpld_hw_lack_buffer_space", false);
        }
        if (!hactiveAlarms.containsKey("alarm_cpld_sw_unknown_error")) {
            etd.setAlarm("alarm_cpld_sw_unknown_error", false);
        }
        if (!hactiveAlarms.containsKey("alarm_cpld_sw_write_error")) {
            etd.setAlarm("alarm_cpld_sw_write_error", false);
        }
        if (!hactiveAlarms.containsKey("alarm_cpld_sw_exceeded_limit")) {
            etd.setAlarm("alarm_cpld_sw_exceeded_limit", false);
        }
        if (!hactiveAlarms.containsKey("alarm_cpld_sw_unknown_command")) {
            etd.setAlarm("alarm_cpld_sw_unknown_command", false);
        }
        if (!hactiveAlarms.containsKey("alarm_cpld_sw_unknown_state")) {
            etd.setAlarm("alarm_cpld_sw_unknown_state", false);
        }
        if (!hactiveAlarms.containsKey("alarm_cpld_sw_overflow")) {
            etd.setAlarm("alarm_cpld_sw_overflow", false);
        }
        if (!hactiveAlarms.containsKey("alarm_cpld_sw_lack_buffer_space")) {
            etd.setAlarm("alarm_cpld_sw_lack_buffer_space", false);
        }
        // alarm_lanes is never put into the map above, so every status reply that gets this far
        // clears it.
        if (!hactiveAlarms.containsKey("alarm_lanes")) {
            etd.setAlarm("alarm_lanes", false);
        }

    }

    /**
     * Rebuilds the device's traffic picture for one period from a data reply. It shapes and zeroes
     * lanes and sections to match the configuration and creates a fresh total. It then writes each
     * data item into lane counters, hands sections and total to the Shared helpers, and derives
     * the unclassified, overspeed, maximum speed and heavy-truck figures. A wrong serial or reply
     * code throws before the status is changed.
     */
    public static void analyseReadCurrentTrafficDataPeriodResponse(Etd etd, SKP3_Message message) throws Exception {
        long timestamp;
        message.reset();
        message.check();

        int serial = message.readShortHigh();

        // Same serial check as for status replies: the number is compared as decimal text,
        // ignoring case, with the configured serial.
        if (!etd.getDeviceInformation().serialNumber.equalsIgnoreCase(serial + "")) {
            throw new Exception(Shared.getMessage("Message serial number incorrect"));
        }

        int commandCode = message.readByte();
        // Only a data reply is accepted here; any other reply code stops the method before the
        // status is touched.
        if (commandCode != SKP3_ProtocolWriter.READ_DATA_RESPONSE) {
            throw new Exception(Shared.getMessage("Message answer code does not correspond to command"));
        }

        // These reads keep frame order. Each one takes the next field, so removing one would shift
        // the timestamp and every item after it.
        int protocol = message.readByte();
        int firmaware = message.readByte();
        int dataMask = message.readShortHigh();

        int ts = message.readIntHigh();
        // The device sends seconds, and the status needs milliseconds. The cast to long comes
        // before the multiplication: 1,000,000,000 seconds becomes 1,000,000,000,000 ms, which
        // would overflow if multiplied as an int.
        timestamp = ((long) ts) * 1000;

        int idsCount = message.readByte();

        // All changes below are made on this status object and on the records it holds.
        EtdStatus status = etd.getDeviceStatus();
        status.period = etd.getDeviceInformation().period;

        EtdInformation information_ = etd.getDeviceInformation();
        status.setMeasurementTimestamp(Device.getDate(timestamp));

        Shared.println(etd.information.name, "1.Timestamp Period: " + status.getMeasurementTimestamp());

        // Brings the lane list to the configured length. Missing lanes are appended, numbered from
        // the configuration and given arrays sized by the length and speed classifications. Extra
        // lanes are removed from the end. With 2 lanes configured and 3 held, the third is
        // dropped; with none held, two are added.
        if (status.llane.size() < information_.lLane.size()) {
            for (int i = status.llane.size(); i < information_.lLane.size(); i++) {
                EtdStatusLane laneStatus = new EtdStatusLane();
                laneStatus.number = information_.lLane.get(i).number;
                laneStatus.totalMeasurements = 1;
                laneStatus.correctMeasurements = 1;
                laneStatus.lengths = new int[information_.lLengthClassification.size()];
                laneStatus.speeds = new int[information_.lSpeedClassification.size()];
                laneStatus.speedxlength = new int[information_.lSpeedClassification.size()][information_.lLengthClassification.size()];
                status.llane.add(laneStatus);
            }
        } else if (status.llane.size() > information_.lLane.size()) {
            // Each pass removes the current last element; the index only counts how many removals
            // to make.
            for (int i = status.llane.size() - 1; i >= information_.lLane.size(); i--) {
                status.llane.remove(status.llane.size() - 1);
            }
        }
        // Every lane is reset each period, so an item missing from the reply leaves its field at
        // zero instead of keeping last period's value.
        for (int i = 0; i < status.llane.size(); i++) {
            EtdStatusLane laneStatus = status.llane.get(i);
            laneStatus.totalMeasurements = 1;
            laneStatus.correctMeasurements = 1;

            // This test must run before the two reallocations below, because it compares the old
            // array sizes. After lengths or speeds were replaced, it could no longer see that the
            // matrix needs resizing.
            if (laneStatus.lengths.length != information_.lLengthClassification.size()
                    || laneStatus.speeds.length != information_.lSpeedClassification.size()) {
                laneStatus.speedxlength = new int[information_.lSpeedClassification.size()][information_.lLengthClassification.size()];
            }
            if (laneStatus.lengths.length != information_.lLengthClassification.size()) {
                laneStatus.lengths = new int[information_.lLengthClassification.size()];
            }
            if (laneStatus.speeds.length != information_.lSpeedClassification.size()) {
                laneStatus.speeds = new int[information_.lSpeedClassification.size()];
            }
            for (int j = 0; j < laneStatus.lengths.length; j++) {
                laneStatus.lengths[j] = 0;
            }
            for (int j = 0; j < laneStatus.speeds.length; j++) {
                laneStatus.speeds[j] = 0;
            }
            for (int j = 0; j < laneStatus.speedxlength.length; j++) {
                for (int k = 0; k < laneStatus.speedxlength[j].length; k++) {
                    laneStatus.speedxlength[j][k] = 0;
                }
            }
            laneStatus.counting = 0;
            laneStatus.unclassified = 0;
            laneStatus.occupancy = 0.f;
            laneStatus.speed = 0.0;
        }

        // Sections are shaped and zeroed exactly like lanes and numbered from lSection. Their
        // measurement counts are not touched here.
        if (status.lsection.size() < information_.lSection.size()) {
            for (int i = status.lsection.size(); i < information_.lSection.size(); i++) {
                EtdStatusLane sectionStatus = new EtdStatusLane();
                sectionStatus.number = information_.lSection.get(i).number;
                sectionStatus.lengths = new int[information_.lLengthClassification.size()];
                sectionStatus.speeds = new int[information_.lSpeedClassification.size()];
                sectionStatus.speedxlength = new int[information_.lSpeedClassification.size()][information_.lLengthClassification.size()];
                status.lsection.add(sectionStatus);
            }
        } else if (status.lsection.size() > information_.lSection.size()) {
            for (int i = status.lsection.size() - 1; i >= information_.lSection.size(); i--) {
                status.lsection.remove(status.lsection.size() - 1);
            }
        }

        for (int i = 0; i < status.lsection.size(); i++) {
            EtdStatusLane sectionStatus = status.lsection.get(i);

            if (sectionStatus.lengths.length != information_.lLengthClassification.size()
                    || sectionStatus.speeds.length != information_.lSpeedClassification.size()) {
                sectionStatus.speedxlength = new int[information_.lSpeedClassification.size()][information_.lLengthClassification.size()];
            }
            if (sectionStatus.lengths.length != information_.lLengthClassification.size()) {
                sectionStatus.lengths = new int[information_.lLengthClassification.size()];
            }
            if (sectionStatus.speeds.length != information_.lSpeedClassification.size()) {
                sectionStatus.speeds = new int[information_.lSpeedClassification.size()];
            }
            for (int j = 0; j < sectionStatus.lengths.length; j++) {
                sectionStatus.lengths[j] = 0;
            }
            for (int j = 0; j < sectionStatus.speeds.length; j++) {
                sectionStatus.speeds[j] = 0;
            }
            for (int j = 0; j < sectionStatus.speedxlength.length; j++) {
                for (int k = 0; k < sectionStatus.speedxlength[j].length; k++) {
                    sectionStatus.speedxlength[j][k] = 0;
                }
            }
            sectionStatus.counting = 0;
            sectionStatus.unclassified = 0;
            sectionStatus.occupancy = 0.f;
            sectionStatus.speed = 0.0;
        }

        // The total is a new object each period, numbered 0, and both its measurement counts equal
        // the configured lane count.
        status.total = new EtdStatusLane();
        status.total.number = 0;
        status.total.totalMeasurements = information_.lLane.size();
        status.total.correctMeasurements = information_.lLane.size();
        status.total.lengths = new int[information_.lLengthClassification.size()];
        status.total.speeds = new int[information_.lSpeedClassification.size()];
        status.total.speedxlength = new int[information_.lSpeedClassification.size()][information_.lLengthClassification.size()];
        for (int j = 0; j < status.total.lengths.length; j++) {
            status.total.lengths[j] = 0;
        }
        for (int j = 0; j < status.total.speeds.length; j++) {
            status.total.speeds[j] = 0;
        }
        for (int j = 0; j < status.total.speedxlength.length; j++) {
            for (int k = 0; k < status.total.speedxlength[j].length; k++) {
                status.total.speedxlength[j][k] = 0;
            }
        }
        status.total.counting = 0;
        status.total.unclassified = 0;
        status.total.occupancy = 0.f;
        status.total.speed = 0.0;

        Shared.println(etd.information.name, "2.Ids Count: " + idsCount);

        // Each item is an identifier, a packed byte and a short. All three are read before the
        // item is interpreted.
        for (int i = 0; i < idsCount; i++) {
            SKP3_TrafficData data = new SKP3_TrafficData();
            data.identifier = message.readShortHigh();
            // High nibble: cfg, low nibble: bits 16-19 of the value
            int aux = message.readByte();
            data.cfg = (aux >> 4) & 0xF;
            data.value = message.readShortHigh();
            // With aux 0x23 and a short of 0x1000, cfg is 2 and the value is 0x1000 + (3 << 16) =
            // 200704.
            data.value += (aux & 0xF) << 16;
            // The reads are already done when this try starts. An item that fails below, for
            // example because its lane or bin index is not configured, is dropped without shifting
            // the items after it.
            try {
                // Identifiers ending in L1 write lane index 0, and those ending in L2 write lane
                // index 1. K1 and K2 both add into lengths[0] and K3 into lengths[1]; that shared
                // slot is why length items use += while totals and speed bins assign with =. Speed
                // bins use indices 0 to 16, so every identifier lands only when two lanes, 17
                // speed classes and 2 length classes are configured. An identifier with no case
                // changes nothing.
                switch (data.identifier) {
                    case SKP3_ProtocolWriter.DATA_ID_K1_L1:
                        status.llane.get(0).lengths[0] += (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_K1_L2:
                        status.llane.get(1).lengths[0] += (int) data.getValue();
                        break;

                    case SKP3_ProtocolWriter.DATA_ID_TOTAL_L1:
                        status.llane.get(0).counting = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_TOTAL_L2:
                        status.llane.get(1).counting = (int) data.getValue();
                        break;

                    case SKP3_ProtocolWriter.DATA_ID_50_60_L1:
                        status.llane.get(0).speeds[3] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_50_60_L2:
                        status.llane.get(1).speeds[3] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_60_70_L1:
                        status.llane.get(0).speeds[4] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_60_70_L2:
                        status.llane.get(1).speeds[4] = (int) data.getValue();
                        break;

                    case SKP3_ProtocolWriter.DATA_ID_AVG_SPEED_L1:
                        // The average speed is stored as getValue returns it, without the int cast
                        // used for counts.
                        status.llane.get(0).speed = data.getValue();
                        break;

                    case SKP3_ProtocolWriter.DATA_ID_AVG_SPEED_L2:
                        status.llane.get(1).speed = data.getValue();
                        break;

                    case SKP3_ProtocolWriter.DATA_ID_K2_L1:
                        status.llane.get(0).lengths[0] += (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_K3_L1:
                        status.llane.get(0).lengths[1] += (int) data.getValue();
                        break;

                    case SKP3_ProtocolWriter.DATA_ID_30_40_L1:
                        status.llane.get(0).speeds[1] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_30_40_L2:
                        status.llane.get(1).speeds[1] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_40_50_L1:
                        status.llane.get(0).speeds[2] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_40_50_L2:
                        status.llane.get(1).speeds[2] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_30_L1:
                        status.llane.get(0).speeds[0] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_30_L2:
                        status.llane.get(1).speeds[0] = (int) data.getValue();
                        break;

                    case SKP3_ProtocolWriter.DATA_ID_70_80_L1:
                        status.llane.get(0).speeds[5] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_70_80_L2:
                        status.llane.get(1).speeds[5] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_80_90_L1:
                        status.llane.get(0).speeds[6] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_80_90_L2:
                        status.llane.get(1).speeds[6] = (int) data.getValue();
                        break;

                    //speeds lane 1
                    case SKP3_ProtocolWriter.DATA_ID_90_100_L1:
                        // Bins 7 to 16 continue the scale that the cases above fill at indices 0
                        // to 6.
                        status.llane.get(0).speeds[7] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_100_110_L1:
                        status.llane.get(0).speeds[8] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_110_120_L1:
                        status.llane.get(0).speeds[9] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_120_130_L1:
                        status.llane.get(0).speeds[10] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_130_140_L1:
                        status.llane.get(0).speeds[11] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_140_150_L1:
                        status.llane.get(0).speeds[12] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_150_160_L1:
                        status.llane.get(0).speeds[13] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_160_170_L1:
                        status.llane.get(0).speeds[14] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_170_180_L1:
                        status.llane.get(0).speeds[15] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_180_L1:
                        status.llane.get(0).speeds[16] = (int) data.getValue();
                        break;

                    //speeds lane 2
                    case SKP3_ProtocolWriter.DATA_ID_90_100_L2:
                        status.llane.get(1).speeds[7] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_100_110_L2:
                        status.llane.get(1).speeds[8] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_110_120_L2:
                        status.llane.get(1).speeds[9] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_120_130_L2:
                        status.llane.get(1).speeds[10] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_130_140_L2:
                        status.llane.get(1).speeds[11] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_140_150_L2:
                        status.llane.get(1).speeds[12] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_150_160_L2:
                        status.llane.get(1).speeds[13] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_160_170_L2:
                        status.llane.get(1).speeds[14] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_170_180_L2:
                        status.llane.get(1).speeds[15] = (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_180_L2:
                        status.llane.get(1).speeds[16] = (int) data.getValue();
                        break;

                    // Lane 2 length items behave like lane 1's: K2 adds into the same slot as K1,
                    // so both must use +=.
                    case SKP3_ProtocolWriter.DATA_ID_K2_L2:
                        status.llane.get(1).lengths[0] += (int) data.getValue();
                        break;
                    case SKP3_ProtocolWriter.DATA_ID_K3_L2:
                        status.llane.get(1).lengths[1] += (int) data.getValue();
                        break;

                }
            } catch (Exception e) {
            }
        }
        // Unclassified is the lane total minus the sum of its length classes, floored at zero.
        // Counting 100 with lengths [70, 20] gives 10, while lengths [80, 30] would give -10 and
        // is stored as 0. The try keeps any failure here from stopping the rest of the method.
        try {
            for (EtdStatusLane laneStatus : status.llane) {
                int classified = 0;
                for (int i = 0; i < laneStatus.lengths.length; i++) {
                    classified += laneStatus.lengths[i];
                }
                laneStatus.unclassified = laneStatus.counting - classified;
                if (laneStatus.unclassified < 0) {
                    laneStatus.unclassified = 0;
                }
            }
        } catch (Exception e) {
        }

        // These run once lane values, including unclassified, are final. The section and total
        // figures derived below come from whatever these calls leave in lsection and total, which
        // otherwise still hold the zeros set above.
        Shared.setSectionsData(etd);
        Shared.setTotalData(etd);

        // A configured limit above zero is used as it stands. Zero or a negative value falls back
        // to the per-identifier table in getSpeedLimit.
        int speedLimit = etd.getDeviceInformation().speedLimit;
        if (speedLimit <= 0) {
            speedLimit = getSpeedLimit(etd.getIdentifier());
        }

        for (int l = 0; l < status.llane.size(); l++) {
            EtdStatusLane laneStatus = status.llane.get(l);
            int totalTrucksLane = 0;
            int totalVehiclesLane = laneStatus.counting;

            // Which length classes count as trucks depends only on how many classes exist. With 2
            // or fewer, index 1 counts; with 7 or more, indices 3, 4 and 5 count; with 3 to 6
            // classes nothing counts, so heavyTrucks stays 0.
            for (int j = 0; j < laneStatus.lengths.length; j++) {
                if (laneStatus.lengths.length <= 2) {
                    if (j == 1) {
                        totalTrucksLane += laneStatus.lengths[j];
                    }
                } else if (laneStatus.lengths.length >= 7) {
                    if (j == 3 || j == 4 || j == 5) {
                        totalTrucksLane += laneStatus.lengths[j];
                    }
                }
            }

            // Derived fields are reset before they are computed again, so a lane with no vehicles
            // ends at zero rather than keeping last period's figures.
            laneStatus.overspeedCars = 0;
            laneStatus.maxSpeed = 0.0;
            laneStatus.heavyTrucks = 0.f;

            // maxSpeed is overwritten on every non-empty class, so it ends as the midpoint of the
            // highest-index class that has vehicles, e.g. 55.0 for a class from 50 to 60. A class
            // adds to overspeedCars when its lower limit is at or above the speed limit: with a
            // limit of 70, a 70 to 80 class counts and a 60 to 70 class does not.
            for (int k = 0; k < laneStatus.speeds.length; k++) {
                if (laneStatus.speeds[k] > 0) {

                    laneStatus.maxSpeed = (((double) etd.getDeviceInformation().lSpeedClassification.get(k).upperLimit + (double) etd.getDeviceInformation().lSpeedClassification.get(k).lowerLimit)) / 2.0;

                    if (etd.getDeviceInformation().lSpeedClassification.get(k).lowerLimit >= speedLimit) {
                        laneStatus.overspeedCars += laneStatus.speeds[k];
                    }
                }
            }

            // Truck share in percent, cut rather than rounded to two decimals. 7 trucks of 30
            // vehicles is 23.333…%; times 100 that is 2333, stored as 23.33. When counting is 0
            // this step is skipped, which avoids a division by zero and leaves the 0 set above.
            if (totalVehiclesLane > 0) {
                laneStatus.heavyTrucks = ((float) totalTrucksLane / (float) totalVehiclesLane) * 100.f;
                int heavyTrucks = (int) (laneStatus.heavyTrucks * 100.f);
                laneStatus.heavyTrucks = ((float) heavyTrucks) / 100.f;
            }

            // maxSpeed is cut to two decimals the same way, so 57.125 becomes 57.12.
            if (laneStatus.maxSpeed > 0.0) {
                int maxSpeed = (int) (laneStatus.maxSpeed * 100.0);
                laneStatus.maxSpeed = ((double) maxSpeed / 100.0);
            }
        }
        // Sections go through the same truck, overspeed and maximum speed steps as lanes, using
        // their own counts and the same speed limit.
        for (int s = 0; s < status.lsection.size(); s++) {
            EtdStatusLane sectionStatus = status.lsection.get(s);
            int totalTrucksLane = 0;
            int totalVehiclesLane = sectionStatus.counting;

            for (int j = 0; j < sectionStatus.lengths.length; j++) {
                if (sectionStatus.lengths.length <= 2) {
                    if (j == 1) {
                        totalTrucksLane += sectionStatus.lengths[j];
                    }
                } else if (sectionStatus.lengths.length >= 7) {
                    if (j == 3 || j == 4 || j == 5) {
                        totalTrucksLane += sectionStatus.lengths[j];
                    }
                }
            }

            sectionStatus.overspeedCars = 0;
            sectionStatus.maxSpeed = 0.0;
            sectionStatus.heavyTrucks = 0.f;

            for (int k = 0; k < sectionStatus.speeds.length; k++) {
                if (sectionStatus.speeds[k] > 0) {

                    sectionStatus.maxSpeed = (((double) etd.getDeviceInformation().lSpeedClassification.get(k).upperLimit + (double) etd.getDeviceInformation().lSpeedClassification.get(k).lowerLimit)) / 2.0;

                    if (etd.getDeviceInformation().lSpeedClassification.get(k).lowerLimit >= speedLimit) {
                        sectionStatus.overspeedCars += sectionStatus.speeds[k];
                    }
                }
            }

            if (totalVehiclesLane > 0) {
                sectionStatus.heavyTrucks = ((float) totalTrucksLane / (float) totalVehiclesLane) * 100.f;
                int heavyTrucks = (int) (sectionStatus.heavyTrucks * 100.f);
                sectionStatus.heavyTrucks = ((float) heavyTrucks) / 100.f;
            }

            if (sectionStatus.maxSpeed > 0.0) {
                int maxSpeed = (int) (sectionStatus.maxSpeed * 100.0);
                sectionStatus.maxSpeed = ((double) maxSpeed / 100.0);
            }
        }
        // The total goes through the same steps, working on the object stored in status.total once
        // the Shared helpers have run.
        EtdStatusLane totalStatus = status.total;
        int totalTrucksLane = 0;
        int totalVehiclesLane = totalStatus.counting;

        for (int j = 0; j < totalStatus.lengths.length; j++) {
            if (totalStatus.lengths.length <= 2) {
                if (j == 1) {
                    totalTrucksLane += totalStatus.lengths[j];
                }
            } else if (totalStatus.lengths.length >= 7) {
                if (j == 3 || j == 4 || j == 5) {
                    totalTrucksLane += totalStatus.lengths[j];
                }
            }
        }

        totalStatus.overspeedCars = 0;

        for (int k = 0; k < totalStatus.speeds.length; k++) {
            if (totalStatus.speeds[k] > 0) {

                totalStatus.maxSpeed = (((double) etd.getDeviceInformation().lSpeedClassification.get(k).upperLimit + (double) etd.getDeviceInformation().lSpeedClassification.get(k).lowerLimit)) / 2.0;

                if (etd.getDeviceInformation().lSpeedClassification.get(k).lowerLimit >= speedLimit) {
                    totalStatus.overspeedCars += totalStatus.speeds[k];
                }
            }
        }

        if (totalVehiclesLane > 0) {
            totalStatus.heavyTrucks = ((float) totalTrucksLane / (float) totalVehiclesLane) * 100.f;
            int heavyTrucks = (int) (totalStatus.heavyTrucks * 100.f);
            totalStatus.heavyTrucks = ((float) heavyTrucks) / 100.f;
        }

        if (totalStatus.maxSpeed > 0.0) {
            int maxSpeed = (int) (totalStatus.maxSpeed * 100.0);
            totalStatus.maxSpeed = ((double) maxSpeed / 100.0);
        }
    }

    /**
     * Returns a fixed limit for an exactly matching identifier, ignoring case. Any identifier not
     * listed gets 70. A null identifier throws inside the try, has its stack trace printed, and
     * also ends with 70.
     */
    private static int getSpeedLimit(String etdIdentifier) {
        try {
            if (etdIdentifier.equalsIgnoreCase("etd-krzewica-1")) {
                return 90;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-terespol-1")) {
                return 90;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-wólkaokopska-1")) {
                return 70;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-żyrzyn-1")) {
                return 70;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-piaski-1")) {
                return 50;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-łopienniknadrzeczny-1")) {
                return 50;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-izbica-1")) {
                return 50;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-łabuniereforma-1")) {
                return 50;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-polanówka-1")) {
                return 50;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-hrebenne-1")) {
                return 70;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-międzyrzecpodlaski-1")) {
                return 100;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-radzyńpodlaski-1")) {
                return 90;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-sobieszyn-1")) {
                return 70;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-annopol-1")) {
                return 70;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-szczebrzeszyn-1")) {
                return 70;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-miączyn-1")) {
                return 70;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-łęczna-1")) {
                return 70;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-włodawa-1")) {
                return 50;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-wisznice-1")) {
                return 70;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-sławatycze-1")) {
                return 50;
            }
            if (etdIdentifier.equalsIgnoreCase("etd-staraprawda-1")) {
                return 60;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 70;
    }
}
