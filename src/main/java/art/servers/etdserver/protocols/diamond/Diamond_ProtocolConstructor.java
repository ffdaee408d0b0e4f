/*
 * Builds each outgoing command as a fresh byte array from a new Diamond_ProtocolWriter, so calls
 * share no state. Most commands are a few fixed bytes, some with two-digit uppercase hex
 * arguments, ended by writeCR's two-byte terminator. The single-byte messages (ACK, NACK,
 * XMODEMEND, RESETCOMMS, connectCounter, disconnectCounter) and CR send no terminator. The only
 * varying inputs are the current clock, a password string and a file number.
 */
package art.servers.etdserver.protocols.diamond;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Diamond_ProtocolConstructor {

    public static byte[] ACK() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        // A single byte with no CR/NL terminator.
        writer.write(6);
        return writer.createMessage();
    }

    public static byte[] NACK() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        writer.write(21);
        return writer.createMessage();
    }

    public static byte[] XMODEMEND() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        // Writes the same single byte as disconnectCounter.
        writer.write(3);
        return writer.createMessage();
    }

    public static byte[] RESETCOMMS() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        writer.write(1);
        return writer.createMessage();
    }

    public static byte[] CR() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        // Sends only the CR byte, without the NL that writeCR adds.
        writer.write(Diamond_ProtocolWriter.CR);
        return writer.createMessage();
    }
    public static byte[] connectCounter() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        writer.write(5);
        return writer.createMessage();
    }

    public static byte[] disconnectCounter() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        writer.write(3);
        return writer.createMessage();
    }

    public static byte[] sendPasswordCounter(String password) {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        // One leading byte, then the password characters, then CR NL; an empty password sends just
        // the leading byte and the terminator.
        writer.write(80);
        for(int i = 0; i < password.length(); i++)
            writer.write(password.charAt(i));
        writer.writeCR();
        return writer.createMessage();
    }

    public static byte[] startMonitorTrafficData() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        writer.write(77);
        writer.write(48);
        writer.write(49);
        writer.writeCR();
        return writer.createMessage();
    }
    public static byte[] sendDatetimeCounter() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        writer.write(83);
        writer.write(70);
        writer.write(51);
        
        Date date = new Date();
        // getYear counts from 1900, so subtracting 2000 leaves the year within the century; 31
        // would be sent as 1F. All Date fields use the JVM default time zone.
        int anyo = date.getYear() + 1900 - 2000;
        int mes = date.getMonth() + 1;
        int dia = date.getDate();
        int hora = date.getHours();
        int min = date.getMinutes();
        int seg = date.getSeconds();
        // The milliseconds field is always sent as 00.
        int mseg = 0;
        // Date.getDay returns 0 for Sunday through 6 for Saturday.
        int diaSemana = date.getDay();

        // Each field becomes two uppercase hex digits, in the order hour, minute, second,
        // milliseconds, month, day, year, weekday; for example, hour 14 is sent as 0E.
        writer.writeString(String.format("%02X",hora));
        writer.writeString(String.format("%02X",min));
        writer.writeString(String.format("%02X",seg));
        writer.writeString(String.format("%02X",mseg));
        writer.writeString(String.format("%02X",mes));
        writer.writeString(String.format("%02X",dia));
        writer.writeString(String.format("%02X",anyo));
        writer.writeString(String.format("%02X",diaSemana));

        writer.writeCR();
        return writer.createMessage();
    }

    public static byte[] getSystemStatusCounter() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        // Three fixed bytes followed by CR NL; the response is read separately by the caller.
        writer.write(73);
        writer.write(70);
        writer.write(70);
        writer.writeCR();
        return writer.createMessage();
    }

    public static byte[] getAxleBinTable() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        // The five bin-table requests share their first two bytes and differ only in the third,
        // which runs from 49 to 53.
        writer.write(84);
        writer.write(48);
        writer.write(49);
        writer.writeCR();
        return writer.createMessage();
    }

    public static byte[] getSpeedBinTable() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        writer.write(84);
        writer.write(48);
        writer.write(50);
        writer.writeCR();
        return writer.createMessage();
    }

    public static byte[] getLengthBinTable() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        writer.write(84);
        writer.write(48);
        writer.write(51);
        writer.writeCR();
        return writer.createMessage();
    }

    public static byte[] getGapBinTable() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        writer.write(84);
        writer.write(48);
        writer.write(52);
        writer.writeCR();
        return writer.createMessage();
    }

    public static byte[] getHeadwayBinTable() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        writer.write(84);
        writer.write(48);
        writer.write(53);
        writer.writeCR();
        return writer.createMessage();
    }

    public static byte[] getFilesDirectory() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        writer.write(70);
        writer.write(48);
        writer.write(48);
        writer.writeCR();
        return writer.createMessage();
    }

    public static byte[] startCollecting() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        writer.write(67);
        // Eighteen identical bytes follow the leading byte, before the terminator.
        writer.write(48);
        writer.write(48);
        writer.write(48);
        writer.write(48);
        writer.write(48);
        writer.write(48);
        writer.write(48);
        writer.write(48);
        writer.write(48);
        writer.write(48);
        writer.write(48);
        writer.write(48);
        writer.write(48);
        writer.write(48);
        writer.write(48);
        writer.write(48);
        writer.write(48);
        writer.write(48);
        writer.writeCR();
        return writer.createMessage();
    }

    public static byte[] stopCollecting() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        // Same leading byte as startCollecting, followed by four different bytes instead of the
        // eighteen.
        writer.write(67);
        writer.write(83);
        writer.write(84);
        writer.write(79);
        writer.write(80);

        writer.writeCR();
        return writer.createMessage();
    }

    public static byte[] retrieveFileData(int number) {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        writer.write(82);
        // %02X gives two uppercase hex digits for 0 to 255 (12 becomes 0C). Larger numbers give
        // three or more digits, and a negative int prints as eight hex digits.
        writer.writeString(String.format("%02X",number));
        writer.writeCR();
        return writer.createMessage();
    }

    public static byte[] retrieveFileOpenData() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        writer.write(82);
        writer.write(70);
        writer.write(67);
        writer.writeCR();
        return writer.createMessage();
    }

    public static byte[] retrieveFileOpenData1K() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        // Uses the leading byte 72 in place of the 82 used by retrieveFileOpenData, with the same
        // two following bytes.
        writer.write(72);
        writer.write(70);
        writer.write(67);
        writer.writeCR();
        return writer.createMessage();
    }
    
    public static byte[] retrieveFileData1K(int number) {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        writer.write(72);
        // Same number formatting as retrieveFileData, with its own leading byte.
        writer.writeString(String.format("%02X",number));
        writer.writeCR();
        return writer.createMessage();
    }

    public static byte[] deleteAllFiles() {
        Diamond_ProtocolWriter writer = new Diamond_ProtocolWriter();

        // Same leading byte as deleteFilesDate, followed by two fixed bytes instead of a date.
        writer.write(68);
        writer.write(48);
        writer.write(48);
        writer.writeCR();
        return writer.createMessage();
    }

    public static byte[] deleteFilesDate() {
        SimpleDateFormat sdf;
        long timestamp;
        Diamond_ProtocolWriter writer;
        String sdate;

        sdf = new SimpleDateFormat("MM/dd");
        // Points ten days (864,000,000 ms) before now; the date is formatted in the default time
        // zone.
        timestamp = System.currentTimeMillis()-(((long)10)*24*60*60*1000);
        writer = new Diamond_ProtocolWriter();
        sdate = sdf.format(new Date(timestamp));
        writer.write(68);
        // MM/dd always yields five characters (month 3, day 7 gives 03/07), so indices 0 to 4 send
        // the month, the slash and the day.
        writer.write(sdate.charAt(0));
        writer.write(sdate.charAt(1));
        writer.write(sdate.charAt(2));
        writer.write(sdate.charAt(3));
        writer.write(sdate.charAt(4));
        writer.writeCR();
        return writer.createMessage();
    }
}
