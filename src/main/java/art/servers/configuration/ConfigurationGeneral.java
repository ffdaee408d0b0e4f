/*
 * The General section; Language defaults to en when it is absent.
 */
package art.servers.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ConfigurationGeneral
{
  @JsonProperty("Language")
  public String language = "en";
}
