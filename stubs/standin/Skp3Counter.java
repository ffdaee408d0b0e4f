// Stands in for an SKP3 traffic counter on TCP: it answers the serial-number (0x81), status (0x8C)
// and traffic-data (0xA0) requests with SKP3 frames built from its input file, read anew for each
// request. Input lines: "serial N", "replyserial N" (the serial the status and traffic replies
// carry; default: serial), "error CFG ERR" (hex), "timestamp S" (epoch seconds),
// "lane L count N", "lane L lengths K1 K2 K3", "lane L speeds c1..c17" (<30 .. >180 km/h),
// "lane L speed V" (km/h, mean), with L 1 or 2.
package standin;

import art.library.utils.common.ArrayUtils;
import art.servers.etdserver.protocols.skp3.SKP3_ProtocolWriter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

public class Skp3Counter
{
  private static final int[][] LENGTH_IDS = { { 0x07, 0xC3, 0xC4 }, { 0x09, 0x203, 0x204 } };
  private static final int[][] SPEED_IDS = {
      { 0x14E, 0x14A, 0x14C, 0x3F, 0x41, 0x150, 0x152, 0x178, 0x179, 0x17A, 0x17B, 0x17C, 0x17D, 0x17E, 0x17F, 0x180, 0x181 },
      { 0x14F, 0x14B, 0x14D, 0x40, 0x42, 0x151, 0x153, 0x198, 0x199, 0x19A, 0x19B, 0x19C, 0x19D, 0x19E, 0x19F, 0x1A0, 0x1A1 } };
  private static final int[] COUNT_IDS = { 0x31, 0x33 }, SPEED_MEAN_IDS = { 0x4D, 0x4E };

  private final ServerSocket server;
  private final Path input;

  public Skp3Counter(int port, Path input) throws Exception
  {
    this.server = new ServerSocket(port);
    this.input = input;
  }

  public static void main(String[] args) throws Exception
  {
    new Skp3Counter(Integer.parseInt(args[0]), Path.of(args[1])).start();
  }

  public void start()
  {
    new Thread(() -> {
      while (!server.isClosed())
      {
        try (Socket socket = server.accept())
        {
          int[] request = read(socket.getInputStream());
          if (request.length > 7) answer(request[7], socket.getOutputStream());
        }
        catch (Exception e) {}
      }
    }, "SKP3 counter").start();
  }

  public void close() throws Exception
  {
    server.close();
  }

  /** One frame, 7E to 7E, unescaped, the leading 7E included. */
  private static int[] read(InputStream in) throws Exception
  {
    ByteArrayOutputStream frame = new ByteArrayOutputStream();
    int b;
    while ((b = in.read()) != 0x7E) if (b < 0) return new int[0];
    frame.write(b);
    while ((b = in.read()) >= 0 && b != 0x7E) frame.write(b == 0x7D ? in.read() ^ 0x20 : b);
    return ArrayUtils.toIntArray(frame.toByteArray());
  }

  private void answer(int code, OutputStream out) throws Exception
  {
    String[][] lines = Files.readAllLines(input).stream().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).map(l -> l.split("\\s+")).toArray(String[][]::new);
    int serial = Integer.parseInt(value(lines, "serial", null));
    int replySerial = Integer.parseInt(value(lines, "replyserial", "" + serial));
    SKP3_ProtocolWriter payload = new SKP3_ProtocolWriter();
    payload.writeHeader();
    if (code == SKP3_ProtocolWriter.PING_CONTROLLER_QUERY)
    {
      payload.writeSerialNumber(serial);
      payload.write(SKP3_ProtocolWriter.PING_CONTROLLER_RESPONSE);
      payload.write(0x00);
    }
    else if (code == SKP3_ProtocolWriter.READ_STATUS_CONTROLLER_QUERY)
    {
      payload.writeSerialNumber(replySerial);
      payload.write(SKP3_ProtocolWriter.READ_STATUS_CONTROLLER_RESPONSE);
      SKP3_ProtocolWriter pairs = new SKP3_ProtocolWriter();
      int n = 0;
      for (String[] l : lines)
      {
        if (!l[0].equals("error")) continue;
        pairs.writeShort(Integer.parseInt(l[1], 16));
        pairs.writeShort(Integer.parseInt(l[2], 16));
        n++;
      }
      payload.write(n);
      payload.write(pairs.toIntegerArray());
    }
    else if (code == SKP3_ProtocolWriter.READ_DATA_QUERY)
    {
      payload.writeSerialNumber(replySerial);
      payload.write(new int[] { SKP3_ProtocolWriter.READ_DATA_RESPONSE, 1, 1, 0, 0 });
      payload.writeInt((int) Long.parseLong(value(lines, "timestamp", null)));
      SKP3_ProtocolWriter records = new SKP3_ProtocolWriter();
      int n = 0;
      for (String[] l : lines)
      {
        if (!l[0].equals("lane")) continue;
        int lane = Integer.parseInt(l[1]) - 1;
        switch (l[2])
        {
          case "count": n += record(records, COUNT_IDS[lane], 0, Integer.parseInt(l[3])); break;
          case "speed": n += record(records, SPEED_MEAN_IDS[lane], 1, Math.round(Float.parseFloat(l[3]) * 10)); break;
          case "lengths": for (int i = 0; i < 3; i++) n += record(records, LENGTH_IDS[lane][i], 0, Integer.parseInt(l[3 + i])); break;
          case "speeds": for (int i = 0; i < 17; i++) n += record(records, SPEED_IDS[lane][i], 0, Integer.parseInt(l[3 + i])); break;
        }
      }
      payload.write(n);
      payload.write(records.toIntegerArray());
    }
    else return;
    // Checksum, escaping and delimiters as the controller's own frames.
    out.write(payload.createMessage());
    out.flush();
  }

  private static String value(String[][] lines, String key, String otherwise)
  {
    for (String[] l : lines) if (l[0].equals(key)) return l[1];
    return otherwise;
  }

  /** ID (16 bits), AUX (decimal scale, value bits 16-19), value (low 16 bits). */
  private static int record(SKP3_ProtocolWriter out, int id, int scale, int value)
  {
    out.writeShort(id);
    out.write((scale << 4) | ((value >> 16) & 0xF));
    out.writeShort(value);
    return 1;
  }
}
