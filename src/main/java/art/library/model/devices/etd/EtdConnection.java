package art.library.model.devices.etd;

/**
 * Where the counter listens; timeout in ms.
 */
public class EtdConnection
{
  public String address = null;
  public int port = 0;
  /**
   * 5 s unless the file sets it; reading keeps the default.
   */
  public int timeout = 5000;
  public String user = null;
  public String password = null;
}
