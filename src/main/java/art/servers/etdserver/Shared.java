/*
 * Holds the ETD server's process-wide state: command-line flags, the running DPS controllers, and
 * two helpers that roll lane measurements up into section and whole-device totals. setSectionsData
 * sums only the lanes listed for each section, while setTotalData sums every lane in the status.
 * Both compute speed and occupancy as count-weighted integer averages and leave them at 0 when
 * nothing was counted.
 */
package art.servers.etdserver;

import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.information.EtdInformationSection;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.servers.etdserver.controller.ControllerDPS;

import java.util.ArrayList;
import java.util.List;

public class Shared extends art.servers.Shared
{
  /**
   * Filled by EtdServer.main in configuration order.
   */
  public static List<ControllerDPS> lcontrollerDPS = new ArrayList<ControllerDPS>();
  
  public static boolean logDPS = false;
  
  public static String deviceLog = null;
  
  public static String etdLog = null;
  
  public static boolean testVigicat = false; 
  
  public static Model getModel()
  {
    return (Model)model;
  }  

  public static ControllerDPS getControllerDPS(String identifier)
  {
    for(ControllerDPS controller : lcontrollerDPS)
    {
      // The match is case-insensitive; with duplicate identifiers the first controller wins, and
      // the method returns null when none match.
      if(controller.getConfigurationDPS().identifier.equalsIgnoreCase(identifier)) return controller;
    }
    return null;
  }
  
  /**
   * Speed is a count-weighted average, for example lanes with counting 10 at speed 80 and counting
   * 30 at speed 60 give (800+1800)/40 = 65. Each lane speed is cast to int before weighting, and
   * the final division truncates.
   */
  public static void setSectionsData(Etd etdData)
  {
    try
    {
      List<EtdStatusLane> lstatusSection = etdData.getDeviceStatus().lsection;
      for(EtdStatusLane sectionStatus : lstatusSection)
      {
        // The section's information lists the lane numbers to look up in the device status.
        EtdInformationSection sectionInformation = etdData.getDeviceInformation().getSection(sectionStatus.number);
        
        int countingSum = 0;
        int speedSum = 0;
        int occupancySum = 0;  
        int unclassifiedSum = 0;
        
        for(Integer lane : sectionInformation.llane)
        {
          EtdStatusLane laneStatus =  etdData.getDeviceStatus().getLane(lane);        
          
          countingSum += laneStatus.counting;            
          speedSum += (laneStatus.counting * (int)laneStatus.speed);
          occupancySum += (laneStatus.counting * (int)laneStatus.occupancy);
          unclassifiedSum += laneStatus.unclassified;
          
          //Lengths
          for(int l=0;l<sectionStatus.lengths.length;l++)
          {
            try
            {
              // Class counts are added onto the section's existing array values, which are never
              // zeroed here, so they must start at zero for a true sum. A lane array shorter than
              // the section's throws on that bin, and the bin is skipped.
              sectionStatus.lengths[l] = sectionStatus.lengths[l] + laneStatus.lengths[l];
            }
            catch(Exception e){}
          }
          //Speeds
          for(int l=0;l<sectionStatus.speeds.length;l++)
          {
            try
            {
              sectionStatus.speeds[l] = sectionStatus.speeds[l] + laneStatus.speeds[l];
            }
            catch(Exception e){}
          }
          //Speedxlength
          for(int l=0;l<sectionStatus.speedxlength.length;l++)
          {
            for(int s=0;s<sectionStatus.speedxlength[l].length;s++)
            {
              try
              {
                sectionStatus.speedxlength[l][s] = sectionStatus.speedxlength[l][s] + laneStatus.speedxlength[l][s];
              }
              catch(Exception e){}
            }
          }          
        }
        sectionStatus.counting = countingSum;
        sectionStatus.unclassified = unclassifiedSum;
        // Both measurement counts are set to the number of lanes in the section.
        sectionStatus.totalMeasurements = sectionInformation.llane.size();
        sectionStatus.correctMeasurements = sectionInformation.llane.size();
        sectionStatus.speed = 0;
        sectionStatus.occupancy = 0;
        // Guards the division, so a section with no vehicles reports speed and occupancy 0.
        if(countingSum > 0)
        {
          sectionStatus.speed = ((speedSum/countingSum));
          sectionStatus.occupancy = ((occupancySum/countingSum));
        }
      }
    }
    catch(Exception e)
    {
      // An exception, such as a missing section or lane, ends all remaining sections; sections
      // already processed keep their values.
      e.printStackTrace();
    }
  }
  
  /**
   * Same averaging as setSectionsData, but over every lane status, with the result written into
   * the device total.
   */
  public static void setTotalData(Etd etdData)
  {
    try
    {
      EtdStatusLane total = etdData.getDeviceStatus().total;
      
      int countingSum = 0;
      int speedSum = 0;
      int occupancySum = 0;  
      int unclassifiedSum = 0;      
      
      List<EtdStatusLane> lstatusLane = etdData.getDeviceStatus().llane;
      for(EtdStatusLane laneStatus : lstatusLane)
      {
        countingSum += laneStatus.counting;            
        speedSum += (laneStatus.counting * (int)laneStatus.speed);
        occupancySum += (laneStatus.counting * (int)laneStatus.occupancy);
        unclassifiedSum += laneStatus.unclassified;
        
        //Lengths
        for(int l=0;l<laneStatus.lengths.length;l++)
        {
          try
          {
            total.lengths[l] = total.lengths[l] + laneStatus.lengths[l];
          }
          catch(Exception e){}
        }
        //Speeds
        for(int l=0;l<laneStatus.speeds.length;l++)
        {
          try
          {
            total.speeds[l] = total.speeds[l] + laneStatus.speeds[l];
          }
          catch(Exception e){}
        }
        //Speedxlength
        for(int l=0;l<laneStatus.speedxlength.length;l++)
        {
          for(int s=0;s<laneStatus.speedxlength[l].length;s++)
          {
            try
            {
              total.speedxlength[l][s] = total.speedxlength[l][s] + laneStatus.speedxlength[l][s];
            }
            catch(Exception e){}
          }
        }
      }
      total.counting = countingSum;
      total.unclassified = unclassifiedSum;
      // Measurement counts come from the lanes in the device information, not from the lane status
      // list.
      total.totalMeasurements = etdData.getDeviceInformation().lLane.size();
      total.correctMeasurements = etdData.getDeviceInformation().lLane.size();
      total.speed = 0;
      total.occupancy = 0;
      if(countingSum > 0)
      {
        total.speed = ((speedSum/countingSum));
        total.occupancy = ((occupancySum/countingSum));
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }  
}
