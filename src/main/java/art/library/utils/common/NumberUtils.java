package art.library.utils.common;

public class NumberUtils
{
  public static float ajustarDecimales(float value, int decimals)
  {
    double factor = Math.pow(10, decimals);
    // Rounds half up at that many decimals: 1.25 with 1 gives 1.3, and -1.5 with 0 gives -1.
    return (float) (Math.floor(value * factor + 0.5) / factor);
  }

  /**
   * The word of a high and a low byte.
   */
  public static int getInt(int high, int low)
  {
    // Only the low byte of each argument counts: getInt(1, 2) is 258.
    return ((high & 0xFF) << 8) | (low & 0xFF);
  }
}
