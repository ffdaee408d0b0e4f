/*
 * A checked failure of an interop call, with a message and an optional cause.
 */
package art.library.interop.serialization;

public class SerializationException extends Exception
{
  public SerializationException(String message)
  {
    super(message);
  }

  public SerializationException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
