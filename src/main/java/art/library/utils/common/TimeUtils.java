package art.library.utils.common;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtils
{
  public static long thisperiod(int period)
  {
    return thisperiod(period, System.currentTimeMillis());
  }

  /**
   * The start, in ms, of the local period of that many seconds that holds the timestamp.
   */
  public static long thisperiod(int period, long timestamp)
  {
    long offset = TimeZone.getDefault().getOffset(timestamp);
    // Periods align to local midnight. With a period of 3600 at UTC+1, 10:20 local gives 10:00
    // local. floorMod keeps times before the epoch in range.
    return timestamp - Math.floorMod(timestamp + offset, period * 1000L);
  }

  public static long toTimestamp(int day, int month, int year, int hour, int minute, int second)
  {
    Calendar calendar = Calendar.getInstance();
    // Clears the ms, which getInstance would otherwise fill from the current time.
    calendar.clear();
    // Calendar months are 0-based, so month here runs 1 to 12. The time is local.
    calendar.set(year, month - 1, day, hour, minute, second);
    return calendar.getTimeInMillis();
  }
}
