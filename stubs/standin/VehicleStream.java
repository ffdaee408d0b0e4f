// Stands in for a traffic counter that streams its vehicles over TCP in the Diamond ASCII dialect
// (the DIAMOND-RAW and RTMS devices): it answers the version banner (CR), the clock query (IFF)
// and the start of monitoring (M01), then sends one line per vehicle of its input file.
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Input: one vehicle a line, "lane time speed length" (time H:M:S.cc, speed in km/h, length in
 * cm); blank lines and lines starting with # are skipped. Every connection gets the whole input
 * after its M01, one line a frame, each followed by gap ms of silence (more than the device's
 * timeout, which is how the controller ends a frame). The socket is never closed by this side.
 */
public class VehicleStream implements Closeable
{
	private static final int FIRMWARE = 512; // banner PHO#512 = version 5.12, so the IFF layout of 5.x

	private final ServerSocket server;
	private final List<String> lines = new ArrayList<String>();
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private final int gap;

	public VehicleStream(int port, Path input, int gap) throws IOException
	{
		for (String line : Files.readAllLines(input))
		{
			String[] v = line.trim().split("\\s+");
			if (v.length < 4 || v[0].startsWith("#")) continue;
			lines.add("*" + Integer.parseInt(v[0]) + ": " + v[1] + " " + Double.parseDouble(v[2]) + "kph " + Integer.parseInt(v[3]) + "cm\r\n");
		}
		this.gap = gap;
		server = new ServerSocket(port);
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public VehicleStream start()
	{
		new Thread(() -> {
			try
			{
				while (true)
				{
					Socket socket = server.accept();
					clients.add(socket);
					Thread thread = new Thread(() -> serve(socket));
					thread.setDaemon(true);
					thread.start();
				}
			}
			catch (IOException e) {}
		}).start();
		return this;
	}

	public void close() throws IOException
	{
		server.close();
		for (Socket socket : clients) socket.close();
	}

	// Commands end in CR (a lone CR asks for the banner); other control bytes (RESETCOMMS, ENQ,
	// ETX) and commands with no reply here (CSTOP, SF3..., C000...) are not answered.
	private void serve(Socket socket)
	{
		try
		{
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			StringBuilder command = new StringBuilder();
			int b;
			while ((b = in.read()) >= 0)
			{
				if (b >= ' ')
				{
					command.append((char) b);
					continue;
				}
				if (b != '\r') continue;
				String c = command.toString();
				command.setLength(0);
				if (c.isEmpty()) send(out, "\r\nPHO#" + FIRMWARE + "\r\n");
				else if (c.equals("IFF")) send(out, "IFF\r\n" + clock() + "\r\n");
				else if (c.equals("M01"))
				{
					send(out, "M01\r\n");
					for (String line : lines)
					{
						Thread.sleep(gap);
						send(out, line);
					}
				}
			}
		}
		catch (Exception e) {}
	}

	// IFF status of a 5.x unit: 37 hex digits of counters and error flag (all 0), collecting 1,
	// then hour, minute, second, hundredths, month, day, two-digit year (2 hex digits each) and the
	// number of files, from this machine's clock.
	private static String clock()
	{
		LocalDateTime now = LocalDateTime.now();
		return String.format("%037d1%02X%02X%02X%02X%02X%02X%02X00", 0, now.getHour(), now.getMinute(), now.getSecond(),
			now.getNano() / 10000000, now.getMonthValue(), now.getDayOfMonth(), now.getYear() % 100);
	}

	private static void send(OutputStream out, String text) throws IOException
	{
		out.write(text.getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	// PORT input-file [gap-ms, default 1000]
	public static void main(String[] args) throws Exception
	{
		VehicleStream stream = new VehicleStream(Integer.parseInt(args[0]), Path.of(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 1000);
		stream.start();
		System.out.println("Vehicle stream on port " + stream.getPort() + ", " + stream.lines.size() + " vehicles");
	}
}
