/*
 * Keeps one request's parameters as an ordered list of name and value pairs, looked up by name
 * without regard to case.
 */
package art.library.interop;

import art.library.interop.serialization.SerializationException;

import java.util.ArrayList;
import java.util.List;

/**
 * The named values of one request; a value that is not there reads as null.
 */
public class InteropParameters
{
  public List<InteropParameter> lparameter = new ArrayList<InteropParameter>();

  public void addParameter(InteropParameter parameter)
  {
    lparameter.add(parameter);
  }

  public void addParameter(String name, String value)
  {
    addParameter(new InteropParameter(name, value));
  }

  public boolean hasParameter(String name)
  {
    for (InteropParameter parameter : lparameter)
    {
      // Names compare ignoring case, so "Port" and "port" are the same parameter.
      if (parameter.name.equalsIgnoreCase(name)) return true;
    }
    return false;
  }

  public Object getParameterValue(String name) throws SerializationException
  {
    for (InteropParameter parameter : lparameter)
    {
      // The first match wins: when a name was added twice, the earlier value is returned.
      if (parameter.name.equalsIgnoreCase(name)) return parameter.value;
    }
    return null;
  }
}
