/*
 * Describes a traffic counter: its name, protocol and limits, how to reach it directly or through
 * an ERU server, and its lanes, sections, and length and speed classes. getSection finds a section
 * by its number.
 */
package art.library.model.devices.etd;

import art.library.model.devices.DeviceInformation;
import art.library.model.devices.etd.information.EtdClassification;
import art.library.model.devices.etd.information.EtdInformationLane;
import art.library.model.devices.etd.information.EtdInformationSection;

import java.util.ArrayList;
import java.util.List;

/**
 * What a counter is and how it is reached; polling and period are in seconds.
 */
public class EtdInformation extends DeviceInformation
{
  public String name = null;
  public String protocol = null;
  public int speedLimit = 0;
  /**
   * Both default to 60 s when a model entry leaves them out.
   */
  public int polling = 60;
  public int period = 60;
  public int realTimeSavingPeriods = 0;
  public String serialNumber = null;
  public String firmwareVersion = null;
  public String associatedDevice = null;
  /**
   * The connection objects and the lists start non-null, so a model entry that omits them reads as
   * empty ones.
   */
  public EtdConnection connection = new EtdConnection();
  public EtdConnectionEru connectionEru = new EtdConnectionEru();
  public List<EtdInformationLane> lLane = new ArrayList<EtdInformationLane>();
  public List<EtdInformationSection> lSection = new ArrayList<EtdInformationSection>();
  public List<EtdClassification> lLengthClassification = new ArrayList<EtdClassification>();
  public List<EtdClassification> lSpeedClassification = new ArrayList<EtdClassification>();

  public String getName()
  {
    return name;
  }

  public EtdInformationSection getSection(int number)
  {
    for (EtdInformationSection section : lSection)
    {
      // Returns the first section with that number, or null when none matches.
      if (section.number == number) return section;
    }
    return null;
  }
}
