/*
 * Builds a directory listing from a text message by reading fields in a fixed order from a
 * Diamond_Message reader. The constructor reads a header, reads past a first block of records
 * whose count comes from the header, and then turns each record of a second block into a
 * DIAMOND_Subdirectory. Each entry gets its start and stop times both as a Calendar and as a
 * "dd/MM/yyyy HH:mm" string. Entries are numbered from 1 in message order, and
 * obtenerSubdirectoriosOrdenadorNumeroDescendente returns them highest number first.
 */
package art.servers.etdserver.protocols.diamond.files;

import art.servers.etdserver.protocols.diamond.Diamond_Message;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public final class DIAMOND_Directory
{
    /**
     * Entry i holds number i + 1, so the array is in ascending number order; its length equals
     * numfiles.
     */
    public DIAMOND_Subdirectory[] subdirectorios;

    /**
     * Taken from the first header field; it sizes subdirectorios and the second record loop.
     */
    public int numfiles;
    /**
     * openfile is read with get1X and totalmem with get6X; this class only stores them.
     */
    public int openfile;
    public int totalmem;

    /**
     * Renders the start and stop timestamps of every entry.
     */
    private SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm");    
    private DecimalFormat formato2 = new DecimalFormat("00");
    

    /**
     * Constructor
     */
    public DIAMOND_Directory(String version, String mensaje) throws Exception
    {
        Diamond_Message reader = new Diamond_Message();
        reader.setData(mensaje);

        // Matches any version text containing "5.", such as "5.1". Version 5 messages carry two
        // extra header fields, one after the numfiles pair and one after the first-block count
        // pair. Every read must match the message layout, because one read too many or too few
        // shifts every field after it.
        boolean version5 = version.indexOf("5.") > -1;

        numfiles = reader.get2X();
        // The second header field is read only to move the reader past it.
        reader.get2X();
        
        if(version5) reader.get2X();
        
        openfile = reader.get1X();
        totalmem = reader.get6X();

        // Count of records in the first block; they are read and dropped only so the reader ends
        // up at the start of the entry records.
        int mmcfiles = reader.get4X();
        reader.get4X();

        if(version5) reader.get2X();
        
        reader.get6X();
        reader.get6X();

        // Each dropped record has the same shape as an entry record below: a 15-wide string, then
        // 1, 2, 6 and 1 wide fields, then ten 2-wide fields. If that layout changes, both loops
        // must change together.
        for(int i=0; i<mmcfiles; i++)
        {
            reader.getString(15);
            reader.get1X();
            reader.get2X();
            reader.get6X();
            reader.get1X();
            reader.get2X();
            reader.get2X();
            reader.get2X();
            reader.get2X();
            reader.get2X();
            reader.get2X();
            reader.get2X();
            reader.get2X();
            reader.get2X();
            reader.get2X();
        }

        // With numfiles 0 the array is empty, and the sorted Vector comes back empty.
        subdirectorios = new DIAMOND_Subdirectory[numfiles];
         
        for(int i=0; i<numfiles; i++)
        {
            subdirectorios[i] = new DIAMOND_Subdirectory();
            subdirectorios[i].number = i + 1;
            subdirectorios[i].site = reader.getString(15);
            subdirectorios[i].storemode = reader.get1X();
            subdirectorios[i].lanes = reader.get2X();
            subdirectorios[i].length = reader.get6X();
            subdirectorios[i].retrieved = (reader.get1X()==1);
            subdirectorios[i].startmonth = reader.get2X();
            subdirectorios[i].startday = reader.get2X();
            // The message carries a two-digit year, so 24 becomes 2024; the stop year is handled
            // the same way.
            subdirectorios[i].startyear = reader.get2X() + 2000;
            subdirectorios[i].starthour = reader.get2X();
            subdirectorios[i].startminute = reader.get2X();
            subdirectorios[i].stopmonth = reader.get2X();
            subdirectorios[i].stopday = reader.get2X();
            subdirectorios[i].stopyear = reader.get2X() + 2000;
            subdirectorios[i].stophour = reader.get2X();
            subdirectorios[i].stopminute = reader.get2X();

            // Calendar.getInstance starts at the current moment, so every field is overwritten and
            // the seconds and milliseconds are zeroed. Otherwise equal message times would differ
            // between runs. The calendar is lenient by default, so startmonth 13 rolls into
            // January of the next year instead of failing.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DATE,subdirectorios[i].startday);
            // Calendar months count from 0, so message month 3 is stored as 2.
            calendar.set(Calendar.MONTH,subdirectorios[i].startmonth - 1); // Enero es 0
            calendar.set(Calendar.YEAR,subdirectorios[i].startyear);
            calendar.set(Calendar.HOUR_OF_DAY,subdirectorios[i].starthour);
            calendar.set(Calendar.MINUTE,subdirectorios[i].startminute);
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0);
             
            subdirectorios[i].calendarStart = calendar;
            // For example, day 5, month 3, year 24, hour 9 and minute 7 give "05/03/2024 09:07".
            subdirectorios[i].timestampStart = formato.format(calendar.getTime());

            // A fresh instance is needed because calendarStart keeps a reference to the previous
            // one; reusing it would change the start time as well.
            calendar = Calendar.getInstance();
            calendar.set(Calendar.DATE,subdirectorios[i].stopday);
            calendar.set(Calendar.MONTH,subdirectorios[i].stopmonth-1); // Enero es 0
            calendar.set(Calendar.YEAR,subdirectorios[i].stopyear);
            calendar.set(Calendar.HOUR_OF_DAY,subdirectorios[i].stophour);
            calendar.set(Calendar.MINUTE,subdirectorios[i].stopminute);
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0); 

            subdirectorios[i].calendarStop = calendar;
            subdirectorios[i].timestampStop = formato.format(calendar.getTime());
        }
    }

    /**
     * Copies the entries into a new Vector before sorting, so the subdirectorios array keeps its
     * ascending order.
     */
    public Vector obtenerSubdirectoriosOrdenadorNumeroDescendente()
    {
        Vector resultado = new Vector();

        for(int i=0; i<subdirectorios.length; i++)
        {
            resultado.add(subdirectorios[i]);

        }
        Collections.sort(resultado, comparadorNumeroDescendente);

        return resultado;
    }

    private ComparadorNumeroDescendente comparadorNumeroDescendente = new ComparadorNumeroDescendente();

    /**
     * Sorts by number from highest to lowest, so numbers 1, 2, 3 come out as 3, 2, 1; equal
     * numbers compare as 0.
     */
    private class ComparadorNumeroDescendente implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            DIAMOND_Subdirectory s1 = (DIAMOND_Subdirectory)o1;
            DIAMOND_Subdirectory s2 = (DIAMOND_Subdirectory)o2;

            if(s1.number > s2.number) return -1;
            if(s1.number < s2.number) return 1;

            return 0;
        }
    }

}
