/*
 * A lane's number and the number of its opposite lane.
 */
package art.library.model.devices.etd.information;

public class EtdInformationLane
{
  public int number = 0;
  public int oppositeLane = 0;
}
