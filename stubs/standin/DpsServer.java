// Stands in for the DPS server: it stores its DPS devices (with their alarms) in the database, where
// the ETD server reads them, and answers "getVehicles" (service "dps") with the vehicles its DPS saw
// after the asked timestamp. Vehicles come from the input file, timed from the stand-in's start.
package standin;

import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.dps.DPS;
import art.library.model.devices.dps.DPSInformation;
import art.library.model.devices.dps.types.DPSVehicle;
import art.servers.controller.ControllerDatabase;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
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
public class DpsServer implements AutoCloseable
{
  private final ServerSocket serverSocket;
  private final List<String[]> lvehicle = new ArrayList<String[]>();
  private final long start;
  private long every = 0;

  public DpsServer(int port, String database, List<String> input, long start) throws Exception
  {
    this.start = start;
    serverSocket = new ServerSocket(port);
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
    return serverSocket.getLocalPort();
  }

  public DpsServer start()
  {
    new Thread(() -> {
      while (!serverSocket.isClosed())
      {
        try
        {
          Socket socket = serverSocket.accept();
          new Thread(() -> serve(socket)).start();
        }
        catch (Exception e) {}
      }
    }).start();
    return this;
  }

  public void close() throws Exception
  {
    serverSocket.close();
  }

  private void serve(Socket socket)
  {
    try (Socket s = socket)
    {
      BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
      PrintWriter writer = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
      String line;
      while ((line = reader.readLine()) != null)
      {
        String identifier = null, operation = null;
        long from = 0;
        for (JsonNode parameter : Serialization.mapper.readTree(line).get("parameters"))
        {
          String name = parameter.get("name").asText(), value = parameter.get("value").asText();
          if (name.equals("identifier")) identifier = value;
          else if (name.equals("operation")) operation = value;
          else if (name.equals("timestamp")) from = Long.parseLong(value);
        }
        if ("getVehicles".equals(operation)) writer.println(Serialization.serialize(new InteropResponse(getVehicles(identifier, from).toArray())));
        else writer.println(Serialization.mapper.createObjectNode().put("error", "Unknown operation " + operation));
      }
    }
    catch (Exception e) {}
  }

  /**
   * The vehicles of that DPS seen after from and up to now.
   */
  private List<DPSVehicle> getVehicles(String identifier, long from)
  {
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
    return result;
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
