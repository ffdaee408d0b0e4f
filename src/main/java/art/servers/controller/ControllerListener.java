/*
 * Serves requests on a TCP port. run accepts connections until close sets exit, and reads each
 * connection on its own thread, answering every UTF-8 line with one line. A request's "operation"
 * parameter names a public method of the set ListenerImplementation that takes InteropParameters.
 * That method is called by reflection and its InteropResponse is serialized. Any failure is sent
 * back as a JSON object holding an "error" field.
 */
package art.servers.controller;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Answers interop requests, one JSON line each, on a connection that may carry several.
 */
public class ControllerListener extends Controller
{
  private final ServerSocket serverSocket;
  private ListenerImplementation listenerImplementation = null;

  public ControllerListener(int port) throws Exception
  {
    serverSocket = new ServerSocket(port);
    setName("Listener " + port);
  }

  public void setListenerImplementation(ListenerImplementation listenerImplementation)
  {
    this.listenerImplementation = listenerImplementation;
  }

  public int getPort()
  {
    return serverSocket.getLocalPort();
  }

  public void close() throws Exception
  {
    // exit is set first, so the exception that closing the socket raises in a blocked accept ends
    // run's loop instead of starting another accept.
    exit = true;
    serverSocket.close();
  }

  public void run()
  {
    while (!exit)
    {
      try
      {
        Socket socket = serverSocket.accept();
        new Thread(() -> serve(socket)).start();
      }
      catch (Exception e) {}
    }
  }

  private void serve(Socket socket)
  {
    try (Socket s = socket)
    {
      BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
      // Autoflush sends each answer at once, so a client waiting for it before sending its next
      // line does not stall.
      PrintWriter writer = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
      String line;
      while ((line = reader.readLine()) != null) writer.println(answer(line));
    }
    catch (Exception e) {}
  }

  private String answer(String line) throws Exception
  {
    try
    {
      JsonNode request = Serialization.mapper.readTree(line);
      InteropParameters parameters = new InteropParameters();
      // For example, [{"name":"operation","value":"getVehicles"}] gives operation=getVehicles;
      // asText makes every value a string, numbers included.
      for (JsonNode parameter : request.get("parameters")) parameters.addParameter(parameter.get("name").asText(), parameter.get("value").asText());
      String operation = (String) parameters.getParameterValue("operation");
      Object response = listenerImplementation.getClass().getMethod(operation, InteropParameters.class).invoke(listenerImplementation, parameters);
      return Serialization.serialize((InteropResponse) response);
    }
    catch (Exception e)
    {
      // Reflection wraps the called method's exception, so unwrapping it gives the client the
      // method's own message, such as "Device not found".
      Throwable cause = (e instanceof InvocationTargetException) ? e.getCause() : e;
      return Serialization.mapper.createObjectNode().put("error", String.valueOf(cause.getMessage())).toString();
    }
  }
}
