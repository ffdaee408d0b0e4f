/*
 * One aggregation period's figures for a lane, with its timestamp.
 */
package art.library.model.devices.etd.status;

public class EtdStatusAggregationLane
{
  public long timestamp = 0;
  public EtdStatusLane lane = null;
}
