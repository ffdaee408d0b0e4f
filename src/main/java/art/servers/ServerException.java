/*
 * A checked failure raised by server code, with a message or a cause.
 */
package art.servers;

public class ServerException extends Exception
{
  public ServerException(String message)
  {
    super(message);
  }

  public ServerException(Throwable cause)
  {
    super(cause);
  }
}
