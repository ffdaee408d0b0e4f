package art.servers.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What every server reads from its configuration file: language, listener port and database.
 */
public class Configuration
{
  @JsonProperty("General")
  public ConfigurationGeneral general = new ConfigurationGeneral();

  /**
   * The JSON keys are these exact names, spaces included.
   */
  @JsonProperty("Listener port")
  public int listenerPort = 0;

  @JsonProperty("Database")
  public String database = null;
}
