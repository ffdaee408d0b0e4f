// Stands in for the DPS server: it stores its DPS devices (with their alarms) in the database, where
// the ETD server reads them, and answers "getVehicles" (service "dps") with the vehicles its DPS saw
// after the asked timestamp. Vehicles come from the input file, timed from the stand-in's start.
package standin;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.model.devices.dps.DPS;
import art.library.model.devices.dps.DPSInformation;
import art.library.model.devices.dps.types.DPSVehicle;
import art.servers.controller.ControllerDatabase;
import art.servers.controller.ControllerListener;
import art.servers.controller.ListenerImplementation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Input, one item a line ('#' starts a comment):
 *   dps IDENTIFIER [ALARM...]          a DPS and its alarms set (alarm_battery, alarm_magnetometer, alarm_offline)
 *   every MS                           the vehicles repeat every MS ms (default: once)
 *   DPS LANE MS SPEED LENGTH OCCUPANCY a vehicle on that DPS lane, MS ms after the start,
 *                                      speed in km/h, length in m, occupancy in ms
 */
public class DpsServer extends ListenerImplementation
{
  private final ControllerListener listener;
  private final List<String[]> lvehicle = new ArrayList<String[]>();
  private final long start;
  private long every = 0;

  public DpsServer(int port, String database, List<String> input, long start) throws Exception
  {
    this.start = start;
    listener = new ControllerListener(port);
    ControllerDatabase controllerDatabase = new ControllerDatabase(database);
    for (String line : input)
    {
      String[] item = line.trim().split("\\s+");
      if (item[0].isEmpty() || item[0].startsWith("#")) continue;
      if (item[0].equals("every")) every = Long.parseLong(item[1]);
      else if (item[0].equals("dps"))
      {
        DPSInformation information = new DPSInformation();
        information.identifier = item[1];
        information.serverAddress = "127.0.0.1";
        information.serverPort = getPort();
        DPS dps = new DPS(information);
        for (int i = 2; i < item.length; i++) dps.setAlarm(item[i], true);
        controllerDatabase.timeless_store(dps);
      }
      else lvehicle.add(item);
    }
  }

  public int getPort()
  {
    return listener.getPort();
  }

  public DpsServer start()
  {
    listener.setListenerImplementation(this);
    listener.start();
    return this;
  }

  /**
   * The vehicles of that DPS (identifier) seen after the timestamp and up to now.
   */
  public InteropResponse getVehicles(InteropParameters parameters) throws Exception
  {
    String identifier = (String) parameters.getParameterValue("identifier");
    long from = Long.parseLong((String) parameters.getParameterValue("timestamp"));
    List<DPSVehicle> result = new ArrayList<DPSVehicle>();
    long now = System.currentTimeMillis();
    for (String[] item : lvehicle)
    {
      if (!item[0].equalsIgnoreCase(identifier)) continue;
      long timestamp = start + Long.parseLong(item[2]);
      if (every > 0 && timestamp <= from) timestamp += ((from - timestamp) / every + 1) * every;
      for (; timestamp > from && timestamp <= now; timestamp += every)
      {
        DPSVehicle vehicle = new DPSVehicle();
        vehicle.timestamp = timestamp;
        vehicle.device = item[0];
        vehicle.lane = Integer.parseInt(item[1]);
        vehicle.speed = Double.parseDouble(item[3]);
        vehicle.length = Double.parseDouble(item[4]);
        vehicle.occupancy = Float.parseFloat(item[5]);
        result.add(vehicle);
        if (every <= 0) break;
      }
    }
    return new InteropResponse(result.toArray());
  }

  /**
   * PORT INPUT-FILE [DATABASE-URL], the database by default the example's.
   */
  public static void main(String[] args) throws Exception
  {
    String database = args.length > 2 ? args[2] : "jdbc:h2:file:./data/etdserver;AUTO_SERVER=TRUE;NON_KEYWORDS=VALUE";
    new DpsServer(Integer.parseInt(args[0]), database, Files.readAllLines(Path.of(args[1])), System.currentTimeMillis()).start();
  }
}
