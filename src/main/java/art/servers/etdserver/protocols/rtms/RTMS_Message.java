/*
 * Holds one received message as a String, a byte array and an int array at once, plus a read
 * pointer into the String. The get methods read fixed-width fields from the String at the pointer
 * and then move it forward: getX parses hex, getI parses decimal and getString returns the text as
 * is. setData does not move the pointer, so reading a new message from its start needs reset()
 * first. checkCommand and checkError test the text for an expected command and an "ERR#" code.
 */
package art.servers.etdserver.protocols.rtms;

import art.library.utils.common.ArrayUtils;

public class RTMS_Message
{
    private String data;
    private byte[] databytes;
    private int[] dataints;
    private int pointer = 0;
    
    /**
     * Set Data
     */
    public void setData(byte[] input)
    {
        // The String is built with the platform default charset.
        data = new String(input);
        databytes = input;
        dataints = ArrayUtils.toIntArray(databytes);
    }

    /**
     * Set Data, skipping the leading command bytes
     */
    public void setData(byte[] input, byte[] command)
    {
        // Drops the first command.length bytes without checking that they match command. Input
        // shorter than command gives a negative size and throws.
        byte[] aux = new byte[input.length-command.length];
        
        System.arraycopy(input,
        				 command.length, 
        				 aux, 
        				 0, 
        				 aux.length);
        
        data = new String(aux);
        databytes = aux;
        dataints = ArrayUtils.toIntArray(databytes);
    }
    
    /**
     * Set Data
     */
    public void setData(int[] input)
    {
        data = RTMS_Message.IntToString(input);
        dataints = input;
        databytes = ArrayUtils.toByteArray(dataints);
    }

    /**
     * Set Data
     */
    public void setData(String input)
    {
        data = input;
        databytes = input.getBytes();
        dataints = ArrayUtils.toIntArray(databytes);
    }

    public void reset()
    {
        pointer = 0;
    }

    /**
     * Get Length
     */
    public int length()
    {
        return dataints.length;
    }

    /**
     * Check Command
     */
    public void checkCommand(byte[] response, byte[] command) throws Exception
    {
    	String responseText = new String(response);
    	String commandText = new String(command);
    	
    	// Passes when the command text appears anywhere in the response, not only at its start. It
    	// works on its arguments and not on the stored data.
    	if(responseText.indexOf(commandText) < 0)
    	{
    		throw new Exception("Response erroneous");
    	}
    }
    
    /**
     * Check
     */
    public void checkError() throws Exception
    {
        // For example, "ERR#1A" throws "Device error 26". Fewer than two characters after the
        // marker give StringIndexOutOfBoundsException, and non-hex characters give
        // NumberFormatException.
        int indexError = data.indexOf("ERR#");

        if(indexError > -1)
        {
            // The two hex characters after "ERR#" are the device's error code.
            int errorCode = Integer.parseInt(data.substring(indexError+4,indexError+6),16);
            throw new Exception("Device error " + errorCode);
        }
    }

    /**
     * Get String
     */
    public String getString(int length)
    {
        // Reading past the end throws before the pointer moves, so the pointer stays where it was.
        String resultado = data.substring(pointer, pointer + length);
        pointer += length;

        return resultado;
    }

    /**
     * Get 1X
     */
    public int get1X()
    {
        return getX(1);
    }

    /**
     * Get 2X
     */
    public int get2X()
    {
        return getX(2);
    }

    /**
     * Get 4X
     */
    public int get4X()
    {
        return getX(4);
    }

    /**
     * Get 4X reverse
     */
    public int get4Xr()
    {
        int valor = getX(4);
        // Swaps the two bytes of a four-hex-digit field, so "3412" reads as 0x3412 and returns
        // 0x1234 = 4660.
        return (( valor >> 8) & 0x00ff) + ((valor<<8) & 0xff00);
    }

    /**
     * Get 6X
     */
    public int get6X()
    {
        return getX(6);
    }

    /**
     * Get 8X
     */
    public int get8X()
    {
        return getX(8);
    }

    /**
     * Get X
     */
    public int getX(int length)
    {
        // For example, "00FF" read with length 4 gives 255. A parse or bounds failure throws
        // before the pointer advances.
        int resultado = Integer.parseInt(data.substring(pointer, pointer + length), 16);
        pointer += length;

        return resultado;
    }

    /**
     * Get 1I
     */
    public int get1I()
    {
        return getI(1);
    }

    /**
     * Get 2I
     */
    public int get2I()
    {
        return getI(2);
    }

    /**
     * Get 4I
     */
    public int get4I()
    {
        return getI(4);
    }

    /**
     * Get I
     */
    private int getI(int length)
    {
        // Decimal digits, so "0042" gives 42; a sign or other non-digit throws
        // NumberFormatException.
        int result = Integer.parseInt(data.substring(pointer, pointer + length));
        pointer += length;

        return result;
    }

    /**
     * Skip
     */
    public void skip(int longitud)
    {
        // There is no bounds check, so skipping past the end makes the next read throw.
        pointer += longitud;
    }

    /**
     * Get Response
     */
    public String getResponseString()
    {
        return data;
    }

    /**
     * Get Data Byte
     */
    public byte[] getDataByte()
    {
        // Returns the stored array itself, which after setData(byte[]) is the caller's input
        // array; changes through it alter this message.
        return databytes;
    }

    /**
     * Get Data Int
     */
    public int[] getDataInt()
    {
        return dataints;
    }

    /**
     * Int To String
     */
    public static String IntToString(int[] command, int start)
    {
        // Keeps only the low 8 bits of each int. A start beyond the array length gives a negative
        // size and throws; start 2 on five ints converts three of them.
        byte[] str = new byte[command.length - start];

        int apuntador = 0;
        for (int i = start; i < command.length; i++)
        {
            str[apuntador++] = (byte) command[i];
        }
        return new String(str);
    }

    public static String IntToString(int[] command)
    {
        byte[] str = new byte[command.length];
        for (int i = 0; i < command.length; i++)
        {
            str[i] = (byte) command[i];
        }
        return new String(str);
    }
}
