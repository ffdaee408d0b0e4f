// Stands in for a DIAMOND traffic counter on TCP: password, version banner, length (T03) and speed
// (T02) tables, clock (IFF/SF3) and the open binned file (RFC) served in 132-byte XMODEM packets.
// The file is built from the input file, re-read on every connection (see the README).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class DiamondCounter
{
  private final ServerSocket server;
  private final Path input;
  private long clockOffset = Long.MIN_VALUE; // counter clock minus real clock (ms)
  private boolean collecting = false;

  public DiamondCounter(int port, String input) throws Exception
  {
    this.server = new ServerSocket(port);
    this.input = Path.of(input);
  }

  public static void main(String[] args) throws Exception
  {
    new DiamondCounter(Integer.parseInt(args[0]), args[1]).start();
    Thread.currentThread().join();
  }

  public void start()
  {
    new Thread(() -> {
      while (!server.isClosed())
      {
        try
        {
          Socket socket = server.accept();
          new Thread(() -> serve(socket)).start();
        }
        catch (Exception e) {}
      }
    }).start();
  }

  // The input: "key value" lines (password, version, start yyyy-MM-dd HH:mm, minutes, lengths,
  // clock), then one line per interval: lanes split by '|', each "speed bins ; length bins [; gap bins]".
  private String password = "", version = "512";
  private LocalDateTime start;
  private int minutes = 15;
  private int[] lengthLimits = new int[0];
  private final List<int[][][]> intervals = new ArrayList<int[][][]>();

  private synchronized void load() throws Exception
  {
    intervals.clear();
    for (String line : Files.readAllLines(input))
    {
      line = line.replaceAll("#.*", "").trim();
      if (line.isEmpty()) continue;
      String[] kv = line.split("\\s+", 2);
      if (kv[0].equals("password")) password = kv[1];
      else if (kv[0].equals("version")) version = kv[1];
      else if (kv[0].equals("start")) start = LocalDateTime.parse(kv[1], DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
      else if (kv[0].equals("minutes")) minutes = Integer.parseInt(kv[1]);
      else if (kv[0].equals("lengths")) lengthLimits = numbers(kv[1]);
      else if (kv[0].equals("clock") && clockOffset == Long.MIN_VALUE) clockOffset = Long.parseLong(kv[1]) * 1000;
      else
      {
        String[] lanes = line.split("\\|");
        int[][][] interval = new int[lanes.length][][];
        for (int l = 0; l < lanes.length; l++)
        {
          String[] parts = lanes[l].split(";");
          interval[l] = new int[parts.length][];
          for (int p = 0; p < parts.length; p++) interval[l][p] = numbers(parts[p]);
        }
        intervals.add(interval);
      }
    }
    if (clockOffset == Long.MIN_VALUE) clockOffset = 0;
  }

  private static int[] numbers(String text)
  {
    String[] s = text.trim().split("\\s+");
    int[] result = new int[s.length];
    for (int i = 0; i < s.length; i++) result[i] = Integer.parseInt(s[i]);
    return result;
  }

  private void serve(Socket socket)
  {
    try (socket)
    {
      load();
      InputStream is = socket.getInputStream();
      OutputStream os = socket.getOutputStream();
      boolean authorised = false;
      byte[] file = null;
      int packet = 0;
      StringBuilder text = new StringBuilder();
      int b;
      while ((b = is.read()) >= 0)
      {
        if (text.length() == 0 && b < 0x20)
        {
          if (b == 0x05) send(os, "PHO#" + version + "\r\n");
          else if (b == 0x03) os.write(0x06);
          else if (b == 0x15 && file != null) os.write(packet(file, packet));
          else if (b == 0x06 && file != null) os.write(packet(file, ++packet));
          continue;
        }
        if (b != '\n') { text.append((char) b); continue; }
        String command = text.toString().trim();
        String echo = text + "\n";
        text.setLength(0);
        if (command.startsWith("P"))
        {
          authorised = command.substring(1).equals(password);
          send(os, echo + (authorised ? "OK\r\n" : "ERR#01\r\n"));
        }
        else if (!authorised) send(os, echo + "ERR#01\r\n");
        else if (command.equals("T03")) send(os, echo + lengthTable());
        else if (command.equals("T02")) send(os, echo + String.format("%02X", bins(0)) + "SPEEDS  .SPD");
        else if (command.equals("RFC"))
        {
          file = file();
          packet = 0;
          send(os, echo + String.format("%06X", file.length));
        }
        else if (command.equals("IFF")) send(os, echo + status());
        else if (command.startsWith("SF3"))
        {
          int[] t = new int[8];
          for (int i = 0; i < 8; i++) t[i] = Integer.parseInt(command.substring(3 + 2 * i, 5 + 2 * i), 16);
          LocalDateTime set = LocalDateTime.of(2000 + t[6], t[4], t[5], t[0], t[1], t[2]);
          clockOffset = set.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis();
          send(os, echo);
        }
        else
        {
          if (command.startsWith("C")) collecting = !command.equals("CSTOP");
          send(os, echo); // C000…, CSTOP, D<MM/dd>
        }
      }
    }
    catch (Exception e) {}
  }

  private static void send(OutputStream os, String reply) throws Exception
  {
    os.write(reply.getBytes("ISO-8859-1"));
    os.flush();
  }

  private String lengthTable()
  {
    boolean v5 = firmware().contains("5.");
    StringBuilder table = new StringBuilder(String.format("%02X", lengthLimits.length + 1) + "LENGTHS .LEN");
    for (int i = 0; i < lengthLimits.length; i++)
    {
      if (v5) table.append(word(i + 1));
      table.append(word(i == 0 ? 0 : lengthLimits[i - 1])).append(word(lengthLimits[i]));
    }
    return table.toString();
  }

  private String firmware()
  {
    return "" + (Integer.parseInt(version) / 100f);
  }

  private static String word(int value)
  {
    return String.format("%02X%02X", value & 0xFF, (value >> 8) & 0xFF);
  }

  private String status()
  {
    LocalDateTime now = LocalDateTime.ofInstant(Instant.ofEpochMilli(System.currentTimeMillis() + clockOffset), ZoneId.systemDefault());
    String fixed = firmware().contains("5.") ? "000123" + "0C05" + "40" + "0000" + "0000" + "0000" + "000000" + "000000" + "0"
        : "000123" + "0C05" + "0000" + "0000" + "000000" + "000000" + "0";
    return fixed + (collecting ? "1" : "0") + String.format("%02X%02X%02X%02X%02X%02X%02X%02X", now.getHour(), now.getMinute(), now.getSecond(), 0,
        now.getMonthValue(), now.getDayOfMonth(), now.getYear() - 2000, now.getDayOfWeek().getValue() % 7);
  }

  // Number of bins of kind k (0 speed, 1 length, 2 gap) in the first interval's first lane.
  private int bins(int k)
  {
    return intervals.isEmpty() || intervals.get(0)[0].length <= k ? 0 : intervals.get(0)[0][k].length;
  }

  private synchronized byte[] file()
  {
    int lanes = intervals.isEmpty() ? 1 : intervals.get(0).length;
    ByteArrayOutputStream f = new ByteArrayOutputStream();
    byte[] header = new byte[80];
    header[0] = 0x01;
    for (int i = 1; i <= 40; i++) header[i] = ' ';
    date(header, 41, start);
    date(header, 45, start.plusMinutes((long) minutes * intervals.size()));
    header[49] = 0x40;
    header[50] = (byte) lanes;
    header[51] = 0x01;
    f.writeBytes(header);
    byte[] setup = new byte[66];
    setup[0] = 0x02;
    setup[1] = (byte) bins(0);
    setup[27] = (byte) bins(1);
    setup[40] = (byte) bins(2);
    f.writeBytes(setup);
    for (int l = 1; l <= lanes; l++)
    {
      byte[] lane = new byte[25];
      lane[0] = (byte) (l << 4);
      f.writeBytes(lane);
    }
    f.writeBytes(new byte[] {(byte) 0xF1, (byte) minutes, (byte) (minutes >> 8)});
    for (int[][][] interval : intervals)
    {
      record(f, 0x92, interval, 0);
      if (bins(2) > 0) record(f, 0x94, interval, 2);
      record(f, 0x93, interval, 1);
    }
    f.writeBytes(new byte[] {(byte) 0xFF, 0, 0, 0, 0, 0});
    return f.toByteArray();
  }

  // One word per lane per bin, lane-major, little-endian.
  private static void record(ByteArrayOutputStream f, int flag, int[][][] interval, int k)
  {
    f.write(flag);
    for (int[][] lane : interval)
    {
      for (int value : lane[k])
      {
        f.write(value & 0xFF);
        f.write(value >> 8);
      }
    }
  }

  // [i] = yyyyyyy·m3, [i+1] = m2m1m0·ddddd, [i+2] = hour, [i+3] = minute
  private static void date(byte[] b, int i, LocalDateTime t)
  {
    b[i] = (byte) (((t.getYear() - 2000) << 1) | (t.getMonthValue() >> 3));
    b[i + 1] = (byte) (((t.getMonthValue() & 7) << 5) | t.getDayOfMonth());
    b[i + 2] = (byte) t.getHour();
    b[i + 3] = (byte) t.getMinute();
  }

  private static byte[] packet(byte[] file, int n)
  {
    byte[] p = new byte[132];
    p[0] = 0x01;
    p[1] = (byte) (n + 1);
    p[2] = (byte) ~(n + 1);
    int sum = 0;
    for (int i = 0; i < 128; i++)
    {
      p[3 + i] = 128 * n + i < file.length ? file[128 * n + i] : 0x1A;
      sum += p[3 + i] & 0xFF;
    }
    p[131] = (byte) sum;
    return p;
  }
}
