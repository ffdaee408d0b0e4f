/*
 * Collects an outgoing message in an in-memory byte buffer through a series of write calls. It
 * returns the bytes with createMessage or toByteArray, or as unsigned ints with toIntegerArray.
 * Multi-byte values go out most significant byte first, and writeCR appends a CR then NL pair. The
 * class also holds shared protocol constants: array size limits, module identifiers and status
 * codes. The buffer is never cleared, so each read returns everything written so far, and one
 * instance builds one message.
 */
package art.servers.etdserver.protocols.diamond;

import java.io.ByteArrayOutputStream;

public class Diamond_ProtocolWriter {

    // Constantes definidas por el protocolo Diamond
    public static final int MAXLANES = 8;
    /**
     * Every per-category limit below aliases this value of 32.
     */
    public static final int MAXVALUES = 32;
    public static final int MAXAXLES = MAXVALUES;
    public static final int MAXSPEEDS = MAXVALUES;
    public static final int MAXLENGTHS = MAXVALUES;
    public static final int MAXGAPS = MAXVALUES;
    public static final int MAXHEADWAYS = MAXVALUES;
    public static final int MAXSPEEDSBYLENGTHS = MAXVALUES;
    public static final int MAXSPEEDSBYAXLES = MAXVALUES;
    public static final int MAXINTERVALS = 6;
    public static final int MAXPERIODS = 60;

    public static final int DIAMOND_MODULE_HEADER = 1;
    public static final int DIAMOND_MODULE_BINNED_SETUP = 2;
    public static final int DIAMOND_MODULE_SERIAL_NUMBER = 3;
    /**
     * Lane configuration identifiers step by 16 from 16 to 128, one per lane up to MAXLANES.
     */
    public static final int DIAMOND_MODULE_LANE1_CONFIGURATION = 16;
    public static final int DIAMOND_MODULE_LANE2_CONFIGURATION = 32;
    public static final int DIAMOND_MODULE_LANE3_CONFIGURATION = 48;
    public static final int DIAMOND_MODULE_LANE4_CONFIGURATION = 64;
    public static final int DIAMOND_MODULE_LANE5_CONFIGURATION = 80;
    public static final int DIAMOND_MODULE_LANE6_CONFIGURATION = 96;
    public static final int DIAMOND_MODULE_LANE7_CONFIGURATION = 112;
    public static final int DIAMOND_MODULE_LANE8_CONFIGURATION = 128;
    public static final int DIAMOND_MODULE_COUND_DATA = 144;
    public static final int DIAMOND_MODULE_BINNED_AXLE = 145;
    public static final int DIAMOND_MODULE_BINNED_SPEED = 146;
    public static final int DIAMOND_MODULE_BINNED_LENGTH = 147;
    public static final int DIAMOND_MODULE_BINNED_GAP = 148;
    public static final int DIAMOND_MODULE_BINNED_HEADWAY = 149;
    public static final int DIAMOND_MODULE_BINNED_SPEED_LENGTH = 150;
    public static final int DIAMOND_MODULE_BINNED_SPEED_AXLE = 151;
    public static final int DIAMOND_MODULE_ERROR_BIN_INFO = 159;
    public static final int DIAMOND_MODULE_TIME_DATE = 240;
    public static final int DIAMOND_MODULE_RECORD_INTERVAL = 241;
    public static final int DIAMOND_MODULE_END_OF_FILE = 255;

    /**
     * Serial status codes: 1 means success, and every failure code is negative.
     */
    public static final int DIAMONDSERIAL_OK = 1;
    public static final int DIAMONDSERIAL_ERROR = -1;
    public static final int DIAMONDSERIAL_TIMEOUT = -2;
    public static final int DIAMONDSERIAL_ERROR_OPENPORT = -100;
    public static final int DIAMONDSERIAL_ERROR_CONNECT = -101;
    public static final int DIAMONDSERIAL_ERROR_SPEEDTABLE = -102;
    public static final int DIAMONDSERIAL_ERROR_LENGTHTABLE = -103;
    public static final int DIAMONDSERIAL_ERROR_RETRIEVEFILE = -104;
    public static final int DIAMONDSERIAL_ERROR_PASSWORD = -105;
    public static final int DIAMONDSERIAL_ERROR_NOTBINNED = -107;
    public static final int DIAMONDSERIAL_ERROR_NOTBINNEDSPEED = -108;
    public static final int DIAMONDSERIAL_ERROR_NOTBINNEDLENGTH = -109;
    public static final int DIAMONDSERIAL_ERROR_NODATA = -110;
    public static final int DIAMONDSERIAL_ERROR_NOLANES = -111;
    public static final int DIAMONDSERIAL_ERROR_BINNEDLENGTH = -112;
    public static final int DIAMONDSERIAL_ERROR_STORAGEBINNED = -113;
    public static final int DIAMONDSERIAL_ERROR_ACTIVEDSPEED = -114;
    public static final int DIAMONDSERIAL_ERROR_ACTIVEDLENGTH = -115;
    public static final int DIAMONDSERIAL_ERROR_PRES_PRES = -116;
    public static final int DIAMONDSERIAL_ERROR_NOCARRILESACTIVOS = -117;
    public static final int DIAMONDSERIAL_ERROR_FECHA = -120;
    public static final int DIAMONDSERIAL_ERROR_SIZE = -121;
    public static final int DIAMONDSERIAL_MODEMCALLERROR = -500;

