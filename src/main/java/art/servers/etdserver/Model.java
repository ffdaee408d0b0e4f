/*
 * Server model for ETD devices, handing the base model the "etds" name and the Etd and
 * EtdInformation class names.
 */
package art.servers.etdserver;

import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.EtdInformation;
import art.servers.configuration.Configuration;

public class Model extends art.servers.Model
{
  public Model(Configuration configuration) throws Exception
  {
    super(configuration, "etds", Etd.class.getName(), EtdInformation.class.getName());
  }
}
