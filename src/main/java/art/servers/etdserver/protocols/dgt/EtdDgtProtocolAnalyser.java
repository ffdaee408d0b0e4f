/*
 * Decodes two kinds of response from a traffic detection station, each delivered as an int array
 * that is read with a moving index, and writes the results into the Etd device's status and
 * alarms. analyseResponseEyA maps a status word, an alarm bitmask and per-sensor alarm pairs onto
 * device alarms and lane states. analyseResponseDUP first checks an availability flag and a
 * measurement date, then rebuilds the status through initialiseStatus. It passes each sensor-class
 * block to fillDoubleDetectors or fillSimpleDetectors, which in turn call the classification
 * readers; every helper returns the index just past what it consumed, so one pointer runs through
 * the whole array. Each lane is added into the station total and its section as count-weighted
 * sums, and DUP finally divides those sums into averages. The classification readers also fill the
 * device information's length and speed class lists when they are empty, so information and status
 * are shared, mutable state across calls.
 */
package art.servers.etdserver.protocols.dgt;

import art.library.model.devices.Device;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.EtdInformation;
import art.library.model.devices.etd.EtdStatus;
import art.library.model.devices.etd.information.EtdClassification;
import art.library.model.devices.etd.information.EtdInformationLane;
import art.library.model.devices.etd.information.EtdInformationSection;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.library.utils.common.NumberUtils;
import art.library.utils.common.TimeUtils;
import art.servers.Shared;

/**
 * Keeps no fields; every method reads and changes only the Etd passed in, its EtdInformation
 * configuration and its EtdStatus measurements.
 */