    public static final int DIAMOND_OK = 1;
    /**
     * DIAMOND_ERR_nn maps hex error nn to -(nn+1), so ERR_0B (11) is -12.
     */
    public static final int DIAMOND_ERR_00 = -1;
    public static final int DIAMOND_ERR_01 = -2;
    public static final int DIAMOND_ERR_02 = -3;
    public static final int DIAMOND_ERR_03 = -4;
    public static final int DIAMOND_ERR_04 = -5;
    public static final int DIAMOND_ERR_05 = -6;
    public static final int DIAMOND_ERR_06 = -7;
    public static final int DIAMOND_ERR_07 = -8;
    public static final int DIAMOND_ERR_08 = -9;
    public static final int DIAMOND_ERR_09 = -10;
    public static final int DIAMOND_ERR_0A = -11;
    public static final int DIAMOND_ERR_0B = -12;
    public static final int DIAMOND_ERROR = -501;

    /**
     * STX and CR share the value 13.
     */
    public static final int STX = 13;
    public static final int CR = 13;
    public static final int NL = 10;

    private ByteArrayOutputStream bos;

    // Constructores de la clase
    public Diamond_ProtocolWriter() {
        bos = new ByteArrayOutputStream();
    }
   
    // Funciones para escribir los datos para el envio
    public void write(int data) {
        // ByteArrayOutputStream.write keeps only the low 8 bits, so 300 is stored as 44.
        bos.write(data);
    }

    public void writeShort(int data) {
        // Big-endian: 0x1234 writes 0x12, then 0x34.
        bos.write((data >> 8) & 0xFF);
        bos.write((data) & 0xFF);
    }

    public void writeInt(int data) {
        // Four bytes, most significant first: 0x01020304 writes 01 02 03 04.
        bos.write((data >> 24) & 0xFF);
        bos.write((data >> 16) & 0xFF);
        bos.write((data >> 8) & 0xFF);
        bos.write((data) & 0xFF);
    }

    public void writeString(String data) {
        for(int i = 0; i < data.length(); i++)
            bos.write(data.charAt(i));
    }

    public void write(int[] data) {
        for(int i = 0; i < data.length; i++)
            write(data[i]);
    }

    public void writeSerialNumber(int serialNumber) {
        // Same byte layout as writeShort; bits above 16 are lost because write keeps only the low
        // byte.
        bos.write(serialNumber >> 8);
        bos.write(serialNumber & 0xFF);
    }

    public void writeHeader() {
        bos.write((int)'S');
        bos.write((int)'K');
        bos.write((int)'P');
        bos.write((int)'3');
    }

    public void writeCR() {
        bos.write(CR);
        bos.write(NL);
    }

    public void writeNL() {
        bos.write(NL);
    }

    public byte[] createMessage() {
        // Same as toByteArray. The buffer is not cleared, so a second call returns the same bytes
        // plus anything written since.
        return toByteArray();
    }

    public int crc(int[] command) {
        // Sums the ints and keeps the remainder modulo 256: {200, 100} sums to 300 and gives 44. A
        // negative total gives a negative result, because Java's % keeps the dividend's sign.
        int crc = 0;
        for(int i = 0; i < command.length; i++)
            crc += command[i];
        return (crc % 256);
    }

    public byte[] toByteArray() {
        return bos.toByteArray();
    }

    public int[] toIntegerArray() {
        byte[] data;
        int[] result;

        data = bos.toByteArray();
        result = new int[data.length];
        for(int i = 0; i < data.length; i++)
            result[i] = (data[i] & 0xFF);
        return result;
    }
}
