// Stands in for the DGT ERU server that ControllerEtdDgtEru asks over interop for getEtdEya (state
// and alarms) and getEtdDup (traffic data) of one ETD. Every reply is computed from the input file,
// read again on each request, so it can be edited while the stand-in runs. Input lines:
//   etd 3                        etd number the replies carry (default: the one asked for)
//   state online                 online | offline | abnormal
//   alarms open_door ...         terminal open_door mains_voltage_error batteries_low
//                                power_stopped batteries_disconnected clock_failure
//   failed 2 ...                 sensors (lanes in order, from 1) that report a failure
//   date 2024-03-15 10:15:00     start of the period; without it the data is not available
//   lane N count occupancy speed length distance direction lengthBins speedBins
//                                e.g. "lane 1 100 12 85 45 30 1 90,10 5,60,35"
package standin;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.servers.controller.ControllerListener;
import art.servers.controller.ListenerImplementation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EruServer extends ListenerImplementation implements AutoCloseable {

	private static final List<String> ALARMS = Arrays.asList("terminal", "open_door", "mains_voltage_error", "batteries_low", "power_stopped", "batteries_disconnected", "clock_failure");

	private final ControllerListener listener;
	private final Path input;

	public EruServer(int port, Path input) throws Exception {
		this.listener = new ControllerListener(port);
		this.input = input;
	}

	public int getPort() {
		return listener.getPort();
	}

	public EruServer start() {
		listener.setListenerImplementation(this);
		listener.start();
		return this;
	}

	public void close() throws Exception {
		listener.close();
	}

	public InteropResponse getEtdEya(InteropParameters parameters) throws Exception {
		return new InteropResponse(answer("getEtdEya", parameters));
	}

	public InteropResponse getEtdDup(InteropParameters parameters) throws Exception {
		return new InteropResponse(answer("getEtdDup", parameters));
	}

	/** The reply's values, one byte each: [1, etd number, information...]. */
	private Integer[] answer(String operation, InteropParameters parameters) throws Exception {
		List<Integer> v = new ArrayList<>(Arrays.asList(1, Integer.parseInt((String) parameters.getParameterValue("etd"))));
		List<String[]> lanes = new ArrayList<>();
		int state = 1, alarms = 0;
		List<String> failed = new ArrayList<>();
		String[] date = null;
		for (String line : Files.readAllLines(input)) {
			String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
			switch (f[0]) {
				case "etd": v.set(1, Integer.parseInt(f[1])); break;
				case "state": state = f[1].equals("offline") ? 2 : f[1].equals("abnormal") ? 4 : 1; break;
				case "alarms": for (int i = 1; i < f.length; i++) alarms |= 1 << ALARMS.indexOf(f[i]); break;
				case "failed": failed.addAll(Arrays.asList(f).subList(1, f.length)); break;
				case "date": date = (f[1] + "-" + f[2]).split("[-:]"); break;
				case "lane": lanes.add(f); break;
			}
		}
		if (operation.equals("getEtdEya")) {
			v.addAll(Arrays.asList(state, alarms, lanes.size()));
			for (int i = 1; i <= lanes.size(); i++) v.addAll(Arrays.asList(1, failed.contains("" + i) ? 1 : 0));
		} else {
			v.add(date == null ? 0 : 1);
			if (date == null) return v.toArray(new Integer[0]);
			int year = Integer.parseInt(date[0]);
			v.addAll(Arrays.asList(Integer.parseInt(date[2]), Integer.parseInt(date[1]), year & 0xFF, year >> 8));
			for (int i = 3; i < 6; i++) v.add(Integer.parseInt(date[i]));
			v.addAll(Arrays.asList(0, 0, 0, 1, 1, lanes.size()));
			for (String[] f : lanes) {
				int count = Integer.parseInt(f[2]);
				v.addAll(Arrays.asList(Integer.parseInt(f[1]), count & 0xFF, count >> 8, Integer.parseInt(f[3]), 0, 0));
				for (int i : new int[] { 7, 4, 5, 6 }) v.add(Integer.parseInt(f[i]));
				v.add(2);
				for (int c = 0; c < 2; c++) {
					String[] bins = f[8 + c].split(",");
					v.addAll(Arrays.asList(c + 1, bins.length));
					for (String bin : bins) v.addAll(Arrays.asList(Integer.parseInt(bin) & 0xFF, Integer.parseInt(bin) >> 8));
				}
			}
		}
		return v.toArray(new Integer[0]);
	}

	public static void main(String[] args) throws Exception {
		new EruServer(Integer.parseInt(args[0]), Path.of(args[1])).start();
		System.out.println("ERU server stand-in on port " + args[0] + ", input " + args[1]);
		Thread.currentThread().join();
	}
}
