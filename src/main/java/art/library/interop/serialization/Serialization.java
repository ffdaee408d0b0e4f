/*
 * Converts objects to and from JSON through one shared Jackson mapper, and runs the one-line
 * interop exchange over a socket. The invoke that takes an address opens the connection, hands it
 * to the invoke that takes a socket, and closes it afterwards. That second invoke writes the
 * request line and reads one reply line.
 */
package art.library.interop.serialization;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * JSON through Jackson, on fields. Interop is one JSON request line, {"method", "parameters":
 * [{"name", "value"}]},
 * answered by one line: an InteropResponse, or {"error": message}.
 */
public class Serialization
{
  /**
   * Fields of any visibility are used and all getters and setters are ignored, so the date-text
   * accessors of DeviceStatus never reach the JSON; unknown properties are skipped on reading, and
   * objects without fields are written as {} instead of failing.
   */
  public static final ObjectMapper mapper = new ObjectMapper()
      .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
      .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
      .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
      .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

  public static String serialize(Object object) throws Exception
  {
    return mapper.writeValueAsString(object);
  }

  public static Object deserialize(Class<?> c, String json) throws Exception
  {
    return mapper.readValue(json, c);
  }

  public static Object deserialize(Class<?> c, File file) throws Exception
  {
    return mapper.readValue(file, c);
  }

  /**
   * A deep copy that keeps every value.
   */
  public static Object clone(Object object)
  {
    try
    {
      // Writes the object to JSON text and reads it back into its runtime class; any failure in
      // either step is thrown as an IllegalStateException.
      return mapper.readValue(mapper.writeValueAsString(object), object.getClass());
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }

  public static Object invoke(String method, InteropParameters parameters, String address, int port, int timeout) throws Exception
  {
    try (Socket socket = new Socket())
    {
      // The same timeout in ms bounds the connect and each later read.
      socket.connect(new InetSocketAddress(address, port), timeout);
      socket.setSoTimeout(timeout);
      return invoke(method, parameters, socket);
    }
  }

  public static Object invoke(String method, InteropParameters parameters, Socket socket) throws Exception
  {
    ObjectNode request = mapper.createObjectNode();
    request.put("method", method);
    request.set("parameters", mapper.valueToTree(parameters.lparameter));
    // Autoflush makes println send the request at once, before the reply is awaited.
    PrintWriter writer = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
    writer.println(mapper.writeValueAsString(request));
    String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
    if (line == null) throw new SerializationException("Connection closed");
    JsonNode response = mapper.readTree(line);
    // An error member takes precedence over any other content, and its text becomes the exception
    // message.
    if (response.has("error")) throw new SerializationException(response.get("error").asText());
    return mapper.treeToValue(response, InteropResponse.class);
  }
}
