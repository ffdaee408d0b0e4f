/*
 * Maps one ETD lane to a lane on a named DPS; -1 marks lane numbers that were not set in the JSON.
 */
package art.servers.etdserver.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName(value = "Configuration etd")
public class EtdConfigurationLaneDPS
{
  @JsonProperty("Lane")
  public int lane = -1;
  
  @JsonProperty("Dps")
  public String dps = null;  
  
  @JsonProperty("Dps lane")
  public int dpsLane = -1;
}
