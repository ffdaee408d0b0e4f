/*
 * Jackson-mapped settings for one DPS: the identifier that getControllerDPS matches and a polling
 * value defaulting to 0.
 */
package art.servers.etdserver.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName(value = "Configuration dps")
public class ConfigurationDPS
{
  @JsonProperty("Identifier")
  public String identifier = null;
  
  @JsonProperty("Polling")
  public int polling = 0;
}
