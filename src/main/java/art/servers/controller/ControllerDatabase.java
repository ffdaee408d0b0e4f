/*
 * Keeps devices in two SQL tables over one JDBC connection. TIMELESS has one row per identifier
 * holding the device's current JSON, and DEVICES gains a row for each stored status, stamped with
 * its measurement time. Rows hold the JSON of a persistence wrapper that carries the device's
 * class name, so reading a row back yields the same device subclass. Both store methods are
 * synchronized on this object.
 */
package art.servers.controller;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.DevicePersistenceHistorical;
import art.library.model.devices.DevicePersistenceTimeless;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The database: DEVICES holds each published status of a device, TIMELESS the current state of
 * each device.
 */
public class ControllerDatabase
{
  private final Connection connection;

  public ControllerDatabase(String url) throws Exception
  {
    connection = DriverManager.getConnection(url);
    try (Statement statement = connection.createStatement())
    {
      // Tables are created only when they are missing, so a restart keeps the stored rows.
      statement.execute("CREATE TABLE IF NOT EXISTS DEVICES(identifier VARCHAR(255), type VARCHAR(255), timestamp BIGINT, value CLOB)");
      statement.execute("CREATE TABLE IF NOT EXISTS TIMELESS(identifier VARCHAR(255) PRIMARY KEY, type VARCHAR(255), value CLOB)");
    }
  }

  public List<Statement> getHistoricalPersistance() throws Exception
  {
    List<Statement> result = new ArrayList<Statement>();
    result.add(connection.createStatement());
    return result;
  }

  public List<Object> timeless_getObject(String className, String where) throws Exception
  {
    List<Object> result = new ArrayList<Object>();
    // Each matching row's JSON is read as an instance of className, in the order the database
    // returns the rows.
    try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery("SELECT value FROM TIMELESS WHERE " + where))
    {
      while (rs.next()) result.add(Serialization.deserialize(Class.forName(className), rs.getString(1)));
    }
    return result;
  }

  public Device timeless_getDevice(String identifier) throws Exception
  {
    try (PreparedStatement statement = connection.prepareStatement("SELECT value FROM TIMELESS WHERE identifier = ?"))
    {
      statement.setString(1, identifier);
      try (ResultSet rs = statement.executeQuery())
      {
        // Returns null when no row has that identifier; otherwise returns the wrapped device, as
        // the class it was stored as.
        return rs.next() ? ((DevicePersistenceTimeless) Serialization.deserialize(DevicePersistenceTimeless.class, rs.getString(1))).device : null;
      }
    }
  }

  public synchronized void timeless_store(Device device) throws Exception
  {
    // Inserts the row, or replaces the one with the same identifier, so TIMELESS keeps only the
    // latest state.
    try (PreparedStatement statement = connection.prepareStatement("MERGE INTO TIMELESS(identifier, type, value) KEY(identifier) VALUES(?, ?, ?)"))
    {
      statement.setString(1, device.getIdentifier());
      statement.setString(2, device.getClass().getName());
      statement.setString(3, Serialization.serialize(new DevicePersistenceTimeless(device)));
      statement.executeUpdate();
    }
  }

  public synchronized void historical_store(Device device) throws Exception
  {
    try (PreparedStatement statement = connection.prepareStatement("INSERT INTO DEVICES(identifier, type, timestamp, value) VALUES(?, ?, ?, ?)"))
    {
      statement.setString(1, device.getIdentifier());
      statement.setString(2, device.getClass().getName());
      // Needs a non-null status; the row is stamped with the status's measurement time, not the
      // time of writing.
      statement.setLong(3, device.getDeviceStatus().measurementTimestamp);
      statement.setString(4, Serialization.serialize(new DevicePersistenceHistorical(device)));
      statement.executeUpdate();
    }
  }
}
