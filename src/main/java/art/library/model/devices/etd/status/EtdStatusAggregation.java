package art.library.model.devices.etd.status;

import java.util.ArrayList;
import java.util.List;

/**
 * A lane's or a section's stored figures, one entry per aggregation period.
 */
public class EtdStatusAggregation
{
  public String device = null;
  public String name = null;
  /**
   * True when number is a section number, false when it is a lane number.
   */
  public boolean section = false;
  public int number = 0;
  public long timestamp1 = 0;
  public long timestamp2 = 0;
  public int aggregationPeriod = 0;
  public List<EtdStatusAggregationLane> ldata = new ArrayList<EtdStatusAggregationLane>();
}
