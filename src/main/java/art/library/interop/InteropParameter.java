/*
 * A name and its value, both text, as one request parameter.
 */
package art.library.interop;

public class InteropParameter
{
  public String name = null;
  public String value = null;

  public InteropParameter(String name, String value)
  {
    this.name = name;
    this.value = value;
  }
}
