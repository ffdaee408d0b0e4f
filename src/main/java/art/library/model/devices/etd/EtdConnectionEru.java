package art.library.model.devices.etd;

/**
 * The ERU server that reaches the counter, and the counter's number on it; timeout in ms.
 */
public class EtdConnectionEru
{
  public String eru = null;
  public int etdNumber = 0;
  public String address = null;
  public int port = 0;
  /**
   * 5 s unless the file sets it; reading keeps the default.
   */
  public int timeout = 5000;
}
