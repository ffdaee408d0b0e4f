/*
 * Builds RTMS request frames as byte arrays and decodes a clock reply. Each request starts with
 * 0xFF, 0xAA and a command byte. A fourth byte follows that counts the address and payload bytes:
 * 2, 16 and 14 in the three layouts. Then come the device address high byte first, any payload,
 * and a two-byte checksum from checkSum. Date and time fields travel as two-digit BCD through
 * decToBcd and bcdToDec. Any failure while building or reading a frame is rethrown as
 * ServerException.
 */
package art.servers.etdserver.protocols.rtms;

import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.status.EtdStatusVehicle;

import java.io.ByteArrayOutputStream;
import java.rmi.ServerException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class RTMS_Functions
{
    public static byte[] getRtc(int deviceAddress) throws ServerException
    {
       try
       {
           ByteArrayOutputStream bos = new ByteArrayOutputStream();

           bos.write(0xFF);
           bos.write(0xAA);
           bos.write(0xF9);
           bos.write(0x02);          
           // Only the low 16 bits of deviceAddress are sent, high byte first, so address 300 is
           // sent as 0x01 0x2C.
           bos.write((byte)((deviceAddress >> 8) & 0xFF));
           bos.write((byte)(deviceAddress & 0xFF));

           // The checksum is taken over the bytes written so far and appended last.
           bos.write(checkSum(bos.toByteArray()));
           
           return bos.toByteArray();
       }
       catch(Exception ex)
       {
            throw new ServerException("Unable to construct protocol packet");
       }
    }

    public static byte[] setRtc(int deviceAddress, Calendar cal) throws ServerException
    {
       try
       {
           ByteArrayOutputStream bos = new ByteArrayOutputStream();

           bos.write(0xFF);
           bos.write(0xAA);
           bos.write(0x49);
           // 2 address bytes plus two 7-byte time groups make 16.
           bos.write(16);
           
           bos.write((byte)((deviceAddress >> 8) & 0xFF));
           bos.write((byte)(deviceAddress & 0xFF));
           
           // Group order is seconds, minutes, hours, a 0x00 byte, day, month and two-digit year.
           // The same group is written twice below.
           bos.write(decToBcd((byte) cal.get(Calendar.SECOND)));
           bos.write(decToBcd((byte) cal.get(Calendar.MINUTE)));
           bos.write(decToBcd((byte) cal.get(Calendar.HOUR_OF_DAY)));
           bos.write(0x00);
           bos.write(decToBcd((byte) cal.get(Calendar.DAY_OF_MONTH)));
           // Calendar.MONTH is zero-based, hence the +1: March (2) goes out as 0x03.
           bos.write(decToBcd((byte) (cal.get(Calendar.MONTH)+1)));
           bos.write(decToBcd((byte) (cal.get(Calendar.YEAR) % 100)));

           bos.write(decToBcd((byte) cal.get(Calendar.SECOND)));
           bos.write(decToBcd((byte) cal.get(Calendar.MINUTE)));
           bos.write(decToBcd((byte) cal.get(Calendar.HOUR_OF_DAY)));
           bos.write(0x00);
           bos.write(decToBcd((byte) cal.get(Calendar.DAY_OF_MONTH)));
           bos.write(decToBcd((byte) (cal.get(Calendar.MONTH)+1)));
           bos.write(decToBcd((byte) (cal.get(Calendar.YEAR) % 100)));
           
           bos.write(checkSum(bos.toByteArray()));
           
           return bos.toByteArray();
       }
       catch(Exception ex)
       {
            throw new ServerException("Unable to construct protocol packet");
       }
    }

    public Calendar rtcToCalendar(byte[] rtcResponse) throws ServerException
    {        
        try
        {
            Calendar cal = Calendar.getInstance();

               // Reads day, month and year from response bytes 10 to 12 and hours, minutes and
               // seconds from bytes 8 down to 6; byte 9 is not read. Milliseconds keep the current
               // time's value from getInstance. A response shorter than 13 bytes throws here and
               // becomes ServerException.
               cal.set(Calendar.YEAR, 2000+bcdToDec(rtcResponse[12]));
               cal.set(Calendar.MONTH, bcdToDec(rtcResponse[11])-1);
               cal.set(Calendar.DAY_OF_MONTH, bcdToDec(rtcResponse[10]));

               cal.set(Calendar.HOUR_OF_DAY, bcdToDec(rtcResponse[8]));
               cal.set(Calendar.MINUTE, bcdToDec(rtcResponse[7]));
               cal.set(Calendar.SECOND, bcdToDec(rtcResponse[6]));

            return cal;
        }
        catch(Exception ex)
        {
            throw new ServerException("Unable to retrieve date from packet");
        }
    }

    public static byte[] getCurrentSetup(int deviceAddress) throws ServerException
    {
       try
       {
           ByteArrayOutputStream bos = new ByteArrayOutputStream();

           bos.write(0xFF);
           bos.write(0xAA);
           bos.write(0xC1);
           bos.write(0x02);
           bos.write((byte)((deviceAddress >> 8) & 0xFF));
           bos.write((byte)(deviceAddress & 0xFF));

           bos.write(checkSum(bos.toByteArray()));
           
           return bos.toByteArray();
       }
       catch(Exception ex)
       {
            throw new ServerException("Unable to construct protocol packet");
       }
    }

    public static byte[] setPolledMode(byte[] currentSetup) throws ServerException
    {
       try
       {
            // Drops the last three bytes of the response before editing it; a fresh two-byte
            // checksum is appended at the end.
            byte[] currentDataSetup = Arrays.copyOfRange(currentSetup, 0, currentSetup.length-3);

                // When bit 0x02 is already set in both bytes 13 and 15, the original array is
                // returned unchanged, trailing bytes included.
                if  (((currentDataSetup[13] & 0x0002) >= 1) &&
                    ((currentDataSetup[15] & 0x0002) >= 1))
                {
                    return currentSetup;
                }
                else if  (((currentDataSetup[13] & 0x0002) == 0) ||
                        ((currentDataSetup[15] & 0x0002) == 0))
                {
                    // Masking with 0xF1 clears bits 1 to 3, and the XOR then sets bit 1 because it
                    // was just cleared. For example, 0x0C becomes 0x00 and then 0x02. Both bytes
                    // are rewritten even if only one lacked the bit.
                    currentDataSetup[13] = (byte)(currentDataSetup[13] & 0x00F1);
                    currentDataSetup[13] = (byte)(currentDataSetup[13] ^ 0x0002);

                    currentDataSetup[15] = (byte)(currentDataSetup[15] & 0x00F1);
                    currentDataSetup[15] = (byte)(currentDataSetup[15] ^ 0x0002);
                }
                
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                   bos.write(currentDataSetup);

               bos.write(checkSum(bos.toByteArray()));

                return bos.toByteArray();
       }
       catch(Exception ex)
       {
            throw new ServerException("Unable to construct protocol packet");
       }
    }

    public static byte[] getDataPeriod(int deviceAddress,
                                       Calendar cal) throws ServerException
    {
       try
       {
           ByteArrayOutputStream bos = new ByteArrayOutputStream();

           bos.write(0xFF);
           bos.write(0xAA);
           bos.write(0x68);
           // 2 address bytes plus two 6-byte time stamps make 14.
           bos.write(14);

           bos.write((byte)((deviceAddress >> 8) & 0xFF));
           bos.write((byte)(deviceAddress & 0xFF));

           // The two stamps differ only in their seconds, 00 and 59, so the request spans one
           // minute. For example, 14:05 on 3 March 2024 sends 00 05 14 03 03 24 and then 59 05 14
           // 03 03 24.
           bos.write(decToBcd((byte) 0));
           bos.write(decToBcd((byte) cal.get(Calendar.MINUTE)));
           bos.write(decToBcd((byte) cal.get(Calendar.HOUR_OF_DAY)));
           bos.write(decToBcd((byte) cal.get(Calendar.DAY_OF_MONTH)));
           bos.write(decToBcd((byte) (cal.get(Calendar.MONTH)+1)));
           bos.write(decToBcd((byte) (cal.get(Calendar.YEAR) % 100)));
           
           bos.write(decToBcd((byte) 59));
           bos.write(decToBcd((byte) cal.get(Calendar.MINUTE)));
           bos.write(decToBcd((byte) cal.get(Calendar.HOUR_OF_DAY)));
           bos.write(decToBcd((byte) cal.get(Calendar.DAY_OF_MONTH)));
           bos.write(decToBcd((byte) (cal.get(Calendar.MONTH)+1)));
           bos.write(decToBcd((byte) (cal.get(Calendar.YEAR) % 100)));

           bos.write(checkSum(bos.toByteArray()));
           
           return bos.toByteArray();
       }
       catch(Exception ex)
       {
          throw new ServerException("Unable to construct protocol packet");
       }
    }

    /**
     * Return Per Frames List
     */
    public static List<EtdStatusVehicle> getPerFrames(Etd etd, byte[] response)
    {
    	List<EtdStatusVehicle> output = new ArrayList<EtdStatusVehicle>();   	
		return output;
    }
    
    public static byte decToBcd(byte val)
    {
        // Division binds tighter than the shift, so 59 becomes (5 << 4) | 9 = 0x59; the input
        // should be 0 to 99 for two BCD digits.
        return (byte)((val/10<<4) | val%10);
    }

    public static byte bcdToDec(byte bcd)
    {
        // 0x23 gives 2 * 10 + 3 = 23.
        return (byte)((bcd >> 4) * 10 + (bcd & 0xF));
    }

    public static byte[] checkSum(byte[] data)
    {

        int sum= 0;

        // Summing starts at index 4, skipping the 0xFF 0xAA header, the command byte and the count
        // byte. Each byte is added as a signed Java byte, so 0x99 adds -103.
        for(int i = 4; i < data.length; i++)
        {
            sum+=(int)data[i];
        }

        // Returns the low 16 bits of the sum, high byte first; a sum of 300 gives {0x01, 0x2C}.
        return new byte[] {(byte)((sum >> 8) & 0xFF),(byte)(sum & 0xFF)};
    }
}
