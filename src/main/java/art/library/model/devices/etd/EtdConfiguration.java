package art.library.model.devices.etd;

/**
 * The device's own settings; none is read in this server.
 */
public class EtdConfiguration
{
}
