/*
 * Starts the ETD server by copying command-line flags into shared state, running the base server's
 * initialisation with this program's configuration class, building the model, and registering the
 * listener. It then appends extra ETD configurations from a JSON file, starts one DPS controller
 * per configured DPS and finally the factory controller. The order matters: the model is built
 * from Shared.configuration, so it must come after preinitialise. Any failure in the main block
 * shows a dialog and ends the process.
 */
package art.servers;

import art.library.gui.flat.FlatDialog;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.etd.EtdInformation;
import art.library.model.devices.etd.information.EtdClassification;
import art.servers.etdserver.configuration.Configuration;
import art.servers.etdserver.configuration.ConfigurationDPS;
import art.servers.etdserver.configuration.ConfigurationEtd;
import art.servers.etdserver.controller.ControllerDPS;
import art.servers.etdserver.controller.FactoryController;
import art.servers.etdserver.controller.ListenerImplementation;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class EtdServer extends Server {

  public static void main(String[] args) 
  {
    try {
      // This read is in its own try, so a missing or unreadable file only prints a stack trace and
      // startup continues.
      EtdInformation[] letd = (EtdInformation[]) Serialization.deserialize(EtdInformation[].class, new File("art.servers.etdserver.etds.json"));      
      System.out.println(letd.length);
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    try
    {
      // Boolean switches come from whether a flag is present, and the log names come from the
      // values given after their flags.
      art.servers.etdserver.Shared.logDPS = existParameter(args, "-dps");
      art.servers.etdserver.Shared.deviceLog = getParameter(args, "-device");
      art.servers.etdserver.Shared.etdLog = getParameter(args, "-etdlog");
      art.servers.etdserver.Shared.testVigicat = existParameter(args, "-testvigicat");
      
      Shared.setApplicationCode("APPLICATION_CODE_PLACEHOLDER");
      Shared.setApplicationName("art.servers.etdserver");
      
      //Initialise
      preinitialise(args, Configuration.class);
      
      // The model needs the configuration that preinitialise has just loaded.
      Shared.model = new art.servers.etdserver.Model(Shared.configuration);
      
      postinitialise(args);      
     
      Shared.controllerListener.setListenerImplementation(new ListenerImplementation());            
     
      //Create etd controllers
      Configuration configuration = ((Configuration)Shared.configuration);
      
      //Lee el serialize
      final File fileSpecific = new File("art.servers.etdserver.specific.json");
      // The specific file is optional; its entries are appended after those already loaded into
      // configuration.letd.
      if(fileSpecific.exists())
      {
        System.out.println("Reading specific configuration");
        ConfigurationEtd[] letd = (ConfigurationEtd[]) Serialization.deserialize(ConfigurationEtd[].class, fileSpecific);
        System.out.println("Readed specific configuration: " + letd.length);
        for(ConfigurationEtd config : letd)
        {
          // A missing DPS identifier is taken from the ETD identifier, so "etd-12" becomes
          // "dps-12". A null identifier throws here, which the outer catch turns into the error
          // dialog and exit.
          if(config.dpsIdentifier == null) config.dpsIdentifier = config.identifier.replaceAll("etd-", "dps-");
          configuration.letd.add(config);
          System.out.println("Reading : " + config.identifier + " - " + config.dpsIdentifier);
          System.out.println(config);
        }
        
      }      

      //Create ControllerDPSs
      System.out.println("Creating Controllers DPS: " + ((Configuration)Shared.configuration).ldps.size());
      // Each controller is started before it is added to the shared list that getControllerDPS
      // searches.
      for(ConfigurationDPS configurationDPS : ((Configuration)Shared.configuration).ldps)
      {
        System.out.println("Creating Controller DPS: " + configurationDPS.identifier);
        ControllerDPS controllerDPS = new ControllerDPS(configurationDPS);
        controllerDPS.start();
        art.servers.etdserver.Shared.lcontrollerDPS.add(controllerDPS);
      }      
      
      //Create factory controllers
      Shared.model.factoryController = new FactoryController();
      // The factory controller starts last, once every DPS controller is already in
      // lcontrollerDPS.
      Shared.model.factoryController.start();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);      
      // Any startup failure shows the stack trace in a dialog, then exits with status 1.
      FlatDialog.showDialog(null, Shared.getMessage("Error"), e.getMessage() + "\n\n" + sw.toString(), true, (byte) 0);
      System.exit(1);
    }
  }
  
  /**
   * Returns an empty list; nothing calls it.
   */
  private static List<EtdClassification> createEtdLengthClassificationDPS()
  {
    List<EtdClassification> result = new ArrayList<EtdClassification>();

    return result;
  }  

  /**
   * Also returns a new empty list.
   */
  private static List<EtdClassification> createEtdSpeedClassificationDPS()
  {
    List<EtdClassification> result = new ArrayList<EtdClassification>();

    return result;
  }  
}
