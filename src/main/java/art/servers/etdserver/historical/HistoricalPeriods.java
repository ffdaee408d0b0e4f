/*
 * Builds a bucketed aggregation of one detector's stored history for a single lane or section. The
 * constructor trims the requested range to whole minutes. generate then reads the device's stored
 * snapshots in timestamp order; the first snapshot that yields a device makes initialise fix the
 * aggregation period, align the range and pre-fill one empty status per bucket. Snapshots in the
 * same bucket collect in a Register, which merges them into that bucket's slot of lEtdStatus when
 * the bucket changes or the rows end. generate finally copies the chosen lane or section of every
 * slot into an EtdStatusAggregation.
 */
package art.servers.etdserver.historical;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.DevicePersistenceHistorical;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.EtdStatus;
import art.library.model.devices.etd.status.EtdStatusAggregation;
import art.library.model.devices.etd.status.EtdStatusAggregationLane;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.servers.ServerException;
import art.servers.Shared;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * All request state lives in fields that generate changes (etd, bounds, register, slots), so a
 * second generate call on the same instance starts from the first call's state.
 */
public class HistoricalPeriods {
    /**
     * Last deserialized device. It stays null until a row yields one, which marks the first usable
     * row, and Register reads the device period from it.
     */
    private Etd etd = null;
    private String identifier = null;
    /**
     * A value of -1 means not selected. The output takes the lane when lane >= 0, otherwise the
     * section, while res.section is decided by section >= 0.
     */
    private int lane = -1;
    private int section = -1;
    /**
     * Bounds in milliseconds. The constructor trims them to the minute and initialise aligns them
     * to bucket boundaries; timestamp2 is the exclusive end of the last bucket.
     */
    private long timestamp1 = 0;
    private long timestamp2 = 0;
    private String name = null;
    private String language = null;

    /**
     * Bucket length in seconds; 0 means use the device period. etdPeriod holds the device's own
     * period, also in seconds.
     */
    private int aggregationPeriod = 0;
    private int etdPeriod = 0;

    /**
     * Stays 0 until initialise runs, so no row can be placed in a bucket before then.
     */
    private int numberOfPeriods = 0;

    /**
     * Bucket currently collecting snapshots, or null before the first placed row.
     */
    private Register register = null;

    /**
     * One slot per bucket. It stays empty when no device was read, so the output loop then adds
     * nothing.
     */
    private EtdStatus[] lEtdStatus = new EtdStatus[0];

