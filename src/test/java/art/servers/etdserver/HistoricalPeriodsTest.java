/*
 * Publishes ten one-minute statuses for a single ETD straight into the model in a @BeforeAll, then
 * asks getAggregationData for 300 s periods over a 15-minute range. Each period's counting, speed
 * and occupancy are compared with sums worked by hand from the per-minute formulas. Both tests
 * read the statuses stored once before them. The error test checks three refused requests by their
 * exception messages.
 */
package art.servers.etdserver;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.EtdStatus;
import art.library.model.devices.etd.status.EtdStatusAggregation;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.servers.TestServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * getAggregationData through the listener, on statuses the model stored for a device with no
 * controller (protocol NONE): ten 60 s statuses aggregated into 300 s periods.
 */
public class HistoricalPeriodsTest
{
  /**
   * Rounds 1700000000000 down to a whole hour. The remainder modulo 3600000 is 800000, so T0 =
   * 1699999200000, and 300 s periods counted from T0 line up with the minutes stored below.
   */
  static final long T0 = 1700000000000L - 1700000000000L % 3600000;

  @BeforeAll
  static void publish() throws Exception
  {
    TestServer.start("[{\"identifier\": \"etd-agg-1\", \"name\": \"Agg\", \"protocol\": \"NONE\", \"period\": 60,"
        + " \"lLane\": [{\"number\": 1}, {\"number\": 2}], \"lSection\": [{\"number\": 1, \"llane\": [1, 2]}]}]");
    Etd etd = TestServer.etd("etd-agg-1");
    for (int k = 0; k < 10; k++)
    {
      // Each update carries a cloned device whose status holds only this minute's values, so the
      // model gets ten separate statuses at T0 + 0, 60000, …, 540000 ms.
      Etd clone = (Etd) Serialization.clone(etd);
      clone.status = new EtdStatus();
      clone.status.measurementTimestamp = T0 + k * 60000L;
      clone.status.period = 60;
      clone.status.llane.add(lane(1, k + 1, 60 + k, 5 + k));
      clone.status.llane.add(lane(2, 2 * k + 1, 90 - 3 * k, 10));
      // The section is built with the lane helper, where 1 is the section number. Its counting 3k
      // + 2 gives 40 for k = 0..4 and 115 for k = 5..9.
      clone.status.lsection.add(lane(1, 3 * k + 2, 80, 7.5f));
      art.servers.Shared.model.updateDevice(etd, clone);
    }
  }

  static EtdStatusLane lane(int number, int counting, double speed, float occupancy)
  {
    EtdStatusLane lane = new EtdStatusLane();
    lane.number = number;
    lane.counting = counting;
    lane.speed = speed;
    lane.occupancy = occupancy;
    lane.totalMeasurements = 1;
    lane.correctMeasurements = 1;
    return lane;
  }

  static EtdStatusAggregation aggregate(String... selection) throws Exception
  {
    // Asks for T0 to T0 + 900000 in 300 s steps, which makes three periods; the data ends at
    // minute 9, so the third period is empty. selection supplies one name/value pair, such as lane
    // and 2.
    String[] parameters = { "etd", "etd-agg-1", "from", "" + T0, "to", "" + (T0 + 900000), "aggregationPeriod", "300", selection[0], selection[1] };
    return (EtdStatusAggregation) TestServer.query("getAggregationData", parameters).getValue()[0];
  }

  // Expected: counts summed, speed and occupancy weighted by counting (speed whole, occupancy to
  // one decimal), over k = 0..4 and 5..9; the third period of the range has no data.
  static void check(EtdStatusAggregation result, int[] counting, int[] speed, float[] occupancy)
  {
    assertEquals(3, result.ldata.size());
    for (int p = 0; p < 3; p++)
    {
      // Each period is stamped with its start: T0, T0 + 300000 and T0 + 600000.
      assertEquals(T0 + p * 300000L, result.ldata.get(p).timestamp);
      assertEquals(counting[p], result.ldata.get(p).lane.counting);
      assertEquals(speed[p], result.ldata.get(p).lane.speed);
      assertEquals(occupancy[p], result.ldata.get(p).lane.occupancy);
    }
  }

  /**
   * The second lane 2 period, k = 5..9, has counts 11, 13, 15, 17, 19 (75) and speeds 75, 72, 69,
   * 66, 63, giving 5115/75 = 68.2, expected as 68.
   */
  @Test
  void aggregatesLaneAndSection() throws Exception
  {
    // lane 2, k=0..4: counts 1,3,5,7,9 (25), speeds 90,87,84,81,78: 2040/25 = 81.6
    check(aggregate("lane", "2"), new int[] { 25, 75, 0 }, new int[] { 81, 68, 0 }, new float[] { 10, 10, 0 });
    // lane 1, k=0..4: counts 1..5 (15), speeds 60..64: 940/15 = 62.6; occupancies 5..9: 115/15 = 7.66
    EtdStatusAggregation lane = aggregate("lane", "1");
    // In the second lane 1 period, k = 5..9, counts 6..10 (40) and speeds 65..69 give 2690/40 =
    // 67.25; occupancies 10..14 give 490/40 = 12.25, expected as 12.2.
    check(lane, new int[] { 15, 40, 0 }, new int[] { 62, 67, 0 }, new float[] { 7.6f, 12.2f, 0 });
    // A lane selection comes back flagged with section false, a section selection with true.
    assertEquals(false, lane.section);
    EtdStatusAggregation section = aggregate("section", "1");
    // Section speed and occupancy are the same every minute, so weighting by counting leaves them
    // at 80 and 7.5.
    check(section, new int[] { 40, 115, 0 }, new int[] { 80, 80, 0 }, new float[] { 7.5f, 7.5f, 0 });
    assertEquals(true, section.section);
  }

  @Test
  void errors() throws Exception
  {
    // 90 s is not a multiple of the device's 60 s period.
    assertEquals("Selected period must be multiple of traffic counter period", assertThrows(Exception.class,
        () -> TestServer.query("getAggregationData", "etd", "etd-agg-1", "from", "" + T0, "to", "" + (T0 + 600000), "lane", "1", "aggregationPeriod", "90")).getMessage());
    // from, T0 + 540000, lies after to, T0.
    assertEquals("From timestamp must be lower than to timestamp", assertThrows(Exception.class,
        () -> TestServer.query("getAggregationData", "etd", "etd-agg-1", "from", "" + (T0 + 540000), "to", "" + T0, "lane", "1", "aggregationPeriod", "300")).getMessage());
    // The hour a day before T0 holds no stored status.
    assertEquals("No data available in selected time range", assertThrows(Exception.class,
        () -> TestServer.query("getAggregationData", "etd", "etd-agg-1", "from", "" + (T0 - 86400000), "to", "" + (T0 - 82800000), "lane", "1", "aggregationPeriod", "300")).getMessage());
  }
}
