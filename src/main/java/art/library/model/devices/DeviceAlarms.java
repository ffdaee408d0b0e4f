package art.library.model.devices;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Alarms are the public long fields of a subclass: above 0 when active.
 */
public class DeviceAlarms
{
  public void clear()
  {
    try
    {
      for (Field field : getClass().getFields())
      {
        // Static fields are skipped. Every public instance field must accept a long, or setLong
        // throws.
        if (!Modifier.isStatic(field.getModifiers())) field.setLong(this, 0);
      }
    }
    catch (IllegalAccessException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
