/*
 * Holds one period's counting figures for a counter, with lane and section entries found by number
 * through one shared linear search.
 */
package art.library.model.devices.etd;

import art.library.model.devices.DeviceStatus;
import art.library.model.devices.etd.status.EtdStatusLane;

import java.util.ArrayList;
import java.util.List;

/**
 * One period's figures: per lane, per section and in total; period in seconds.
 */
public class EtdStatus extends DeviceStatus
{
  public int period = 0;
  public int status = 0;
  public List<EtdStatusLane> llane = new ArrayList<EtdStatusLane>();
  public List<EtdStatusLane> lsection = new ArrayList<EtdStatusLane>();
  public EtdStatusLane total = null;

  public EtdStatusLane getLane(int number)
  {
    return find(llane, number);
  }

  public EtdStatusLane getSection(int number)
  {
    return find(lsection, number);
  }

  /**
   * Returns the first entry with that number, or null; lanes and sections are kept in separate
   * lists, so the same number can appear in both.
   */
  private static EtdStatusLane find(List<EtdStatusLane> list, int number)
  {
    for (EtdStatusLane lane : list)
    {
      if (lane.number == number) return lane;
    }
    return null;
  }
}
