package art.library.interop;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The values of a reply, each sent with its class; a single value is held as a one-element array.
 */
public class InteropResponse
{
  /**
   * Each element is written as a [class name, value] pair, so a reader gets back the original
   * types.
   */
  @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.WRAPPER_ARRAY)
  private Object[] value = new Object[0];

  private InteropResponse() {}

  public InteropResponse(Object value)
  {
    // An Object[] is taken as the values themselves. Anything else, null included, becomes a
    // one-element array.
    this.value = (value instanceof Object[]) ? (Object[]) value : new Object[] { value };
  }

  public Object[] getValue()
  {
    return value;
  }
}
