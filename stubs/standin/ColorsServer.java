// Stands in for the colors server that M-CONTROLLER ETDs (ControllerMController) read their traffic
// data from. It registers itself in the database as the Application "colors" (its address and port)
// and answers getRealtimeTrafficData(identifier, timestamp) with the statuses of that identifier
// measured after the timestamp, oldest first. Input file, one lane of one status a line:
//   identifier yyyy-MM-dd HH:mm:ss lane counting speed occupancy length distance classes
// classes: vehicles per speed class (rows, split by ';') and length class (columns, split by ',');
// the lane's speed and length class counts are its sums, unclassified what counting leaves.
package standin;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.model.devices.Device;
import art.library.model.devices.application.Application;
import art.library.model.devices.application.ApplicationInformation;
import art.library.model.devices.etd.EtdStatus;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.servers.controller.ControllerDatabase;
import art.servers.controller.ControllerListener;
import art.servers.controller.ListenerImplementation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ColorsServer extends ListenerImplementation
{
	private final ControllerListener listener;
	private final String database;
	private final Map<String, TreeMap<Long, EtdStatus>> statuses = new HashMap<>();

	public ColorsServer(int port, Path input, String database) throws Exception
	{
		for (String line : Files.readAllLines(input))
		{
			String[] t = line.trim().split("\\s+");
			if (t.length < 10 || t[0].startsWith("#")) continue;
			long timestamp = Device.getTimestamp(t[1] + " " + t[2] + ".000");
			EtdStatus status = statuses.computeIfAbsent(t[0], k -> new TreeMap<>()).computeIfAbsent(timestamp, k -> new EtdStatus());
			status.measurementTimestamp = timestamp;
			EtdStatusLane lane = new EtdStatusLane();
			lane.number = Integer.parseInt(t[3]);
			lane.status = 1;
			lane.counting = Integer.parseInt(t[4]);
			lane.speed = Double.parseDouble(t[5]);
			lane.occupancy = Float.parseFloat(t[6]);
			lane.length = Double.parseDouble(t[7]);
			lane.distance = Double.parseDouble(t[8]);
			String[] rows = t[9].split(";");
			lane.speedxlength = new int[rows.length][];
			lane.speeds = new int[rows.length];
			lane.lengths = new int[rows[0].split(",").length];
			lane.unclassified = lane.counting;
			for (int s = 0; s < rows.length; s++)
			{
				String[] columns = rows[s].split(",");
				lane.speedxlength[s] = new int[columns.length];
				for (int l = 0; l < columns.length; l++)
				{
					int n = Integer.parseInt(columns[l]);
					lane.speedxlength[s][l] = n;
					lane.speeds[s] += n;
					lane.lengths[l] += n;
					lane.unclassified -= n;
				}
			}
			status.llane.add(lane);
		}
		listener = new ControllerListener(port);
		this.database = database;
	}

	public void start() throws Exception
	{
		ApplicationInformation information = new ApplicationInformation();
		information.identifier = "colors";
		information.serverServiceName = "colors";
		information.serverAddress = "127.0.0.1";
		information.serverPort = listener.getPort();
		new ControllerDatabase(database).timeless_store(new Application(information));
		listener.setListenerImplementation(this);
		listener.start();
	}

	public void close() throws Exception
	{
		listener.close();
	}

	public InteropResponse getRealtimeTrafficData(InteropParameters parameters) throws Exception
	{
		TreeMap<Long, EtdStatus> list = statuses.getOrDefault(parameters.getParameterValue("identifier"), new TreeMap<>());
		return new InteropResponse(list.tailMap(Long.parseLong((String) parameters.getParameterValue("timestamp")), false).values().toArray(new EtdStatus[0]));
	}

	// Arguments: PORT input-file [database URL, by default the example's]
	public static void main(String[] args) throws Exception
	{
		new ColorsServer(Integer.parseInt(args[0]), Path.of(args[1]), args.length > 2 ? args[2] : "jdbc:h2:file:./data/etdserver;AUTO_SERVER=TRUE;NON_KEYWORDS=VALUE").start();
	}
}
