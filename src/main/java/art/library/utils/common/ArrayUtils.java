/*
 * Converts between int and byte arrays, element by element.
 */
package art.library.utils.common;

public class ArrayUtils
{
  public static byte[] toByteArray(int[] input)
  {
    byte[] result = new byte[input.length];
    // Only the low 8 bits are kept: 255 becomes -1 and 256 becomes 0.
    for (int i = 0; i < input.length; i++) result[i] = (byte) input[i];
    return result;
  }

  /**
   * Each byte as its unsigned value, 0 to 255.
   */
  public static int[] toIntArray(byte[] input)
  {
    int[] result = new int[input.length];
    for (int i = 0; i < input.length; i++) result[i] = input[i] & 0xFF;
    return result;
  }
}
