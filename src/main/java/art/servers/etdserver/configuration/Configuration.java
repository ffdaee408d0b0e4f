/*
 * Server configuration read through Jackson, adding an offline timeout, the ETD and DPS
 * configuration lists, and a lookup of an ETD by identifier.
 */
package art.servers.etdserver.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

@JsonRootName(value = "Configuration")
public class Configuration extends art.servers.configuration.Configuration
{
  @JsonProperty("Seconds for offline")
  public int secondsForOffline = 60 * 10;
  
  @JsonProperty("Etd")
  public List<ConfigurationEtd> letd = new ArrayList<ConfigurationEtd>();
  
  @JsonProperty("DPS")
  public List<ConfigurationDPS> ldps = new ArrayList<ConfigurationDPS>();

  @JsonIgnore
  public ConfigurationEtd getConfigurationEtd(String identifier)
  {
    // Case-insensitive and the first match wins. An exception during the search, such as from a
    // null identifier, ends it and returns null.
    try
    {
      for(ConfigurationEtd configurationEtd : letd)
      {
        if(configurationEtd.identifier.equalsIgnoreCase(identifier)) return configurationEtd;
      }
    }
    catch(Exception e) {}
    
    return null;
  }
}