    /**
     * Seconds and milliseconds are cleared from both bounds, for example 10:07:42.500 becomes
     * 10:07:00.000. Range checks wait for initialise, which needs the device period.
     */
    public HistoricalPeriods(String identifier, int lane, int section, long timestamp1, long timestamp2, int aggregationPeriod, String language) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(timestamp1);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(timestamp2);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);

        this.identifier = identifier;
        this.lane = lane;
        this.section = section;
        this.timestamp1 = calendar1.getTimeInMillis();
        this.timestamp2 = calendar2.getTimeInMillis();
        this.aggregationPeriod = aggregationPeriod;
        this.language = language;
    }

    /**
     * Reads rows, places each snapshot in a bucket, flushes the last bucket and builds the result.
     * A ServerException passes out unchanged and any other exception is wrapped in one.
     */
    public EtdStatusAggregation generate() throws ServerException {
        ResultSet rs = null;

        try {
            // The query window is widened 5 minutes before and 10 after. This only adds candidate
            // rows, because snapshots whose measurement timestamp falls outside the buckets are
            // dropped by the position check below.
            long timestamp1 = this.timestamp1 - 5l * 60 * 1000;
            long timestamp2 = this.timestamp2 + 10l * 60 * 1000;

            // Quotes doubled so the identifier stays inside its SQL string literal
            String escapedIdentifier = (this.identifier == null) ? null : this.identifier.replace("'", "''");
            // Ascending order matters: a Register is flushed as soon as the position changes, so
            // snapshots of one bucket must arrive together.
            String query = "SELECT value FROM DEVICES WHERE identifier = '" + escapedIdentifier + "' "
                    + "AND type = '" + Etd.class.getName() + "' "
                    + "AND  timestamp >= " + timestamp1 + " AND timestamp < " + timestamp2
                    + " ORDER BY timestamp ASC";
            
            String range = "From " + Device.getDate(this.timestamp1) + " to " + Device.getDate(this.timestamp2);
            Shared.println("Historical", range);
            Shared.println("Historical", query);

            rs = Shared.controllerDatabase.getHistoricalPersistance().get(0).executeQuery(query);
            while (rs.next()) {
                String json = rs.getString(1);
                // The first non-null device fixes the device period and sets up the buckets
                // through initialise. Any exception initialise throws ends the whole request.
                if (this.etd == null) {
                    this.etd = (Etd) ((DevicePersistenceHistorical) Serialization.deserialize(DevicePersistenceHistorical.class, json)).device;
                    if (this.etd != null) {
                        initialise();
                        this.name = this.etd.getDeviceInformation().getName();
                    }
                }
                else {
                    this.etd = (Etd) ((DevicePersistenceHistorical) Serialization.deserialize(DevicePersistenceHistorical.class, json)).device;
                    if (this.etd != null) {
                        // Every later snapshot must report the same device period as the first. A
                        // change anywhere in the range fails the request, since buckets were sized
                        // for one period.
                        if (this.etd.getDeviceInformation().period != this.etdPeriod) {
                            throw new ServerException(Shared.getMessage(this.language, "Selected time range has several integration periods"));
                        }
                        else if (this.name == null) {
                            this.name = this.etd.getDeviceInformation().getName();
                        }
                    }
                }

                try {
                    EtdStatus status = this.etd.getDeviceStatus();
                    // Integer division truncates toward zero. With a 300 s bucket and timestamp1
                    // at 10:00, a 10:07 measurement gives 420000 / 300000 = 1, but 9:58 gives
                    // -120000 / 300000 = 0. The following check turns that into -1 so it is not
                    // counted in bucket 0.
                    int position = (int) ((status.measurementTimestamp - this.timestamp1) / (this.aggregationPeriod * 1000));
                    if (status.measurementTimestamp - this.timestamp1 < 0) {
                        position = -1;
                    }
                    // Snapshots before the first bucket or at or after timestamp2 are ignored.
                    if (position >= 0 && position < this.numberOfPeriods)
                    {
                        if (this.register == null) {
                            this.register = new Register(position);
                        }
                        else if (this.register.position != position) {
                            // Moving to a new position closes the current bucket by merging it
                            // into its slot before collecting the next one.
                            this.register.aggregation();
                            this.register = new Register(position);
                        }
                        // Keyed by measurement timestamp, so a repeated timestamp replaces the
                        // earlier snapshot instead of being counted twice.
                        this.register.mstatus.put(status.measurementTimestamp, status);
                    }
                }
                catch (Exception e) {
                    // A failure while placing one row is printed and only that row is skipped; the
                    // loop goes on with the next row.
                    e.printStackTrace();
                }
            }

            if (this.etd == null) {
                throw new ServerException("No data available in selected time range");
            }
            else {
                // The last bucket is never closed inside the loop, so it is flushed here.
                if (this.register != null) {
                    this.register.aggregation();
                }
            }
            
            EtdStatusAggregation res = new EtdStatusAggregation();

            res.device = this.identifier;
            res.name = this.name;
            res.section = this.section >= 0;
            if (res.section) {
                res.number = this.section;
            }
            else {
                res.number = this.lane;
            }
            res.timestamp1 = this.timestamp1;
            res.timestamp2 = this.timestamp2;
            res.aggregationPeriod = this.aggregationPeriod;

            // Every bucket yields one output entry, including buckets that received no data.
            for (EtdStatus status : this.lEtdStatus) {
                EtdStatusAggregationLane data = new EtdStatusAggregationLane();
                data.timestamp = status.measurementTimestamp;
                if (this.lane >= 0) {
                    data.lane = status.getLane(this.lane);
                }
                else {
                    data.lane = status.getSection(this.section);
                }
                res.ldata.add(data);
            }

            for (int i=0;i<res.ldata.size();i++) {
                EtdStatusAggregationLane laneAggregation = res.ldata.get(i);
                // A bucket without data, or without the requested lane or section, gets a blank
                // lane. Otherwise speed is rounded to the nearest integer, with ties going to the
                // even value.
                if (laneAggregation.lane == null) {
                    laneAggregation.lane = new EtdStatusLane();
                }
                else {
                    laneAggregation.lane.speed = Math.rint(laneAggregation.lane.speed);
                }
            }

            return res;
        }
        catch (ServerException e) {
            e.printStackTrace();
            throw e;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new ServerException(e);
        }
        finally {
            // Errors while closing the result set are ignored so they cannot hide the outcome
            // above.
            try {
                rs.close();
            } catch (Exception f) {}
        }
    }

    /**
     * Needs etd set. It fixes the bucket length, checks the range and builds the empty slots that
     * Register later fills.
     */
    private void initialise() throws ServerException, Exception {
        this.etdPeriod = this.etd.getDeviceInformation().period;
        if (this.aggregationPeriod == 0) {
            this.aggregationPeriod = this.etdPeriod;
        }

        // With a 60 s device period, 300 is accepted and 90 is refused.
        if (this.aggregationPeriod % this.etdPeriod != 0) {
            throw new ServerException(Shared.getMessage(this.language, "Selected period must be multiple of traffic counter period"));
        }
        if (this.timestamp1 > this.timestamp2) {
            throw new ServerException(Shared.getMessage(this.language, "From timestamp must be lower than to timestamp"));
        }

        // Both bounds are rounded down to multiples of the bucket length counted from the epoch.
        // With 900 s buckets, 10:07 to 11:52 becomes 10:00 to 11:45, giving 7 buckets; the quarter
        // after 11:45 is not included. Equal aligned bounds give 0 buckets.
        this.timestamp1 = this.timestamp1 - this.timestamp1 % (1000 * this.aggregationPeriod);
        this.timestamp2 = this.timestamp2 - this.timestamp2 % (1000 * this.aggregationPeriod);
        this.numberOfPeriods = (int) ((this.timestamp2 - this.timestamp1) / (1000 * this.aggregationPeriod));

        // Requests above this bucket count are refused before any slot array is allocated.
        if (this.numberOfPeriods > 133920) {
            throw new ServerException(Shared.getMessage(this.language, "Result would produce too much registers. Select lower date range or higher period"));
        }

        this.lEtdStatus = new EtdStatus[this.numberOfPeriods];

        // Slot i starts at timestamp1 + i buckets, with status 0 and the bucket length as its
        // period. Its lanes, sections and total are filled only if a Register for i is flushed.
        long timestamp = this.timestamp1;
        for (int i=0;i<this.numberOfPeriods;i++) {
            this.lEtdStatus[i] = new EtdStatus();
            this.lEtdStatus[i].measurementTimestamp = timestamp;
            this.lEtdStatus[i].status = 0;
            this.lEtdStatus[i].period = this.aggregationPeriod;
            timestamp += 1000 * this.aggregationPeriod;
        }
    }

    /**
     * Snapshots for one bucket position. mstatus always holds at least one status when aggregation
     * runs, because generate creates each Register just before a put.
     */
    private class Register {
        public HashMap<Long, EtdStatus> mstatus = new HashMap<>();
        public int position;

        public Register(int position) {
            this.position = position;
        }

        /**
         * Merges all snapshots of the bucket into the first one and stores that merged status in
         * the bucket's slot. Lanes, sections and the total are handled in turn with the same
         * rules.
         */
        public void aggregation() {
            int totalMeasurements = aggregationPeriod / etd.getDeviceInformation().period;
            int correctMeasurements = 0;
            // HashMap value order is not time order, so the snapshot used as the accumulator is
            // whichever comes first here.
            ArrayList<EtdStatus> lstatus = new ArrayList<>(this.mstatus.values());
            EtdStatus etdStatus = lstatus.get(0);

            for (int i=0;i<etdStatus.llane.size();i++) {
                int totalMeasurementsLane = etdStatus.llane.get(i).totalMeasurements;
                int correctMeasurementsLane = etdStatus.llane.get(i).correctMeasurements;
                int apuntes = 0;
                // Measurement counts are summed from every snapshot. Counts, speeds, occupancy and
                // histograms are added only from snapshots with correctMeasurements > 0; the
                // accumulator's own values are always kept. An exception on one snapshot skips
                // whatever of its contribution remains for this lane.
                for (int j=1;j<lstatus.size();j++) {
                    try {
                        totalMeasurementsLane += lstatus.get(j).llane.get(i).totalMeasurements;
                        correctMeasurementsLane += lstatus.get(j).llane.get(i).correctMeasurements;
                        if (lstatus.get(j).llane.get(i).correctMeasurements > 0) {
                            if (apuntes++ == 0) {
                                // On the first merge the accumulator's mean speed and occupancy
                                // become sums by multiplying with its counting. For example,
                                // counting 10 at speed 80 merged with counting 30 at speed 60
                                // gives 800 + 1800 = 2600, and then 2600 / 40 = 65 below.
                                etdStatus.llane.get(i).speed *= etdStatus.llane.get(i).counting;
                                etdStatus.llane.get(i).occupancy *= etdStatus.llane.get(i).counting;
                            }
                            etdStatus.llane.get(i).counting += lstatus.get(j).llane.get(i).counting;
                            etdStatus.llane.get(i).unclassified += lstatus.get(j).llane.get(i).unclassified;
                            // Speed and occupancy are added weighted by their counting (the
                            // accumulator's own at the first merge above). The sum is divided by
                            // the total counting below to get a count-weighted mean.
                            etdStatus.llane.get(i).speed += (lstatus.get(j).llane.get(i).counting * lstatus.get(j).llane.get(i).speed);
                            etdStatus.llane.get(i).occupancy += (lstatus.get(j).llane.get(i).counting * lstatus.get(j).llane.get(i).occupancy);
                            for (int k=0;k<etdStatus.llane.get(i).lengths.length; k++) {
                                etdStatus.llane.get(i).lengths[k] += lstatus.get(j).llane.get(i).lengths[k];
                            }
                            for (int k=0;k<etdStatus.llane.get(i).speeds.length; k++) {
                                etdStatus.llane.get(i).speeds[k] += lstatus.get(j).llane.get(i).speeds[k];
                            }
                            for (int k=0;k<etdStatus.llane.get(i).speedxlength.length; k++) {
                                for (int l=0;l<etdStatus.llane.get(i).speedxlength[k].length; l++) {
                                    etdStatus.llane.get(i).speedxlength[k][l] += lstatus.get(j).llane.get(i).speedxlength[k][l];
                                }
                            }
                        }
                    }
                    catch (Exception e) {}
                }
                correctMeasurements = Math.max(correctMeasurements, correctMeasurementsLane);

                // Only merged values are averaged and truncated. A bucket with one contributing
                // snapshot keeps its speed and occupancy exactly as stored.
                if (apuntes > 0) {
                    if (etdStatus.llane.get(i).counting > 0) {
                        etdStatus.llane.get(i).speed = etdStatus.llane.get(i).speed / etdStatus.llane.get(i).counting;
                        etdStatus.llane.get(i).occupancy = etdStatus.llane.get(i).occupancy / etdStatus.llane.get(i).counting;
                    }

                    // Speed is cut to a whole number and occupancy to one decimal, both toward
                    // zero, for example 65.87 becomes 65 and 12.37 becomes 12.3.
                    etdStatus.llane.get(i).speed = (int) etdStatus.llane.get(i).speed;
                    int occupancy = (int) (etdStatus.llane.get(i).occupancy * 10);
                    etdStatus.llane.get(i).occupancy = occupancy / 10.0F;
                }

                // Length and distance are not merged; the accumulator's own values are cut to one
                // decimal whether or not any merge happened.
                int length = (int) (etdStatus.llane.get(i).length * 10);
                etdStatus.llane.get(i).length = length / 10.0;

                int distance = (int) (etdStatus.llane.get(i).distance * 10);
                etdStatus.llane.get(i).distance = distance / 10.0;

                try {
                    EtdStatusLane aux = etdStatus.llane.get(i);
                    aux.correctMeasurements = correctMeasurementsLane;
                    aux.totalMeasurements = totalMeasurementsLane;
                    // The accumulator lane itself, with summed measurement counts, is appended to
                    // the slot, so slot lanes follow the accumulator's lane order.
                    lEtdStatus[this.position].llane.add(aux);
                }
                catch (Exception e) {}
            }

            // Sections follow the same merge, averaging and truncation rules as lanes and are
            // appended to the slot's section list.
            for (int i=0;i<etdStatus.lsection.size();i++) {
                int totalMeasurementsSection = etdStatus.lsection.get(i).totalMeasurements;
                int correctMeasurementsSection = etdStatus.lsection.get(i).correctMeasurements;
                int apuntes = 0;
                for (int j=1;j<lstatus.size();j++) {
                    try {
                        totalMeasurementsSection += lstatus.get(j).lsection.get(i).totalMeasurements;
                        correctMeasurementsSection += lstatus.get(j).lsection.get(i).correctMeasurements;
                        if (lstatus.get(j).lsection.get(i).correctMeasurements > 0) {
                            if (apuntes++ == 0) {
                                etdStatus.lsection.get(i).speed *= etdStatus.lsection.get(i).counting;
                                etdStatus.lsection.get(i).occupancy *= etdStatus.lsection.get(i).counting;
                            }
                            etdStatus.lsection.get(i).counting += lstatus.get(j).lsection.get(i).counting;
                            etdStatus.lsection.get(i).unclassified += lstatus.get(j).lsection.get(i).unclassified;
                            etdStatus.lsection.get(i).speed += (lstatus.get(j).lsection.get(i).counting * lstatus.get(j).lsection.get(i).speed);
                            etdStatus.lsection.get(i).occupancy += (lstatus.get(j).lsection.get(i).counting * lstatus.get(j).lsection.get(i).occupancy);
                            for (int k=0;k<etdStatus.lsection.get(i).lengths.length; k++) {
                                etdStatus.lsection.get(i).lengths[k] += lstatus.get(j).lsection.get(i).lengths[k];
                            }
                            for (int k=0;k<etdStatus.lsection.get(i).speeds.length; k++) {
                                etdStatus.lsection.get(i).speeds[k] += lstatus.get(j).lsection.get(i).speeds[k];
                            }
                            for (int k=0;k<etdStatus.lsection.get(i).speedxlength.length; k++) {
                                for (int l=0;l<etdStatus.lsection.get(i).speedxlength[k].length; l++) {
                                    etdStatus.lsection.get(i).speedxlength[k][l] += lstatus.get(j).lsection.get(i).speedxlength[k][l];
                                }
                            }
                        }
                    }
                    catch (Exception e) {}
                }

                correctMeasurements += correctMeasurementsSection;

                if (apuntes > 0) {
                    if (etdStatus.lsection.get(i).counting > 0) {
                        etdStatus.lsection.get(i).speed = etdStatus.lsection.get(i).speed / etdStatus.lsection.get(i).counting;
                        etdStatus.lsection.get(i).occupancy = etdStatus.lsection.get(i).occupancy / etdStatus.lsection.get(i).counting;
                    }

                    etdStatus.lsection.get(i).speed = (int) (etdStatus.lsection.get(i).speed);
                    int occupancy = (int) (etdStatus.lsection.get(i).occupancy * 10);
                    etdStatus.lsection.get(i).occupancy = occupancy / 10.0F;
                }

                int length = (int) (etdStatus.lsection.get(i).length * 10);
                etdStatus.lsection.get(i).length = length / 10.0;

                int distance = (int) (etdStatus.lsection.get(i).distance * 10);
                etdStatus.lsection.get(i).distance = distance / 10.0;

                try {
                    EtdStatusLane aux = etdStatus.lsection.get(i);
                    aux.correctMeasurements = correctMeasurementsSection;
                    aux.totalMeasurements = totalMeasurementsSection;
                    lEtdStatus[this.position].lsection.add(aux);
                }
                catch (Exception e) {}
            }

            // The total is merged directly into the accumulator's total. If that total is null,
            // each iteration fails and is skipped, and the null check below leaves the slot's
            // total unset.
            int apuntes = 0;
            for (int j=1;j<lstatus.size();j++) {
                try {
                    etdStatus.total.totalMeasurements += lstatus.get(j).total.totalMeasurements;
                    etdStatus.total.correctMeasurements += lstatus.get(j).total.correctMeasurements;
                    if (lstatus.get(j).total.correctMeasurements > 0) {
                        if (apuntes++ == 0) {
                            etdStatus.total.speed *= etdStatus.total.counting;
                            etdStatus.total.occupancy *= etdStatus.total.counting;
                        }
                        etdStatus.total.counting += lstatus.get(j).total.counting;
                        etdStatus.total.unclassified += lstatus.get(j).total.unclassified;
                        etdStatus.total.speed += (lstatus.get(j).total.counting * lstatus.get(j).total.speed);
                        etdStatus.total.occupancy += (lstatus.get(j).total.counting * lstatus.get(j).total.occupancy);
                        for (int k=0;k<etdStatus.total.lengths.length; k++) {
                            etdStatus.total.lengths[k] += lstatus.get(j).total.lengths[k];
                        }
                        for (int k=0;k<etdStatus.total.speeds.length; k++) {
                            etdStatus.total.speeds[k] += lstatus.get(j).total.speeds[k];
                        }
                        for (int k=0;k<etdStatus.total.speedxlength.length; k++) {
                            for (int l=0;l<etdStatus.total.speedxlength[k].length; l++) {
                                etdStatus.total.speedxlength[k][l] += lstatus.get(j).total.speedxlength[k][l];
                            }
                        }
                    }
                }
                catch (Exception e) {}
            }
            
            if (etdStatus.total != null) {
                if (apuntes > 0) {
                    if (etdStatus.total.counting > 0) {
                        etdStatus.total.speed = etdStatus.total.speed / etdStatus.total.counting;
                        etdStatus.total.occupancy = etdStatus.total.occupancy / etdStatus.total.counting;
                    }

                    etdStatus.total.speed = (int) (etdStatus.total.speed);
                    int occupancy = (int) (etdStatus.total.occupancy * 10);
                    etdStatus.total.occupancy = occupancy / 10.0F;
                }

                int length = (int) (etdStatus.total.length * 10);
                etdStatus.total.length = length / 10.0;

                int distance = (int) (etdStatus.total.distance * 10);
                etdStatus.total.distance = distance / 10.0;

                try {
                    // The slot takes the accumulator's total object itself, merged in place above.
                    lEtdStatus[this.position].total = etdStatus.total;
                }
                catch (Exception e) {}
            }
        }
    }
}
