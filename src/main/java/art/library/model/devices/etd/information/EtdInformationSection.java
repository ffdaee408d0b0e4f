package art.library.model.devices.etd.information;

import java.util.ArrayList;
import java.util.List;

/**
 * A section groups lanes by their numbers.
 */
public class EtdInformationSection
{
  public int number = 0;
  /**
   * Lane numbers, matching EtdInformationLane.number.
   */
  public List<Integer> llane = new ArrayList<Integer>();
}
