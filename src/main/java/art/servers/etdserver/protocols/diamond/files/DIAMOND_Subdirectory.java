/*
 * Holds one directory entry: its site name, numbering, size, start and stop time fields, and the
 * counters for a download in progress. iguales decides whether two entries describe the same
 * recording. The getters format the length, the elapsed download seconds, the bytes per second and
 * the progress with thousands grouping. The elapsed values are measured from
 * descarga_timestampinicio, so they are meaningful only once that field is set.
 */
package art.servers.etdserver.protocols.diamond.files;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DIAMOND_Subdirectory
{
    //Responses
    private static final int[] END = new int[] {0x03};
    private static final int[] NACK = new int[] {0x15};
    private static final int[] ACK = new int[] {0x06};
    private static final int[] CANCEL = new int[] {0x03};


    private DecimalFormat formatter = new DecimalFormat("00");

    /**
     * Codes for the state field, which starts at ESTADO_NORMAL; no code in this class changes it.
     */
    public static final int ESTADO_NORMAL = 0;
    public static final int ESTADO_PENDIENTE_DESCARGA = 1;
    public static final int ESTADO_DESCARGANDO = 2;
    public static final int ESTADO_DESCARGA_CORRECTO = 3;
    public static final int ESTADO_DESCARGA_INCORRECTO = 4;
    public static final int ESTADO_PENDIENTE_BORRAR = 5;

    public String site;

    public int state = ESTADO_NORMAL;

    public int number;
    public int length;
    public int lanes;
    public int storemode;


    public boolean retrieved;
    public int startmonth;
    public int startday;
    public int startyear;
    public int starthour;
    public int startminute;
    public int stopmonth;
    public int stopday;
    public int stopyear;
    public int stophour;
    public int stopminute;

    public Calendar calendarStart;
    public Calendar calendarStop;

    public String timestampStart;
    public String timestampStop;

    /**
     * Epoch milliseconds at the start of a download. The time and rate getters subtract it from
     * the current time, so it must be set first.
     */
    public long descarga_timestampinicio = 0;
    public int descarga_totalbytes = 0;
    public int descarga_totalpaquetescorrectos = 0;
    public int descarga_totalpaqueteserroneos = 0;

    private boolean cancel = false;

    /**
     * Iguales
     */
    public boolean iguales(DIAMOND_Subdirectory subdirectorio)
    {
        try
        {
            // Compares the site without regard to case, then the number, the length and every
            // start and stop field. Storemode, lanes, retrieved, state and the download counters
            // are ignored. A null argument or a null site on the argument throws inside the try
            // and yields false.
            if(!subdirectorio.site.equalsIgnoreCase(site)) return false;
            if(subdirectorio.number != number) return false;
            if(subdirectorio.length != length) return false;
            if(subdirectorio.startyear != startyear) return false;
            if(subdirectorio.startmonth != startmonth) return false;
            if(subdirectorio.startday != startday) return false;
            if(subdirectorio.starthour != starthour) return false;
            if(subdirectorio.startminute != startminute) return false;
            if(subdirectorio.stopyear != stopyear) return false;
            if(subdirectorio.stopmonth != stopmonth) return false;
            if(subdirectorio.stopday != stopday) return false;
            if(subdirectorio.stophour != stophour) return false;
            if(subdirectorio.stopminute != stopminute) return false;

            return true;
        }
        catch(Exception ex) { }
        return false;
    }

    public void cancel() throws Exception
    {
    	cancel = true;
	}


    private SimpleDateFormat formato1 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private DecimalFormat formato2 = new DecimalFormat("###,###,###");

    public String getLongitud()
    {
        // Groups digits with the default locale's separator, so 1234567 becomes "1,234,567" in
        // English locales.
        return formato2.format(length);
    }

    public String getTiempoTotalDescarga()
    {
        // Whole seconds by integer division, so 125400 ms elapsed gives 125.
        return formato2.format((System.currentTimeMillis()-descarga_timestampinicio) / 1000);
    }

    public String getRendimientoDescarga()
    {
        long segundos = (System.currentTimeMillis()-descarga_timestampinicio) / 1000;

        // Under one second the integer division gives 0, so this early return keeps the division
        // below from throwing.
        if(segundos == 0) return "0";

        // Integer bytes per second; for example, 5000 bytes over 2 s gives "2,500".
        return formato2.format((descarga_totalbytes / (segundos)));
    }

    public String getProgreso()
    {
        // For example, 1024 bytes received of 4096 gives "1,024 de 4,096".
        return formato2.format(descarga_totalbytes) + " de " + formato2.format(length);
    }



}
