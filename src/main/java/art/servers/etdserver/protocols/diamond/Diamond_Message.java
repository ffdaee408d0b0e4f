/*
 * Holds one received payload in three parallel forms (a String, its bytes and an int array) and
 * parses it in sequence with one shared cursor. Each setData overload refills all three views. The
 * overload that takes two byte arrays first drops as many leading bytes as the command is long.
 * The get and skip readers take fixed-width slices of the String from the cursor and advance it,
 * reading hex (getX) or decimal (getI), and reset rewinds the cursor to zero. No setData overload
 * touches the cursor, so callers must call reset before parsing a new payload with the same
 * instance.
 */
package art.servers.etdserver.protocols.diamond;

import art.library.utils.common.ArrayUtils;

public class Diamond_Message {
    private String data;
    private byte[] databytes;
    private int[] dataints;
    private int pointer = 0;

    public void setData(byte[] input) {
        data = new String(input);
        databytes = input;
        dataints = ArrayUtils.toIntArray(databytes);
    }

    public void setData(byte[] input, byte[] command) {
        byte[] aux;
        // The command bytes are dropped by position only, and their content is not compared. An
        // input shorter than the command throws NegativeArraySizeException.
        aux = new byte[input.length - command.length];
        System.arraycopy(input,
                command.length,
                aux,
                0,
                aux.length);
        data = new String(aux);
        databytes = aux;
        dataints = ArrayUtils.toIntArray(databytes);
    }

    public void setData(int[] input) {
        data = IntToString(input);
        dataints = input;
        databytes = ArrayUtils.toByteArray(dataints);
    }

    public void setData(String input) {
        data = input;
        databytes = input.getBytes();
        dataints = ArrayUtils.toIntArray(databytes);
    }

    public void reset() {
        pointer = 0;
    }

    public int length() {
        return dataints.length;
    }

    public void checkCommand(byte[] response,
        byte[] command) throws Exception {
        String responseText;
        String commandText;
        
        responseText = new String(response);
        commandText = new String(command);
        // Passes when the command text appears anywhere in the response, not only at its start.
        if(responseText.indexOf(commandText) < 0)
            throw new Exception("Response erroneous");
    }

    /**
     * Reads the two hex digits after "ERR#", e.g. "ERR#0B" gives 11, and throws with that code.
     */
    public void checkError() throws Exception {
        int index;
        int error;

        index = data.indexOf("ERR#");
        if(index > -1) {
            error = Integer.parseInt(data.substring(index+4,index+6),16);
            throw new Exception("Device error " + error);
        }
    }

    public String getString(int length) {
        String resultado;

        resultado = data.substring(pointer,pointer + length);
        pointer = pointer + length;
        return resultado;
    }

    public int get1X() {
        return getX(1);
    }

    public int get2X() {
        return getX(2);
    }

    public int get4X() {
        return getX(4);
    }

    public int get4Xr() { // Valor reordenado
        int valor;

        valor = getX(4);
        // Swaps the two bytes of a 16-bit value: the hex text "3412" parses to 0x3412, and this
        // returns 0x1234.
        return ((valor >> 8) & 0x00FF) + ((valor << 8) & 0xFF00);
    }

    public int get6X() {
        return getX(6);
    }

    public int get8X() {
        return getX(8);
    }

    public int getX(int length) {
        int resultado;

        // When fewer than length characters remain, this throws StringIndexOutOfBoundsException;
        // on non-hex text it throws NumberFormatException. In both cases the cursor stays where it
        // was.
        resultado = Integer.parseInt(data.substring(pointer,pointer + length),16);
        pointer += length;        
        return resultado;
    }

    public int get1I() {
        return getI(1);
    }

    public int get2I() {
        return getI(2);
    }

    public int get4I() {
        return getI(4);
    }

    private int getI(int length) {
        int result;

        // Parses decimal rather than hex, so "0042" gives 42, while getX(4) on the same text would
        // give 66.
        result = Integer.parseInt(data.substring(pointer,pointer + length));
        pointer += length;
        return result;
    }

    public void skip(int longitud) {
        // Moves the cursor without any bounds check, so a later read fails if the cursor has
        // passed the end of the data.
        pointer += longitud;
    }

    public String getResponseString() {
        return data;
    }

    public byte[] getDataByte() {
        return databytes;
    }

    public int[] getDataInt() {
        return dataints;
    }

    public static String IntToString(int[] command,int start) {
        byte[] str;
        int apuntador;

        // Copies command from start to the end, keeping only each int's low byte. A start greater
        // than the array length throws NegativeArraySizeException.
        str = new byte[command.length-start];
        apuntador = 0;
        for(int i = start; i < command.length; i++)
            str[apuntador++] = (byte)command[i];
        return new String(str);
    }

    public static String IntToString(int[] command) {
        byte[] str;

        str = new byte[command.length];
        for(int i = 0; i < command.length; i++)
            str[i] = (byte)command[i];
        return new String(str);
    }
}