public class EtdDgtProtocolAnalyser {
    /**
     * Applies a status/alarm response. The array holds a status word, an alarm bitmask, a sensor
     * count, and then one (type, alarm) pair per sensor. Lane states, the offline and
     * abnormal-state alarms, seven bitmask alarms and the lane alarm are all updated on the device
     * in place.
     */
    public void analyseResponseEyA(Etd device, int[] information) throws Exception {
        int i;

        // The status must exist before getDeviceStatus is used below to compare list sizes and to
        // look up lanes.
        if (device.status == null) {
            device.status = createEtdStatus(device);
        }
        // The status is rebuilt whenever its lane or section lists no longer match the configured
        // counts. For example, 3 configured lanes against 2 status lanes triggers a rebuild, so
        // getLane(i+1) can find every configured lane.
        if ((device.getDeviceStatus().llane.size() != device.getDeviceInformation().lLane.size()) || (device.getDeviceStatus().lsection.size() != device.getDeviceInformation().lSection.size())) {
            device.status = createEtdStatus(device);
        }

        int status, alarms, numberOfSensors;
        int[] sensorsType;
        int[] sensorsAlarms;
        EtdStatusLane laneStatus;
        int pointer = 0;

        // These first three elements are fixed. Every later read depends on the pointer having
        // advanced exactly three places.
        status = information[pointer++];
        alarms = information[pointer++];
        numberOfSensors = information[pointer++];

        sensorsType = new int[numberOfSensors];
        sensorsAlarms = new int[numberOfSensors];

        EtdStatus etdStatus = device.getDeviceStatus();

        boolean existSensorAlarm = false;
        // Sensor i (counting from zero) is paired with lane number i+1. Sensor 0 updates lane 1,
        // sensor 1 updates lane 2, and so on.
        for (i = 0; i < numberOfSensors; i++) {
            // A failure for one sensor is printed and the loop moves on. The pointer has already
            // advanced before getLane is called, so a failed lookup does not shift the reads for
            // later sensors.
            try {
                sensorsType[i] = information[pointer++];
                sensorsAlarms[i] = information[pointer++];

                laneStatus = etdStatus.getLane(i+1);
                // Only the two known alarm values change the lane. Any other value leaves the
                // lane's previous status in place and does not raise alarm_lanes.
                if (sensorsAlarms[i] == EtdDgtConstants.ETD_SENSOR_FAILURE) {
                    existSensorAlarm = true;
                    laneStatus.status = 7;
                } else if (sensorsAlarms[i] == EtdDgtConstants.ETD_SENSOR_OK) {
                    laneStatus.status = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(device.getIdentifier() + " - EyA EX: " + e.toString());
            }
        }

        // The three status bits are tested in order, and a later block overrides an earlier one.
        // For example, status 6 (bits 2 and 4) first sets alarm_offline, then clears it and sets
        // alarm_abnormal_state. If none of the three bits is set, both alarms keep their previous
        // values.
        if ((status & 1) != 0) {
            device.setAlarm("alarm_offline", false);
            device.setAlarm("alarm_abnormal_state", false);
        }
        if ((status & 2) != 0) {
            // All device alarms are wiped only when alarm_offline was not already positive. This
            // happens on the transition into the offline state; repeated offline reports leave the
            // other alarms untouched.
            if (device.getAlarm("alarm_offline") <= 0) {
                device.getDeviceAlarms().clear(); // borramos todas las posibles alarmas de incidentes
            }
            device.setAlarm("alarm_offline", true);
            device.setAlarm("alarm_abnormal_state", false);
        }
        if ((status & 4) != 0) {
            device.setAlarm("alarm_offline", false);
            device.setAlarm("alarm_abnormal_state", true);
        }

        // Each of the seven alarms is written on every call, so a bit that is clear switches its
        // alarm off. For example, alarms 0x0A sets alarm_open_door and alarm_batteries_low, and
        // resets the other five.
        device.setAlarm("alarm_terminal", ((alarms & 0x01) != 0));
        device.setAlarm("alarm_open_door", ((alarms & 0x02) != 0));
        device.setAlarm("alarm_mains_voltage_error", ((alarms & 0x04) != 0));
        device.setAlarm("alarm_batteries_low", ((alarms & 0x08) != 0));
        device.setAlarm("alarm_power_stopped", ((alarms & 0x10) != 0));
        device.setAlarm("alarm_batteries_disconnected", ((alarms & 0x20) != 0));
        device.setAlarm("alarm_clock_failure", ((alarms & 0x40) != 0));
        // alarm_lanes is true if at least one sensor in this response reported the failure value.
        device.setAlarm("alarm_lanes", existSensorAlarm);
    }

    /**
     * Applies a measurement response. Layout: availability, day, month, a two-element year, hour,
     * minutes, seconds, a two-element field, relative error, a class count, and then per class a
     * type element followed by its detector block. Lane, section and total values are rebuilt from
     * scratch on each available response.
     */
    public void analyseResponseDUP(Etd device, int[] information) throws Exception {
        int pointer = 0;
        int i;
        long measurementTimestamp;
        int available, relativeError, numberOfSensorsClasses;
        int day, month, year, hour, minutes, seconds;

        // The availability flag is checked before anything else is read. An unavailable response
        // returns before any status is reset, so the previous measurements stay in place.
        available = information[pointer++];

        // Diagnostic output in this method and its helpers is printed only for the single
        // identifier compared here; the parsing itself does not depend on it.
        if (device.getIdentifier().equalsIgnoreCase("01etd02-a2")) {
            System.out.println(Device.getDate(System.currentTimeMillis()) + " - " + device.getIdentifier() + " - Avail: " + available);
        }

        if (available == EtdDgtConstants.ETD_DUP_NOT_AVAILABLE) {
            return;
        }

        // The year is assembled from two consecutive elements by NumberUtils.getInt, with the
        // later element passed first. This is the same pairing used for every two-element count
        // below.
        day = information[pointer++];
        month = information[pointer++];
        year = NumberUtils.getInt(information[pointer + 1], information[pointer]);
        pointer += 2;
        hour = information[pointer++];
        minutes = information[pointer++];
        seconds = information[pointer++];
        NumberUtils.getInt(information[pointer + 1], information[pointer]);
        pointer += 2;
        relativeError = information[pointer++];

        // The measurement timestamp comes from the response's own date and time, not from the
        // server clock. It is later stored on the status by initialiseStatus.
        measurementTimestamp = TimeUtils.toTimestamp(day, month, year, hour, minutes, seconds);

        numberOfSensorsClasses = information[pointer++];

        // initialiseStatus must run before any detector block is parsed. It replaces every lane
        // and section object and zeroes the total, so the weighted sums built below start from
        // zero.
        initialiseStatus(device,measurementTimestamp);
        EtdStatus etdStatus = device.getDeviceStatus();
        if (device.getIdentifier().equalsIgnoreCase("01etd02-a2")) {
            System.out.println(Device.getDate(System.currentTimeMillis()) + " - " + device.getIdentifier() + " - TS: " + Device.getDate(measurementTimestamp) + " - #Classes: " + numberOfSensorsClasses);
        }

        // Each helper returns the index just after its block, and that index becomes the start of
        // the next class. A block that stops early therefore shifts every read that follows it.
        for (i = 0; i < numberOfSensorsClasses; i++) {
            try {
                int sensorClass = information[pointer++];
                
                if (device.getIdentifier().equalsIgnoreCase("01etd02-a2")) {
                    System.out.println(Device.getDate(System.currentTimeMillis()) + " - " + device.getIdentifier() + " - TS: " + Device.getDate(measurementTimestamp) + " - #SensorClass: " + sensorClass);
                }

                // A class value that matches neither constant consumes only its type element. The
                // next iteration then reads the following element as a class type.
                if (sensorClass == EtdDgtConstants.ETD_SENSOR_TYPE_DOUBLE) {
                    pointer = fillDoubleDetectors(device, etdStatus, information, pointer);
                } else if (sensorClass == EtdDgtConstants.ETD_SENSOR_TYPE_SIMPLE) {
                    pointer = fillSimpleDetectors(device, etdStatus, information, pointer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // el total acumula las medidas de los carriles ponderadas por el conteo; aquí se calcula la media
        if (etdStatus.total.counting > 0) {
            // The total holds count-weighted sums, and dividing by the count gives averages. For
            // example, lanes of 10 vehicles at 80 and 30 vehicles at 100 sum to 3800 over 40
            // vehicles, so the mean speed is 95. If the count is zero, the total keeps the zeros
            // set by initialiseStatus.
            etdStatus.total.speed = (int) (etdStatus.total.speed / (double) etdStatus.total.counting);
            etdStatus.total.length = etdStatus.total.length / (double) etdStatus.total.counting;
            etdStatus.total.distance = etdStatus.total.distance / (double) etdStatus.total.counting;
            etdStatus.total.occupancy = etdStatus.total.occupancy / (float) etdStatus.total.counting;

            // Ajustamos los Decimales
            etdStatus.total.occupancy = NumberUtils.ajustarDecimales(etdStatus.total.occupancy, 1);
            // The averaged length is divided by 10 before adjustment, so an average of 45 becomes
            // 4.5. Occupancy and distance keep their scale.
            etdStatus.total.length = NumberUtils.ajustarDecimales((float) (etdStatus.total.length / 10.0), 1);
            etdStatus.total.distance = NumberUtils.ajustarDecimales((float) etdStatus.total.distance, 1);

            // controlar los valores 
            if (etdStatus.total.occupancy > 100) {
                etdStatus.total.occupancy = 100;
            }

            if (etdStatus.total.occupancy < 0) {
                etdStatus.total.occupancy = 0;
            }

            if (etdStatus.total.length < 0) {
                etdStatus.total.length = 0;
            }

            if (etdStatus.total.distance < 0) {
                etdStatus.total.distance = 0;
            }

            if (etdStatus.total.speed < 0) {
                etdStatus.total.speed = 0;
            }
        }
        // secciones
        for (EtdStatusLane sectionStatus : etdStatus.lsection) {
            // A section with no counted vehicles keeps the zeroed values and status from
            // initialiseStatus, and the division by zero is avoided. Sections with a positive
            // count get the same averaging, divide-by-10 length and clamping as the total.
            if (sectionStatus.counting <= 0) {
                continue;
            }
            sectionStatus.speed = (int) (sectionStatus.speed / (double) sectionStatus.counting);
            sectionStatus.length = sectionStatus.length / (double) sectionStatus.counting;
            sectionStatus.distance = sectionStatus.distance / (double) sectionStatus.counting;
            sectionStatus.occupancy = sectionStatus.occupancy / (float) sectionStatus.counting;

            // Ajustamos los Decimales
            sectionStatus.occupancy = NumberUtils.ajustarDecimales(sectionStatus.occupancy, 1);
            sectionStatus.length = NumberUtils.ajustarDecimales((float) (sectionStatus.length / 10.0), 1);
            sectionStatus.distance = NumberUtils.ajustarDecimales((float) sectionStatus.distance, 1);

            // controlar los valores 
            if (sectionStatus.occupancy > 100) {
                sectionStatus.occupancy = 100;
            }

            if (sectionStatus.occupancy < 0) {
                sectionStatus.occupancy = 0;
            }

            if (sectionStatus.length < 0) {
                sectionStatus.length = 0;
            }

            if (sectionStatus.distance < 0) {
                sectionStatus.distance = 0;
            }

            if (sectionStatus.speed < 0) {
                sectionStatus.speed = 0;
            }
        }
    }

    /**
     * Parses a block of double detectors, starting at index. Per detector: number, a two-element
     * count, occupancy, congestion flag, wrong-way flag, direction, speed, length, distance, a
     * classification count, and then each classification's type and data. Returns the index after
     * the last element consumed.
     */
    private int fillDoubleDetectors(Etd device, EtdStatus etdStatus, int[] information, int index) throws Exception {
        int c, occupancy, numberOfSensors, numberOfClassifications;
        int pointer = index;
        EtdStatusLane laneStatus;

        try {
            // The first element of the block is the number of detectors in it.
            numberOfSensors = information[pointer++];

            for (c = 0; c < numberOfSensors; c++) {
                int sensorNumber = information[pointer++];
                // Detectors are addressed by the lane number carried in the data, not by their
                // position in the block as in analyseResponseEyA.
                laneStatus = etdStatus.getLane(sensorNumber);

                if (device.getIdentifier().equalsIgnoreCase("01etd02-a2")) {
                    System.out.println(Device.getDate(System.currentTimeMillis()) + " - " + device.getIdentifier() + " - #Detector: " + sensorNumber);
                }

                laneStatus.correctMeasurements = 1;

                laneStatus.counting = NumberUtils.getInt(information[pointer + 1], information[pointer]);
                pointer += 2;

                occupancy = information[pointer++];
                laneStatus.occupancy = occupancy;
                // A flag counts as set only when its element equals 1; any other value is stored
                // as false.
                laneStatus.congestionDetection = (information[pointer++] == 1);
                laneStatus.wrongWayVehicleDetection = (information[pointer++] == 1);
                laneStatus.direction = information[pointer++];
                laneStatus.speed = information[pointer++];
                laneStatus.length = information[pointer++];
                laneStatus.distance = information[pointer++];

                // controlar los valores 
                if (laneStatus.occupancy > 100) {
                    laneStatus.occupancy = 100;
                }

                if (laneStatus.occupancy < 0) {
                    laneStatus.occupancy = 0;
                }

                if (laneStatus.length < 0) {
                    laneStatus.length = 0;
                }

                if (laneStatus.distance < 0) {
                    laneStatus.distance = 0;
                }

                if (laneStatus.speed < 0) {
                    laneStatus.speed = 0;
                }

                // The classification blocks follow in the order the device sends them. The
                // speed-by-length reader relies on the length and speed blocks for this lane
                // having already replaced laneStatus.lengths and laneStatus.speeds.
                numberOfClassifications = information[pointer++];
                if (device.getIdentifier().equalsIgnoreCase("01etd02-a2")) {
                    System.out.println(Device.getDate(System.currentTimeMillis()) + " - " + device.getIdentifier() + " - #Classif: " + numberOfClassifications);
                }
                
                for (int i = 0; i < numberOfClassifications; i++) {
                    int categoryType = information[pointer++];
                    if (device.getIdentifier().equalsIgnoreCase("01etd02-a2")) {
                        System.out.println(Device.getDate(System.currentTimeMillis()) + " - " + device.getIdentifier() + " - #ClassifType: " + categoryType);
                    }

                    // An unrecognised classification type consumes only its type element, so its
                    // data would be read as the next type or the next detector.
                    if (categoryType == EtdDgtConstants.ETD_LENGHT_CLASSIFICATION) {
                        pointer = readLengthClassification(device, laneStatus, information, pointer);
                    } else if (categoryType == EtdDgtConstants.ETD_SPEED_CLASSIFICATION) {
                        pointer = readSpeedClassification(device, laneStatus, information, pointer);
                    } else if (categoryType == EtdDgtConstants.ETD_SPEED_X_LENGTH_CLASSIFICATION) {
                        pointer = readSpeedxLengthClassification(laneStatus, information, pointer);
                    }

                }
                // los vehículos no clasificados son los que no entran en ninguna clase de longitud
                int classified = 0;

                // Unclassified is the count minus the sum of the length classes. For example, a
                // count of 50 with length classes {30, 15} gives 5. With an empty lengths array,
                // the whole count is unclassified.
                for (int i = 0; i < laneStatus.lengths.length; i++) {
                    classified += laneStatus.lengths[i];
                }

                laneStatus.unclassified = laneStatus.counting - classified;
                // These counters and the lane status are set only on this double-detector path.
                // fillSimpleDetectors leaves the status that initialiseStatus gave the lane.
                laneStatus.correctMeasurements = 1;
                laneStatus.totalMeasurements = 1;
                laneStatus.status = 1;

                // Each lane is added to the station total and then to at most one section. The
                // section is found through the configuration, not the response.
                addLaneToTotal(device, laneStatus, etdStatus);

                EtdInformationSection sectionInformation = getSectionInformationLane(device.getDeviceInformation(), laneStatus.number);

                if (sectionInformation != null) {
                    EtdStatusLane sectionStatus = etdStatus.getSection(sectionInformation.number);
                    addLaneToSection(device, laneStatus, sectionStatus);
                }
            }
        } catch (Exception e) {
            // Any exception ends the rest of this block; the remaining detectors are skipped. The
            // pointer returned is wherever reading stopped, and the caller continues from there.
            e.printStackTrace();
            System.out.println(device.getIdentifier() + " 1.EX: " + e.toString());
        }
        return pointer;
    }

    /**
     * Searches the configured sections in order and returns the first one whose lane list contains
     * the lane. A lane in no section returns null and is counted only in the total; a lane listed
     * in two sections is added only to the first.
     */
    private EtdInformationSection getSectionInformationLane(EtdInformation etdInformation, int lane) {
        for (EtdInformationSection sectionInformation : etdInformation.lSection) {
            for (Integer number : sectionInformation.llane) {
                if (number == lane) {
                    return sectionInformation;
                }
            }
        }

        return null;
    }

    /**
     * Parses a block of simple detectors. Per detector: lane number, a two-element count,
     * occupancy and a congestion flag. Returns the index after the last element consumed.
     */
    private int fillSimpleDetectors(Etd device, EtdStatus etdStatus, int[] information, int index) throws Exception {
        int c, occupancy, numberOfSensors, congestionDetection;
        int pointer = index;
        EtdStatusLane laneStatus;

        try {
            numberOfSensors = information[pointer++];

            for (c = 0; c < numberOfSensors; c++) {
                int sensorNumber = information[pointer++];
                laneStatus = etdStatus.getLane(sensorNumber);

                // el simple solo informa del numero, la ocupacion y si hay retenciones
                laneStatus.counting = NumberUtils.getInt(information[pointer + 1], information[pointer]);
                pointer += 2;
                occupancy = information[pointer++];
                laneStatus.occupancy = occupancy;
                // control de la ocupación
                if (laneStatus.occupancy > 100) {
                    laneStatus.occupancy = 100;
                }

                if (laneStatus.occupancy < 0) {
                    laneStatus.occupancy = 0;
                }

                // Only a value of exactly 1 sets congestion, as in the double-detector path.
                congestionDetection = information[pointer++];
                laneStatus.congestionDetection = (congestionDetection == 1);

                // Speed, length, distance, unclassified and the class arrays keep whatever
                // initialiseStatus left on the lane. The weighted speed, length and distance sums
                // therefore use those values for simple detectors.
                addLaneToTotal(device, laneStatus, etdStatus);

                EtdInformationSection sectionInformation = getSectionInformationLane(device.getDeviceInformation(), laneStatus.number);

                if (sectionInformation != null) {
                    EtdStatusLane sectionStatus = etdStatus.getSection(sectionInformation.number);
                    addLaneToSection(device, laneStatus, sectionStatus);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pointer;
    }

    /**
     * Adds one lane into the station total as running sums. Scalar measurements are multiplied by
     * the lane count so that the later division in analyseResponseDUP yields count-weighted
     * averages. Class arrays are summed element by element, and the flags are combined with OR.
     */
    private void addLaneToTotal(Etd device, EtdStatusLane laneStatus, EtdStatus etdStatus) {
        etdStatus.total.status = 1;
        etdStatus.total.correctMeasurements++;

        // For example, a lane with a count of 12 and occupancy 5 adds 12 to counting and 60 to the
        // occupancy sum.
        etdStatus.total.counting += laneStatus.counting;
        etdStatus.total.speed += (laneStatus.counting * laneStatus.speed);
        etdStatus.total.occupancy += (laneStatus.counting * laneStatus.occupancy);
        etdStatus.total.length += (laneStatus.counting * laneStatus.length);
        etdStatus.total.distance += (laneStatus.counting * laneStatus.distance);

        etdStatus.total.unclassified += laneStatus.unclassified;
        // cogemos las diferentes medidas de la clasificación por velocidades y longitudes y las guardamos en su resumen
        for (int i = 0; i < etdStatus.total.lengths.length; i++) {
            // The loops run over the total's array sizes. Each lane array must be at least that
            // long; a shorter lane array throws, and that exception ends the detector block in the
            // calling fill method.
            etdStatus.total.lengths[i] += laneStatus.lengths[i];
        }

        for (int i = 0; i < etdStatus.total.speeds.length; i++) {
            etdStatus.total.speeds[i] += laneStatus.speeds[i];
        }

        for (int i = 0; i < etdStatus.total.speedxlength.length; i++) {
            for (int j = 0; j < etdStatus.total.speedxlength[i].length; j++) {
                etdStatus.total.speedxlength[i][j] += laneStatus.speedxlength[i][j];
            }
        }

        // Flags are only ever switched on here. They are cleared only when the total is reset, so
        // one congested lane marks the whole total as congested.
        if (laneStatus.congestionDetection) {
            etdStatus.total.congestionDetection = true;
        }

        if (laneStatus.wrongWayVehicleDetection) {
            etdStatus.total.wrongWayVehicleDetection = true;
        }
    }

    /**
     * Same accumulation as addLaneToTotal, but into one section. correctMeasurements counts how
     * many lanes have contributed to the section in this response.
     */
    private void addLaneToSection(Etd device, EtdStatusLane laneStatus, EtdStatusLane sectionStatus) {
        sectionStatus.status = 1;
        sectionStatus.correctMeasurements++;

        sectionStatus.counting += laneStatus.counting;
        sectionStatus.speed += (laneStatus.counting * laneStatus.speed);
        sectionStatus.occupancy += (laneStatus.counting * laneStatus.occupancy);
        sectionStatus.length += (laneStatus.counting * laneStatus.length);
        sectionStatus.distance += (laneStatus.counting * laneStatus.distance);

        sectionStatus.unclassified += laneStatus.unclassified;
        // cogemos las diferentes medidas de la clasificación por velocidades y longitudes y las guardamos en su resumen
        for (int i = 0; i < sectionStatus.lengths.length; i++) {
            sectionStatus.lengths[i] += laneStatus.lengths[i];
        }

        for (int i = 0; i < sectionStatus.speeds.length; i++) {
            sectionStatus.speeds[i] += laneStatus.speeds[i];
        }

        for (int i = 0; i < sectionStatus.speedxlength.length; i++) {
            for (int j = 0; j < sectionStatus.speedxlength[i].length; j++) {
                sectionStatus.speedxlength[i][j] += laneStatus.speedxlength[i][j];
            }
        }

        if (laneStatus.congestionDetection) {
            sectionStatus.congestionDetection = true;
        }

        if (laneStatus.wrongWayVehicleDetection) {
            sectionStatus.wrongWayVehicleDetection = true;
        }
    }

    /**
     * Reads one length-classification block: a value count followed by that many two-element
     * values. These values become the lane's lengths array. Returns the index after the block.
     */
    private int readLengthClassification(Etd device, EtdStatusLane laneStatus, int[] information, int index) throws Exception {
        int i;
        int numOfValues;
        int pointer = index;

        try {
            numOfValues = information[pointer++];
            // The lane array is replaced with one sized by the response, not by the configuration.
            // Its length may therefore differ from the total's lengths array that addLaneToTotal
            // walks.
            laneStatus.lengths = new int[numOfValues];
            
            if (device.getIdentifier().equalsIgnoreCase("01etd02-a2")) {
                System.out.println(Device.getDate(System.currentTimeMillis()) + " - " + device.getIdentifier() + " - #Lengths: " + numOfValues);
            }

            // The configuration's length classes are created only when the list is empty. Once it
            // has entries, later responses never change it in this method.
            if (device.getDeviceInformation().lLengthClassification.size() == 0) {
                EtdInformation etdInformation = device.getDeviceInformation();

                for (i = 0; i < numOfValues; i++) {
                    EtdClassification classification = new EtdClassification();
                    classification.identifier = (i + 1);

                    // Limits and descriptions are filled only for a two-class response. For any
                    // other count, the classes get only an identifier from 1 upward.
                    if (numOfValues == 2) {
                        if (i == 0) {
                            classification.lowerLimit = 0.0f;
                            classification.upperLimit = 70.0f;
                            classification.description = "Lleugers";
                        } else if (i == 1) {
                            classification.lowerLimit = 70.0f;
                            classification.upperLimit = 255.0f;
                            classification.description = "Pessats";
                        }
                    }

                    etdInformation.lLengthClassification.add(classification);
                }
            }

            // Values are stored in arrival order, with class i at index i.
            for (i = 0; i < numOfValues; i++) {
                laneStatus.lengths[i] = NumberUtils.getInt(information[pointer + 1], information[pointer]);

                if (device.getIdentifier().equalsIgnoreCase("01etd02-a2")) {
                    System.out.println(Device.getDate(System.currentTimeMillis()) + " - " + device.getIdentifier() + " - #Lengths[" + i + "]: " + laneStatus.lengths[i]);
                }
                
                pointer += 2;
            }
        } catch (Exception e) {
            // A failure is printed and the pointer reached so far is returned. The caller then
            // resumes from that position.
            e.printStackTrace();
        }
        return pointer;
    }

    /**
     * Reads one speed-classification block: a value count followed by that many two-element
     * values. These values become the lane's speeds array. It also keeps the configured speed
     * classes and the total's speed arrays in step with the response size. Returns the index after
     * the block.
     */
    private int readSpeedClassification(Etd device, EtdStatusLane laneStatus, int[] information, int index) throws Exception {
        int i;
        int numOfValues;
        int pointer = index;

        try {
            numOfValues = information[pointer++];
            laneStatus.speeds = new int[numOfValues];

            if (device.getIdentifier().equalsIgnoreCase("01etd02-a2")) {
                System.out.println(Device.getDate(System.currentTimeMillis()) + " - " + device.getIdentifier() + " - #Speeds: " + numOfValues + " - " + device.getDeviceInformation().lSpeedClassification.size());
            }

            // When no speed classes are configured, one class is created per received value, and
            // the total's speeds and speedxlength arrays are resized to match.
            if (device.getDeviceInformation().lSpeedClassification.size() == 0) {
                EtdInformation etdInformation = device.getDeviceInformation();

                for (i = 0; i < numOfValues; i++) {
                    EtdClassification classification = new EtdClassification();
                    classification.identifier = (i + 1);

                    // Only a ten-value response gets preset bands (40 to 120 in steps of 10, with
                    // open ends). For other counts, the classes carry only an identifier.
                    if (numOfValues == 10) {
                        if (i == 0) {
                            classification.lowerLimit = 0.0f;
                            classification.upperLimit = 40.0f;
                            classification.description = "<40";
                        } else if (i == 1) {
                            classification.lowerLimit = 40.0f;
                            classification.upperLimit = 50.0f;
                            classification.description = "40-50";
                        } else if (i == 2) {
                            classification.lowerLimit = 50.0f;
                            classification.upperLimit = 60.0f;
                            classification.description = "50-60";
                        } else if (i == 3) {
                            classification.lowerLimit = 60.0f;
                            classification.upperLimit = 70.0f;
                            classification.description = "60-70";
                        } else if (i == 4) {
                            classification.lowerLimit = 70.0f;
                            classification.upperLimit = 80.0f;
                            classification.description = "70-80";
                        } else if (i == 5) {
                            classification.lowerLimit = 80.0f;
                            classification.upperLimit = 90.0f;
                            classification.description = "80-90";
                        } else if (i == 6) {
                            classification.lowerLimit = 90.0f;
                            classification.upperLimit = 100.0f;
                            classification.description = "90-100";
                        } else if (i == 7) {
                            classification.lowerLimit = 100.0f;
                            classification.upperLimit = 110.0f;
                            classification.description = "100-110";
                        } else if (i == 8) {
                            classification.lowerLimit = 110.0f;
                            classification.upperLimit = 120.0f;
                            classification.description = "110-120";
                        } else if (i == 9) {
                            classification.lowerLimit = 120.0f;
                            classification.upperLimit = 255.0f;
                            classification.description = ">120";
                        }
                    }

                    etdInformation.lSpeedClassification.add(classification);
                }

                // The total's arrays are recreated so that addLaneToTotal iterates over the new
                // class count. New int arrays start at zero.
                device.getDeviceStatus().total.speeds = new int[device.getDeviceInformation().lSpeedClassification.size()];

                for (int s = 0; s < device.getDeviceStatus().total.speeds.length; s++) {
                    device.getDeviceStatus().total.speeds[s] = 0;
                }

                device.getDeviceStatus().total.speedxlength = new int[device.getDeviceInformation().lSpeedClassification.size()][device.getDeviceInformation().lLengthClassification.size()];

                for (int s = 0; s < device.getDeviceStatus().total.speeds.length; s++) {
                    for (int l = 0; l < device.getDeviceStatus().total.lengths.length; l++) {
                        device.getDeviceStatus().total.speedxlength[s][l] = 0;
                    }
                }

            } else if (device.getDeviceInformation().lSpeedClassification.size() > 0 && device.getDeviceInformation().lSpeedClassification.size() > numOfValues) {
                // This branch runs only when the configured list is longer than the response. For
                // example, 10 configured classes and 3 received rebuilds the list to 3 classes. 3
                // configured and 10 received leaves it alone, and the lane array is then longer
                // than the total's.
                EtdInformation etdInformation = device.getDeviceInformation();

                // The old classes are dropped before rebuilding, so identifiers restart at 1.
                etdInformation.lSpeedClassification.clear();

                for (i = 0; i < numOfValues; i++) {
                    EtdClassification classification = new EtdClassification();
                    classification.identifier = (i + 1);

                    if (numOfValues == 10) {
                        if (i == 0) {
                            classification.lowerLimit = 0.0f;
                            classification.upperLimit = 40.0f;
                            classification.description = "<40";
                        } else if (i == 1) {
                            classification.lowerLimit = 40.0f;
                            classification.upperLimit = 50.0f;
                            classification.description = "40-50";
                        } else if (i == 2) {
                            classification.lowerLimit = 50.0f;
                            classification.upperLimit = 60.0f;
                            classification.description = "50-60";
                        } else if (i == 3) {
                            classification.lowerLimit = 60.0f;
                            classification.upperLimit = 70.0f;
                            classification.description = "60-70";
                        } else if (i == 4) {
                            classification.lowerLimit = 70.0f;
                            classification.upperLimit = 80.0f;
                            classification.description = "70-80";
                        } else if (i == 5) {
                            classification.lowerLimit = 80.0f;
                            classification.upperLimit = 90.0f;
                            classification.description = "80-90";
                        } else if (i == 6) {
                            classification.lowerLimit = 90.0f;
                            classification.upperLimit = 100.0f;
                            classification.description = "90-100";
                        } else if (i == 7) {
                            classification.lowerLimit = 100.0f;
                            classification.upperLimit = 110.0f;
                            classification.description = "100-110";
                        } else if (i == 8) {
                            classification.lowerLimit = 110.0f;
                            classification.upperLimit = 120.0f;
                            classification.description = "110-120";
                        } else if (i == 9) {
                            classification.lowerLimit = 120.0f;
                            classification.upperLimit = 255.0f;
                            classification.description = ">120";
                        }
                    } else if (numOfValues == 3) {
                        // A three-value response gets the coarser bands below 50, 50 to 100, and
                        // above 100.
                        if (i == 0) {
                            classification.lowerLimit = 0.0f;
                            classification.upperLimit = 50.0f;
                            classification.description = "<50";
                        } else if (i == 1) {
                            classification.lowerLimit = 50.0f;
                            classification.upperLimit = 100.0f;
                            classification.description = "50-100";
                        } else if (i == 2) {
                            classification.lowerLimit = 100.0f;
                            classification.upperLimit = 255.0f;
                            classification.description = ">100";
                        }
                    }

                    etdInformation.lSpeedClassification.add(classification);
                }

                // Resized as in the empty-list branch. Lanes and sections already built by
                // initialiseStatus keep their older array sizes until the next reset.
                device.getDeviceStatus().total.speeds = new int[device.getDeviceInformation().lSpeedClassification.size()];

                for (int s = 0; s < device.getDeviceStatus().total.speeds.length; s++) {
                    device.getDeviceStatus().total.speeds[s] = 0;
                }

                device.getDeviceStatus().total.speedxlength = new int[device.getDeviceInformation().lSpeedClassification.size()][device.getDeviceInformation().lLengthClassification.size()];

                for (int s = 0; s < device.getDeviceStatus().total.speeds.length; s++) {
                    for (int l = 0; l < device.getDeviceStatus().total.lengths.length; l++) {
                        device.getDeviceStatus().total.speedxlength[s][l] = 0;
                    }
                }
            }

            // Values are stored in arrival order, with class i at index i.
            for (i = 0; i < numOfValues; i++) {
                laneStatus.speeds[i] = NumberUtils.getInt(information[pointer + 1], information[pointer]);

                if (device.getIdentifier().equalsIgnoreCase("01etd02-a2")) {
                    System.out.println(Device.getDate(System.currentTimeMillis()) + " - " + device.getIdentifier() + " - #Speeds[" + i + "]: " + laneStatus.speeds[i]);
                }
                
                pointer += 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pointer;
    }

    /**
     * Reads one speed-by-length matrix for a lane. It expects exactly lengths.length times
     * speeds.length two-element values, one row per speed class. Returns the index after the
     * block.
     */
    private int readSpeedxLengthClassification(EtdStatusLane laneStatus, int[] information, int index) throws Exception {
        int i, j, k;
        int numOfValues;
        int pointer = index;

        try {
            numOfValues = information[pointer++];

            // For example, 2 length classes and 10 speed classes require a count of 20, which is
            // 40 elements. A mismatch throws, the local catch prints it, and the pointer returned
            // sits just after the count element.
            if (numOfValues != (laneStatus.lengths.length * laneStatus.speeds.length)) {
                throw new Exception(Shared.getMessage("Number of Speed x Length categories not correct: ") + numOfValues + " - " + laneStatus.lengths.length + " * " + laneStatus.speeds.length);
            }

            // The matrix is indexed [speed][length], matching the shape of the total and section
            // arrays that the add methods walk.
            laneStatus.speedxlength = new int[laneStatus.speeds.length][];

            for (j = 0; j < laneStatus.speeds.length; j++) {
                laneStatus.speedxlength[j] = new int[laneStatus.lengths.length];

                for (k = 0; k < laneStatus.lengths.length; k++) {
                    laneStatus.speedxlength[j][k] = NumberUtils.getInt(information[pointer + 1], information[pointer]);
                    pointer += 2;
                }
            }

            // A count follows the matrix, then that many single elements. The loop below advances
            // the pointer past them so that the next classification or detector starts in the
            // right place.
            int count = information[pointer++];

            for (i = 0; i < count; i++) {
                int value = information[pointer++];
                // por cada posición contar el numero de vehiculos de esa clasificación (no necesario)
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pointer;
    }

    /**
     * Resets the status for a new measurement period. It creates the status if needed, then always
     * replaces every lane and section object with a fresh one whose class arrays are sized from
     * the configured classification lists. It also zeroes the total and stamps the status with the
     * configured period and the given timestamp.
     */
    private void initialiseStatus(Etd deviceclone, long tsperiod) {
        EtdStatusLane sectionStatus, laneStatus;

        // If there is no status yet, a new EtdStatus with a total is created. The lane and section
        // lists are then cleared and rebuilt below in every case.
        if (deviceclone.getDeviceStatus() == null) {
            deviceclone.status = new EtdStatus();

            for (EtdInformationLane laneInformation : deviceclone.getDeviceInformation().lLane) {
                laneStatus = new EtdStatusLane();
                laneStatus.number = laneInformation.number;
                laneStatus.correctMeasurements = 1;
                laneStatus.totalMeasurements = 1;
                deviceclone.getDeviceStatus().llane.add(laneStatus);
            }

            for (EtdInformationSection sectionInformation : deviceclone.getDeviceInformation().lSection) {
                sectionStatus = new EtdStatusLane();
                sectionStatus.number = sectionInformation.number;
                sectionStatus.correctMeasurements = 0;
                sectionStatus.totalMeasurements = 0;
                deviceclone.getDeviceStatus().lsection.add(sectionStatus);
            }

            deviceclone.getDeviceStatus().total = new EtdStatusLane();
        }

        // The total is created only if it is missing; otherwise the existing object is kept and
        // its fields are reset further down.
        if (deviceclone.getDeviceStatus().total == null) {
            deviceclone.getDeviceStatus().total = new EtdStatusLane();
        }

        // Lanes and sections are replaced with new objects rather than reset. Any reference held
        // to an earlier EtdStatusLane stops reflecting the device's current status.
        deviceclone.getDeviceStatus().llane.clear();
        deviceclone.getDeviceStatus().lsection.clear();

        for (EtdInformationLane laneInformation : deviceclone.getDeviceInformation().lLane) {
            laneStatus = new EtdStatusLane();
            laneStatus.number = laneInformation.number;
            // Every lane and section starts at status 7 with zero measurements. The
            // double-detector path later sets lanes to 1, and the add methods set sections to 1.
            laneStatus.status = 7;
            laneStatus.totalMeasurements = 0;
            laneStatus.correctMeasurements = 0;

            // Array sizes follow the configured classification lists at the moment of the reset.
            // Classes added later by the readers appear in lanes and sections only after the next
            // call.
            laneStatus.lengths = new int[deviceclone.getDeviceInformation().lLengthClassification.size()];

            for (int i = 0; i < laneStatus.lengths.length; i++) {
                laneStatus.lengths[i] = 0;
            }

            laneStatus.speeds = new int[deviceclone.getDeviceInformation().lSpeedClassification.size()];

            for (int s = 0; s < laneStatus.speeds.length; s++) {
                laneStatus.speeds[s] = 0;
            }

            laneStatus.speedxlength = new int[deviceclone.getDeviceInformation().lSpeedClassification.size()][deviceclone.getDeviceInformation().lLengthClassification.size()];

            for (int s = 0; s < laneStatus.speeds.length; s++) {
                for (int l = 0; l < laneStatus.lengths.length; l++) {
                    laneStatus.speedxlength[s][l] = 0;
                }
            }

            deviceclone.getDeviceStatus().llane.add(laneStatus);
        }

        for (EtdInformationSection sectionInformation : deviceclone.getDeviceInformation().lSection) {
            sectionStatus = new EtdStatusLane();
            sectionStatus.number = sectionInformation.number;
            sectionStatus.status = 7;
            // A section's totalMeasurements is its number of configured lanes, so a section of 3
            // lanes starts at 3. correctMeasurements is then raised once per contributing lane.
            sectionStatus.totalMeasurements = sectionInformation.llane.size();
            sectionStatus.correctMeasurements = 0;

            sectionStatus.lengths = new int[deviceclone.getDeviceInformation().lLengthClassification.size()];

            for (int i = 0; i < sectionStatus.lengths.length; i++) {
                sectionStatus.lengths[i] = 0;
            }

            sectionStatus.speeds = new int[deviceclone.getDeviceInformation().lSpeedClassification.size()];

            for (int s = 0; s < sectionStatus.speeds.length; s++) {
                sectionStatus.speeds[s] = 0;
            }

            sectionStatus.speedxlength = new int[deviceclone.getDeviceInformation().lSpeedClassification.size()][deviceclone.getDeviceInformation().lLengthClassification.size()];

            for (int s = 0; s < sectionStatus.speeds.length; s++) {
                for (int l = 0; l < sectionStatus.lengths.length; l++) {
                    sectionStatus.speedxlength[s][l] = 0;
                }
            }

            deviceclone.getDeviceStatus().lsection.add(sectionStatus);
        }

        deviceclone.getDeviceStatus().total.status = 7;
        deviceclone.getDeviceStatus().total.correctMeasurements = 0;
        // The total expects one measurement per configured lane. correctMeasurements is raised by
        // addLaneToTotal for each parsed detector.
        deviceclone.getDeviceStatus().total.totalMeasurements = deviceclone.getDeviceInformation().lLane.size();
        deviceclone.getDeviceStatus().total.counting = 0;
        deviceclone.getDeviceStatus().total.distance = 0.0D;
        deviceclone.getDeviceStatus().total.length = 0.0D;
        deviceclone.getDeviceStatus().total.occupancy = 0.0F;
        deviceclone.getDeviceStatus().total.speed = 0.0D;
        deviceclone.getDeviceStatus().total.unclassified = 0;

        deviceclone.getDeviceStatus().total.wrongWayVehicleDetection = false;
        deviceclone.getDeviceStatus().total.congestionDetection = false;

        deviceclone.getDeviceStatus().total.lengths = new int[deviceclone.getDeviceInformation().lLengthClassification.size()];

        for (int l = 0; l < deviceclone.getDeviceStatus().total.lengths.length; l++) {
            deviceclone.getDeviceStatus().total.lengths[l] = 0;
        }

        deviceclone.getDeviceStatus().total.speeds = new int[deviceclone.getDeviceInformation().lSpeedClassification.size()];

        for (int s = 0; s < deviceclone.getDeviceStatus().total.speeds.length; s++) {
            deviceclone.getDeviceStatus().total.speeds[s] = 0;
        }

        deviceclone.getDeviceStatus().total.speedxlength = new int[deviceclone.getDeviceInformation().lSpeedClassification.size()][deviceclone.getDeviceInformation().lLengthClassification.size()];

        for (int s = 0; s < deviceclone.getDeviceStatus().total.speeds.length; s++) {
            for (int l = 0; l < deviceclone.getDeviceStatus().total.lengths.length; l++) {
                deviceclone.getDeviceStatus().total.speedxlength[s][l] = 0;
            }
        }

        // The period comes from the configuration, and the timestamp from the response date passed
        // in as tsperiod.
        deviceclone.getDeviceStatus().period = deviceclone.getDeviceInformation().period;
        deviceclone.getDeviceStatus().setMeasurementTimestamp(Device.getDate(tsperiod));
    }

    /**
     * Builds a fresh status with one empty lane entry per configured lane and one empty section
     * entry per configured section, numbered as in the configuration. The timestamp is taken from
     * TimeUtils.thisperiod for the configured period. Exceptions are rethrown unchanged.
     */
    private EtdStatus createEtdStatus(Etd device) throws Exception {
        try {
            EtdStatus status = new EtdStatus();
            status.period = device.getDeviceInformation().period;
            status.setMeasurementTimestamp(Device.getDate(TimeUtils.thisperiod(device.getDeviceInformation().period)));
            status.total = new EtdStatusLane();

            for (EtdInformationLane laneInformation : device.getDeviceInformation().lLane) {
                EtdStatusLane laneStatus = new EtdStatusLane();
                laneStatus.number = laneInformation.number;
                status.llane.add(laneStatus);
            }

            for (EtdInformationSection sectionInformation : device.getDeviceInformation().lSection) {
                EtdStatusLane sectionStatus = new EtdStatusLane();
                sectionStatus.number = sectionInformation.number;
                status.lsection.add(sectionStatus);
            }

            return status;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Resets the existing status in place, keeping its lane and section objects. Unlike
     * initialiseStatus, it resets the objects already in the lists and uses TimeUtils.thisperiod
     * instead of a response timestamp.
     */
    private void clearEtdStatus(Etd device) throws Exception {
        try {
            EtdStatus etdStatus = device.getDeviceStatus();
            etdStatus.period = device.getDeviceInformation().period;
            etdStatus.setMeasurementTimestamp(Device.getDate(TimeUtils.thisperiod(device.getDeviceInformation().period)));

            clearEtdStatusLane(device, etdStatus.total);
            // The expected counts mirror initialiseStatus: all configured lanes for the total, one
            // per lane, and the configured lane count for each section. They are set after
            // clearEtdStatusLane, which would otherwise zero them.
            etdStatus.total.totalMeasurements = device.getDeviceInformation().lLane.size();

            for (EtdStatusLane laneStatus : device.getDeviceStatus().llane) {
                clearEtdStatusLane(device, laneStatus);
                laneStatus.totalMeasurements = 1;
            }

            for (EtdStatusLane sectionStatus : device.getDeviceStatus().lsection) {
                clearEtdStatusLane(device, sectionStatus);
                // getSection is looked up by the status section's number. Each section entry in
                // the status needs a matching configured section for the lane count to be read.
                sectionStatus.totalMeasurements = device.getDeviceInformation().getSection(sectionStatus.number).llane.size();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Zeroes one status entry's counters, measurements and flags. It gives the entry new class
     * arrays sized from the configured length and speed classes; new int arrays start at zero.
     */
    private void clearEtdStatusLane(Etd device, EtdStatusLane laneStatus) {
        laneStatus.congestionDetection = false;
        laneStatus.correctMeasurements = 0;
        laneStatus.counting = 0;
        laneStatus.direction = 0;
        laneStatus.distance = 0.0D;
        laneStatus.length = 0.0D;
        laneStatus.lengths = new int[device.getDeviceInformation().lLengthClassification.size()];
        laneStatus.occupancy = 0.0F;
        laneStatus.speed = 0.0D;
        laneStatus.speeds = new int[device.getDeviceInformation().lSpeedClassification.size()];
        // The matrix is built row by row, one row per speed class and one column per length class,
        // matching the [speed][length] layout read from responses.
        laneStatus.speedxlength = new int[device.getDeviceInformation().lSpeedClassification.size()][];

        for (int i = 0; i < laneStatus.speedxlength.length; i++) {
            laneStatus.speedxlength[i] = new int[device.getDeviceInformation().lLengthClassification.size()];
        }

        laneStatus.totalMeasurements = 0;
        laneStatus.unclassified = 0;
        laneStatus.wrongWayVehicleDetection = false;
    }
}
