/*
 * Parses a binary download, given as an int array of byte values, into header, setup, lane, count,
 * binned and per-vehicle records held in public fields. The constructor hands the array to
 * retrieveFile, which reads a flag byte, dispatches to a per-record decoder and advances a shared
 * cursor by that record's size. This continues until an end-of-file flag, an unknown flag or an
 * exception stops it. Count and binned record sizes depend on header.activelanes and on the
 * setup's bin counts, so those records must come later in the stream. Timestamps for each record
 * interval are built from the header start and stop, either at the end-of-file record or, for a
 * truncated stream, in the exception handler.
 */
package art.servers.etdserver.protocols.diamond.file;

import art.library.utils.common.TimeUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * Holds the decoded result; every field is public and is filled in place by the private decoders,
 * so callers read it directly after construction.
 */
public final class DIAMOND_File {
    /**
     * Set by the 0x01 record; its activelanes value can be raised later by vehicle records, and it
     * sizes every count and binned record.
     */
    public DIAMOND_Header          header;
    /**
     * Set by the 0x02 record; its bin counts size the binned and cross-tabulated records and the
     * min/max tables below.
     */
    public DIAMOND_BinnedSetup     binnedSetup;
    public DIAMOND_SerialNumber    serialNumber;
    /**
     * Set by the 0xF1 record; its minutes value is the step between generated timestamps.
     */
    public DIAMOND_RecordInterval  recordInterval;    
    /**
     * Set only when the 0xFF record is reached.
     */
    public DIAMOND_EndOfFile       endOfFile;        

    /**
     * One entry per lane configuration record, in stream order; a repeated lane number is shifted
     * up by 8 (see laneConfiguration).
     */
    public List<DIAMOND_LaneConfiguration>            llaneConfiguration = new ArrayList<DIAMOND_LaneConfiguration>();

    /**
     * Bin boundary tables, allocated with the setup's bin counts by binnedDataSetup but not filled
     * by this class.
     */
    public int[] minAxleBinTable            ;       
    public int[] maxAxleBinTable            ;       
    public int[] minSpeedBinTable           ;                
    public int[] maxSpeedBinTable           ;                
    public int[] minLengthBinTable          ;                
    public int[] maxLengthBinTable          ;                

    /**
     * Raw Vector of DIAMOND_RawData, one per vehicle record from rawData and rawDataError, in
     * stream order across all lanes.
     */
    public Vector raw                       = new Vector ();            
    /**
     * Start time in milliseconds of each record interval, from header start up to but excluding
     * header stop.
     */
    public List<Long>              ltimestamps     = new ArrayList<Long> ();  
    /**
     * One entry per matching record, in stream order; enfOfFile compares these sizes with
     * ltimestamps.
     */
    public List<DIAMOND_Binned>    lbinnedAxle     = new ArrayList<DIAMOND_Binned>  ();    
    public List<DIAMOND_Binned>    lbinnedLength   = new ArrayList<DIAMOND_Binned> ();    
    public List<DIAMOND_Binned>    lbinnedSpeed    = new ArrayList<DIAMOND_Binned> ();    
    public List<DIAMOND_Binned>    lbinnedSpeedxLenght= new ArrayList<DIAMOND_Binned> ();    
    public List<DIAMOND_Binned>    lbinnedSpeedxAxle= new ArrayList<DIAMOND_Binned> ();    
    public List<DIAMOND_Binned>    lbinnedError    = new ArrayList<DIAMOND_Binned> ();    
    public List<DIAMOND_Count>     lcount          = new ArrayList<DIAMOND_Count> ();     
    
    /**
     * Leaves every record null and every list empty.
     */
    public DIAMOND_File(){}
    /**
     * Parses immediately; after return the fields hold whatever was decoded before parsing
     * stopped.
     */
    public DIAMOND_File(int[]receive)
    {
        retrieveFile (receive);
    }
    //<editor-fold defaultstate="collapsed" desc="retrieveFile">    
    private void retrieveFile(int[]receive)          
    {
        int flag;
        // Cursor into receive shared by every case: fixed-size records add their size here, while
        // variable-size decoders return the position of the next flag themselves.
        int apuntador=0;
        try
            { // recorre los registros hasta el fin de fichero o un tipo desconocido
              // Runs until 0xFF, an unknown flag or an exception; reading past the end of receive
              // throws ArrayIndexOutOfBoundsException, which is how a truncated stream reaches the
              // catch block.
              for(;;)
              {
                flag=receive[apuntador];
                // Accepts bytes stored either signed or unsigned: -1 becomes 255, so 0xFF is
                // recognised either way.
                if(flag<0)flag=256+flag;                    
                switch (flag)
                {
                    // Header, setup and serial records are decoded starting from the flag byte
                    // itself, so offset 1 in those decoders is the first field.
                    case 0x01:header(this, receive, apuntador);apuntador+=80;break;      // Header    
                    case 0x02:binnedDataSetup(this,receive,apuntador);apuntador+=66;break;
                    case 0x03:counterSerialNumber(this,receive,apuntador);apuntador+=32;break;
                    // Lane configuration flags have 0 in the low nibble; the decoder takes the
                    // lane number from the high nibble, e.g. 0x30 gives lane 3.
                    case 0x10:case 0x20:case 0x30:case 0x40:case 0x50:case 0x60:case 0x70:case 0x80:
                        laneConfiguration(this,receive,apuntador,flag);apuntador+=25;break;
                    // These per-lane records are stepped over by a fixed size chosen by the low
                    // nibble, flag included: 4 gives 14 bytes, 2 gives 9, 1 gives 7, 3 gives 12.
                    case 0x14:case 0x24:case 0x34:case 0x44:                               // registros que se saltan
                    case 0x54:case 0x64:case 0x74:case 0x84:apuntador+=14; break;
                    case 0x12:case 0x22:case 0x32:case 0x42:                               // registros que se saltan
                    case 0x52:case 0x62:case 0x72:case 0x82:apuntador+=9; break;
                    case 0x11:case 0x21:case 0x31:case 0x41:                               // registros que se saltan
                    case 0x51:case 0x61:case 0x71:case 0x81:apuntador+=7; break;
                    case 0x13:case 0x23:case 0x33:case 0x43:                               // registros que se saltan
                    case 0x53:case 0x63:case 0x73:case 0x83:apuntador+=12; break;
                    // rawData returns the position just after the vehicle's last axle spacing,
                    // which is the next flag; these flags store the vehicle as carril 0 and make
                    // activelanes at least 1.
                    case 0x1A:case 0x2F:case 0x4F:case 0x5F:case 0x6F:case 0x7F:case 0x8F:
                        apuntador=rawData(0,receive,apuntador);
                        header.activelanes=Math.max(header.activelanes,1);
                        break;// Vehicle data
                    case 0x3A:                                                        // Vehicle data
                        apuntador=rawData(1,receive,apuntador);
                        header.activelanes=Math.max(header.activelanes,2);
                        break;
                    // Flagged vehicles take 5 bytes, the flag plus 4 time bytes; raising
                    // activelanes here changes the size of every later count and binned record.
                    case 0x1F:apuntador=rawDataError(0,receive,apuntador);header.activelanes=Math.max(header.activelanes,1);break;// Vehicle data flags
                    case 0x3F:apuntador=rawDataError(1,receive,apuntador);header.activelanes=Math.max(header.activelanes,2);break;
                    // Decoders receive apuntador+1 to skip the flag; with 2 active lanes a count
                    // record is 1+2*2 = 5 bytes.
                    case 0x90:countData(this,receive,apuntador+1);apuntador+=1+2*header.activelanes;break; // Traffic counter
                    // One word per lane per bin: 2 lanes and 10 axle bins give 1+2*20 = 41 bytes;
                    // header and binnedSetup must already be set.
                    case 0x91:binnedAxleData(this,receive,apuntador+1);apuntador+=1+2*(header.activelanes*binnedSetup.numberaxle);break;
                    case 0x92:binnedSpeedData(this,receive,apuntador+1);apuntador+=1+2*(header.activelanes*binnedSetup.numberspeed);break;
                    case 0x93:binnedLengthData(this,receive,apuntador+1);apuntador+=1+2*(header.activelanes*binnedSetup.numberlength);break;
                    // Gap and headway records are stepped over using the setup's bin counts
                    // without being decoded.
                    case 0x94:apuntador+=1+2*(header.activelanes*binnedSetup.numbergap);break;
                    case 0x95:apuntador+=1+2*(header.activelanes*binnedSetup.numberheadway);break;
                    // Cross-tabulated records contain repeated inner flags, so their decoders
                    // return the position of the next record's flag directly.
                    case 0x96:apuntador=binnedSpeedxLengthData(this,receive,apuntador+1);break;
                    case 0x97:apuntador=binnedSpeedxAxleData(this,receive,apuntador+1);break;
                    // Four words per lane, so 1+8*activelanes bytes.
                    case 0x9F:errorBininfo(this,receive,apuntador+1);apuntador+=1+8*header.activelanes;break;
                    // Three bytes: the flag plus a little-endian word of minutes.
                    case 0xF1:recordInterval(this,receive,apuntador+1);apuntador+=3;break;
                    case 0xF0:apuntador+=6;break;
                    // Builds the interval timestamps and stops; any bytes after this record are
                    // ignored.
                    case 0xFF:enfOfFile(this,receive,apuntador);apuntador+=6;
                        return;
                    // An unknown flag stops parsing with ltimestamps still empty, since timestamps
                    // are built only by enfOfFile or the catch block.
                    default: return;
                }
            } 
        } catch (Exception e) // fichero truncado: se generan las marcas de tiempo desde la cabecera
        {
            // Timestamps are synthesized only when none exist yet; this needs header and
            // recordInterval to have been decoded before parsing stopped.
            if (ltimestamps.size()==0)
            {
                DIAMOND_Header h=header;
                // Long arithmetic keeps the product out of int range limits; 15 minutes gives
                // 900000 ms.
                long periodoMs = recordInterval.minutes*60L*1000L;
                
                // Calendar.getInstance starts from the current time in the default zone; every
                // field down to milliseconds is overwritten, so only header values remain, with
                // two-digit years offset by 2000.
                Calendar calendarStart = Calendar.getInstance();
                calendarStart.set(Calendar.DAY_OF_MONTH,h.startday);
                calendarStart.set(Calendar.MONTH,h.startmonth-1);
                calendarStart.set(Calendar.YEAR,h.startyear+2000);
                calendarStart.set(Calendar.HOUR_OF_DAY,h.starthour);
                calendarStart.set(Calendar.MINUTE,h.startminute);
                calendarStart.set(Calendar.SECOND, 0);
                    calendarStart.set(Calendar.MILLISECOND, 0);
                        
                Calendar calendarStop = Calendar.getInstance();
                calendarStop.set(Calendar.DAY_OF_MONTH,h.stopday);
                calendarStop.set(Calendar.MONTH,h.stopmonth-1);
                calendarStop.set(Calendar.YEAR,h.stopyear+2000);
                calendarStop.set(Calendar.HOUR_OF_DAY,h.stophour);
                calendarStop.set(Calendar.MINUTE,h.stopminute);
                calendarStop.set(Calendar.SECOND, 0);
                    calendarStop.set(Calendar.MILLISECOND, 0);
                
                // The periodoMs>0 guard prevents an endless loop when the interval is zero; stop
                // is exclusive, so a one-hour span at 15 minutes yields 4 timestamps.
                while (periodoMs>0 && calendarStart.before(calendarStop) )
                {
                    long ts = calendarStart.getTimeInMillis();
                    // Each start is passed through TimeUtils.thisperiod with the interval in
                    // seconds, e.g. 900 for 15 minutes; enfOfFile stores its times without this
                    // step.
                    ts=TimeUtils.thisperiod(recordInterval.minutes*60,ts);
                    ltimestamps.add(Long.valueOf(ts));
                    calendarStart.setTimeInMillis(calendarStart.getTimeInMillis()+periodoMs);
                }
            }
            return;
        } 
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="header">        
    private void header(DIAMOND_File file,int[]receive,int apuntador)          
    {
        // Copies the 80-byte record, flag included, narrowing each int to a byte so the bit
        // helpers receive signed bytes.
        byte[]in=new byte[80];
        for(int i=0;i<80;i++)in[i]=(byte)receive[apuntador+i];

        DIAMOND_Header header=new DIAMOND_Header();
        // Fixed-width text fields, trimmed: site is bytes 1-10, lane direction 11-25, location
        // 26-40.
        header.site             =S(in,1,10);
        header.lanedirection    =S(in,11,15);
        header.location         =S(in,26,15);
        
        // Bytes 41-42 pack year in bits 7-1 of byte 41, month across bit 0 of byte 41 and bits 7-5
        // of byte 42, and day in bits 4-0 of byte 42; hour and minute are the low 5 and 6 bits of
        // bytes 43 and 44.
        header.startyear         = DIAMOND_SubCharSet( in[ 41],7,7); // Determine start of data 
        header.startmonth        = DIAMOND_SubWordSet( in[ 41],in[42],8,4);
        header.startday          = DIAMOND_SubCharSet( in[ 42],4,5);
        header.starthour         = DIAMOND_SubCharSet( in[ 43],4,5);
        header.startminute       = DIAMOND_SubCharSet( in[ 44],5,6);
        // Stop date and time use the same layout in bytes 45-48.
        header.stopyear          = DIAMOND_SubCharSet( in[ 45],7,7);// Determine stop of data
        header.stopmonth         = DIAMOND_SubWordSet( in[ 45],in[46],8,4);
        header.stopday           = DIAMOND_SubCharSet( in[ 46],4,5);
        header.stophour          = DIAMOND_SubCharSet( in[ 47],4,5);
        header.stopminute        = DIAMOND_SubCharSet( in[ 48],5,6);

        // Byte 49 packs storage mode in bits 7-5, date format in bits 4-3 and number format in
        // bits 2-1.
        header.storagemode       = DIAMOND_SubCharSet( in[ 49],7,3); // Storage Mode
        header.dateformat        = DIAMOND_SubCharSet( in[ 49],4,2); // Date format
        header.numberformat      = DIAMOND_SubCharSet( in[ 49],2,2); // Number format
        // Active lanes is the whole of byte 50, 0 to 255; vehicle records can raise it later.
        header.activelanes       = DIAMOND_SubCharSet( in[ 50],7,8);
        header.unittype          = DIAMOND_SubCharSet( in[ 51],7,8); // Unit type
        // Little-endian word, byte 52 low and byte 53 high.
        header.unitversion       = DIAMOND_Word(       in[ 52] , in[ 53]);
        
        header.retrieved=true;
        
        // Builds day/month/year text, each part zero-padded to two digits by F, followed by a
        // trailing space; no time of day is included.
        header.start=F(header.startday,2)+"/"+F(header.startmonth,2)+"/"+F(header.startyear,2)+" ";
        header.stop=F(header.stopday,2)+"/"+F(header.stopmonth,2)+"/"+F(header.stopyear,2)+" ";
        
        file.header=header;
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="binnedDataSetup">    
    private void binnedDataSetup(DIAMOND_File file,int[]receive,int apuntador)          
    {
        // The 66-byte record is the flag plus five 13-byte blocks, each a count byte followed by a
        // 12-byte name: speed at 1, axle 14, length 27, gap 40, headway 53.
        byte[]in=new byte[66];
        for(int i=0;i<66;i++)in[i]=(byte)receive[apuntador+i];

        DIAMOND_BinnedSetup binnedSetup=new DIAMOND_BinnedSetup();
        file.binnedSetup=binnedSetup;
        
        binnedSetup.numberspeed=in [ 1];
        binnedSetup.numberaxle=in [ 14];
        binnedSetup.numberlength=in [ 27];
        binnedSetup.numbergap=in [ 40];
        binnedSetup.numberheadway=in [ 53];

        binnedSetup.namespeed=S(in ,2,12);
        binnedSetup.nameaxle=S(in,15,12);
        binnedSetup.namelength=S(in,28,12);
        binnedSetup.namegap=S(in,41,12);
        binnedSetup.nameheadway=S(in,54,12);
        
        binnedSetup.retrieved=true;

        // Min/max tables are sized from the counts just read; gap and headway get no tables.
        file.minAxleBinTable=new int[binnedSetup.numberaxle];                       
        file.minSpeedBinTable=new int[binnedSetup.numberspeed];                    
        file.minLengthBinTable=new int[binnedSetup.numberlength];                  
        file.maxAxleBinTable=new int[binnedSetup.numberaxle];                       
        file.maxSpeedBinTable=new int[binnedSetup.numberspeed];                    
        file.maxLengthBinTable=new int[binnedSetup.numberlength];                  
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="counterSerialNumber">    
    private void counterSerialNumber(DIAMOND_File file,int[]receive,int apuntador)          
    {
        // The serial number is bytes 1-31 of the 32-byte record, trimmed.
        byte[]in=new byte[32];
        for(int i=0;i<32;i++)in[i]=(byte)receive[apuntador+i];
        
        DIAMOND_SerialNumber serialNumber =new DIAMOND_SerialNumber();  
        serialNumber.serialnumber=S(in ,1,31);// counter serial number
        serialNumber.retrieved=true;
        
        file.serialNumber=serialNumber;
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="laneConfiguration">    
    private void laneConfiguration(DIAMOND_File file,int[]receive,int apuntador,int flag)          
    {
        byte[]in=new byte[25];
        for(int i=0;i<25;i++)in[i]=(byte)receive[apuntador+i];
        
        // si el carril ya está configurado, se desplaza su número en 8
        for(int i=0;i<file.llaneConfiguration.size();i++)
        {
            DIAMOND_LaneConfiguration laneConfiguration = file.llaneConfiguration.get(i);
            // Each match adds 128, i.e. 8 to flag/16, and later entries are compared with the
            // shifted number: with lanes 3 and 11 already stored, a third 0x30 becomes 0x130, lane
            // 19.
            if(laneConfiguration.lane==(flag/16))
                flag=flag+128;
        }        
        DIAMOND_LaneConfiguration laneConfiguration=new DIAMOND_LaneConfiguration();
        
        // Information text is bytes 1-15; mode and sensor are the signed bytes 16 and 17 as they
        // stand.
        laneConfiguration.information=S(in ,1,15);
        laneConfiguration.mode=in[ 16];
        laneConfiguration.sensor=in[ 17];
        // Byte 18 packs count-only in bit 7, number of groups in bits 6-4 and group in bits 3-1.
        laneConfiguration.countonly        =DIAMOND_SubCharSet (in[18],7,1);
        laneConfiguration.numbergroups     =DIAMOND_SubCharSet (in[18],6,3);
        laneConfiguration.group           =DIAMOND_SubCharSet (in[18],3,3);
        // Sensor spacing and operator number are little-endian words at bytes 19-20 and 22-23;
        // byte 24 is not read.
        laneConfiguration.sensordspacing   =DIAMOND_Word       (in[19],in[20]);
        laneConfiguration.secondlooplength =in[21];
        laneConfiguration.operatornumber =DIAMOND_Word       (in[22],in[23]);
        laneConfiguration.lane=flag/16;
        
        file.llaneConfiguration.add(laneConfiguration);
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="countData">    
    private void countData(DIAMOND_File file,int[]in,int apuntador)          
    {
        DIAMOND_Count count =new DIAMOND_Count();
        // One word per active lane, read from the position just after the flag.
        count.valores=new int[file.header.activelanes];
        file.lcount.add(count);
        
        for(int i=0;i<file.header.activelanes;i++)
        {
            count.valores[i]= DIAMOND_Word((byte)in[apuntador],(byte)in[apuntador+1]);
            // 65535, the all-ones word, is stored as 0.
            if (count.valores[i]==65535) 
                count.valores[i]=0;
            apuntador+=2;            
        }        
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="binnedAxleData">    
    private void binnedAxleData(DIAMOND_File file,int[]in,int apuntador)          
    {
        DIAMOND_Binned binnedAxle=new DIAMOND_Binned();
        // Values are laid out lane by lane, each lane holding all its bins, so valores[lane][bin]
        // follows stream order.
        binnedAxle.valores=new int[file.header.activelanes][file.binnedSetup.numberaxle];
        file.lbinnedAxle.add(binnedAxle);
            
        for(int i=0;i<file.header.activelanes;i++)
        {
            for(int j=0;j<file.binnedSetup.numberaxle;j++)
            {
                binnedAxle.valores[i][j]= DIAMOND_Word((byte)in[apuntador],(byte)in[apuntador+1]);
                if (binnedAxle.valores[i][j]==65535) 
                    binnedAxle.valores[i][j]=0;
                apuntador+=2;            
            }
        }
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="binnedSpeedData">    
    private void binnedSpeedData(DIAMOND_File file,int[]in,int apuntador)          
    {
        DIAMOND_Binned binnedSpeed=new DIAMOND_Binned();
        // Same lane-major layout as binnedAxleData, sized by the speed bin count.
        binnedSpeed.valores=new int[file.header.activelanes][file.binnedSetup.numberspeed];
        file.lbinnedSpeed.add(binnedSpeed);
        
        for(int i=0;i<file.header.activelanes;i++)
        {
            for(int j=0;j<file.binnedSetup.numberspeed;j++)
            {
                binnedSpeed.valores[i][j]= DIAMOND_Word((byte)in[apuntador],(byte)in[apuntador+1]);
                if (binnedSpeed.valores[i][j]==65535) 
                    binnedSpeed.valores[i][j]=0;
                apuntador+=2;            
            }
        }
    }        
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="binnedLengthData">    
    private void binnedLengthData(DIAMOND_File file,int[]in,int apuntador)          
    {
        DIAMOND_Binned length=new DIAMOND_Binned();
        // Same lane-major layout, sized by the length bin count.
        length.valores=new int[file.header.activelanes][file.binnedSetup.numberlength];
        file.lbinnedLength.add(length);
        
        for(int i=0;i<file.header.activelanes;i++)
        {
            for(int j=0;j<file.binnedSetup.numberlength;j++)
            {
                length.valores[i][j]= DIAMOND_Word((byte)in[apuntador],(byte)in[apuntador+1]);
                if (length.valores[i][j]==65535) 
                    length.valores[i][j]=0;
                apuntador+=2;            
            }
        }
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="binnedSpeedxLengthData">    
    private int binnedSpeedxLengthData(DIAMOND_File file,int[]in,int apuntador)          throws Exception
    {
        // cada bin de longitud va precedido de su número y seguido del siguiente flag 0x96
        int flag=0x96;
        DIAMOND_Binned speedcxlength=new DIAMOND_Binned();
        // Indexed [lane][length bin][speed bin], although the stream nests the lanes inside each
        // length bin.
        speedcxlength.valores2=new int[file.header.activelanes][file.binnedSetup.numberlength][file.binnedSetup.numberspeed];
        file.lbinnedSpeedxLenght.add(speedcxlength);
        
        for(int i=0;i<file.binnedSetup.numberlength;i++)
        {
            // The check runs before each block: the first uses the initial value, later ones the
            // byte read after the previous block, and a mismatch throws into retrieveFile's catch
            // block.
            if(flag!=0x96)throw new Exception();
            // The leading bin number byte is consumed to reach the counts; the loop index i, not
            // this byte, selects the slot.
            int lengthbin=in[apuntador];apuntador++;
            for(int j=0;j<file.header.activelanes;j++)
            {
                for(int k=0;k<file.binnedSetup.numberspeed;k++)
                {
                    int valor=DIAMOND_Word((byte)in[apuntador],(byte)in[apuntador+1]);
                    speedcxlength.valores2[j][i][k]=valor;
                    
                    if (speedcxlength.valores2[j][i][k]==65535) 
                        speedcxlength.valores2[j][i][k]=0;
                    
                    apuntador+=2;            
                }
            }
            // Reads the byte after each block; after the last block this is the next record's
            // flag.
            flag=in[apuntador]&0xFF;apuntador++;
        }
        // Steps back one so retrieveFile reads that flag: with 2 length bins, 1 lane and 3 speed
        // bins each block is 1+6+1 = 8 bytes, so starting at p the return is p+15.
        return apuntador-1;        
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="binnedSpeedxAxleData">    
    private int binnedSpeedxAxleData(DIAMOND_File file,int[]in,int apuntador)          throws Exception
    {
        // cada bin de ejes va precedido de su número y seguido del siguiente flag 0x97
        int flag=0x97;
        DIAMOND_Binned speedcxaxle=new DIAMOND_Binned();
        // Same block layout as binnedSpeedxLengthData, with axle bins in place of length bins and
        // 0x97 as the repeated flag.
        speedcxaxle.valores2=new int[file.header.activelanes][file.binnedSetup.numberaxle][file.binnedSetup.numberspeed];
        file.lbinnedSpeedxAxle.add(speedcxaxle);
        
        for(int i=0;i<file.binnedSetup.numberaxle;i++)
        {
            if(flag!=0x97)throw new Exception();
            int axlebin=in[apuntador];apuntador++;
            for(int j=0;j<file.header.activelanes;j++)
            {
                for(int k=0;k<file.binnedSetup.numberspeed;k++)
                {
                    int valor=DIAMOND_Word((byte)in[apuntador],(byte)in[apuntador+1]);
                    speedcxaxle.valores2[j][i][k]=valor;
                    
                    if (speedcxaxle.valores2[j][i][k]==65535) 
                        speedcxaxle.valores2[j][i][k]=0;
                    
                    apuntador+=2;            
                }
            }
            flag=in[apuntador]&0xFF;apuntador++;
        }
        return apuntador-1;        
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="rawData">    
    private int rawData(int carril,int[]in,int apuntador)          throws Exception
    {
        DIAMOND_RawData raw=new DIAMOND_RawData();
        
        raw.carril=carril;
        // Skips the flag byte.
        apuntador=apuntador+1;
        String bin="";
        String data="";
        // Builds a 32-character bit string from four bytes, most significant first, padding each
        // to 8 digits: 0x05 becomes 00000101.
        for(int i=0;i<4;i++)
        {
            bin=Integer.toBinaryString(in [apuntador]&0xFF);
            for(int j=bin.length();j<8;j++)data=data+"0";
            data=data+bin;
            apuntador++;
        }
        // Counting from the left of the string, bits 0-4 give hours, 5-10 minutes and 11-16
        // seconds.
        int horas      =Integer.parseInt(data.substring( 0,5),2);
        int minutos    =Integer.parseInt(data.substring( 5,11),2);
        int segundos   =Integer.parseInt(data.substring(11,17),2);
        SimpleDateFormat formato1 = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        DecimalFormat formato2=new DecimalFormat("00");

        // The date comes from the header start, not from the record, and the text is parsed in the
        // default time zone.
        raw.timestamp=formato1.parse(
                 formato2.format(header.startday)
                 +"/"+formato2.format(header.startmonth)
                 +"/"+formato2.format(header.startyear)
                 +" "+formato2.format(horas)
                 +":"+formato2.format(minutos)
                 +":"+formato2.format(segundos)
                 ).getTime(); 

        // Bits 17-20 hold axles minus one, so 1 to 16 axles; bits 21-31 hold tenths, e.g. 1234
        // gives 123.4.
        raw.ejes       =Integer.parseInt(data.substring(17,21),2)+1;
        raw.velocidad  =Integer.parseInt(data.substring(21,32),2)/10f;
        // One spacing per gap between axles: 2 axles give one 2-byte spacing, making the record
        // 1+4+2 = 7 bytes.
        raw.longitudejes  =new int[raw.ejes-1];
        
        for(int i=0;i<raw.longitudejes.length;i++)
        {
            int longitud1=in[apuntador]&0xFF;apuntador++;
            int longitud2=in[apuntador]&0xFF;apuntador++;
            // Spacings are little-endian and summed into longitud.
            raw.longitudejes[i]= longitud1+ longitud2*256;
            raw.longitud+=raw.longitudejes[i];            
        }
        
        this.raw.add(raw);        
        // Returns the position after the last spacing, which is the next flag.
        return apuntador;
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="rawDataError">    
    private int rawDataError(int carril,int[]in,int apuntador)          throws Exception
    {
        // vehículo marcado: solo hora, sin velocidad ni longitud
        DIAMOND_RawData raw=new DIAMOND_RawData();
        
        raw.carril=carril;
        // Skips the flag byte.
        apuntador=apuntador+1;
        String bin="";
        String data="";
        for(int i=0;i<4;i++)
        {
            bin=Integer.toBinaryString(in [apuntador]&0xFF);
            for(int j=bin.length();j<8;j++)data=data+"0";
            data=data+bin;
            apuntador++;
        }
        SimpleDateFormat formato1 = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        DecimalFormat formato2=new DecimalFormat("00");
        int horas      =Integer.parseInt(data.substring( 0,5),2);
        int minutos    =Integer.parseInt(data.substring( 5,11),2);
        int segundos   =Integer.parseInt(data.substring(11,17),2);
        
        // -1 marks speed and length as absent; the axle bits are not decoded, so this record is
        // always the flag plus 4 bytes.
        raw.velocidad=-1;
        raw.longitud=-1;
        // Same date handling as rawData: header start day with the decoded time, parsed in the
        // default time zone.
        raw.timestamp=formato1.parse(
                formato2.format(header.startday)
                + "/" + formato2.format(header.startmonth) 
                + "/" + formato2.format(header.startyear)
                + " " + formato2.format(horas) 
                + ":" + formato2.format(minutos)
                + ":" + formato2.format(segundos)
                ).getTime();
        
        this.raw.add(raw);
        return apuntador;
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="errorBininfo">    
    private void errorBininfo(DIAMOND_File file,int[]in,int apuntador)          
    {
        DIAMOND_Binned binInfo=new DIAMOND_Binned();
        // Four words per lane, lane-major, with 65535 stored as 0.
        binInfo.valores=new int[file.header.activelanes][4];
        file.lbinnedError.add(binInfo);
        
        for(int i=0;i<file.header.activelanes;i++)
        {
            for(int j=0;j<4;j++)// 4 valores por carril
            {
                 binInfo.valores[i][j]= DIAMOND_Word((byte)in[apuntador],(byte)in[apuntador+1]);
                 if (binInfo.valores[i][j]==65535) binInfo.valores[i][j]=0;
                 apuntador+=2;
            }
        }
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="recordInterval">    
    private void recordInterval(DIAMOND_File file,int[]in,int apuntador)          
    {
        file.recordInterval=new DIAMOND_RecordInterval(); 
        // apuntador already points past the flag; the minutes are a little-endian word.
        file.recordInterval.minutes=DIAMOND_Word((byte)in[apuntador],(byte)in[apuntador+1]);
        file.recordInterval.retrieved=true;
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="enfOfFile">    
    private void enfOfFile(DIAMOND_File file,int[]receive,int apuntador)          
    {
        // The 6-byte record is decoded starting from the flag byte.
        byte[]in=new byte[6];
        for(int i=0;i<6;i++)in[i]=(byte)receive[apuntador+i];

        DIAMOND_EndOfFile eof=new DIAMOND_EndOfFile();
        
        // Bytes 1-2 pack the date like the header start; byte 3 bits 7-3 hold hour, minute spans
        // byte 3 bits 2-0 and byte 4 bits 7-5, second spans byte 4 bits 4-0 and byte 5 bit 7, and
        // hundredths are byte 5 bits 6-0.
        eof.year =DIAMOND_SubCharSet (in[1],7,7);
        eof.month =DIAMOND_SubWordSet (in[1],in[2],8,4);
        eof.day=DIAMOND_SubCharSet (in[2],4,5);
        eof.hour=DIAMOND_SubCharSet (in[3],7,5);
        eof.minute=DIAMOND_SubWordSet( in[3],in[4],10,6);
        eof.second=DIAMOND_SubWordSet( in[4],in[5],12,6);
        eof.hundredseconds=DIAMOND_SubCharSet (in[5],6,7);
        eof.retrieved=true;
        
        file.endOfFile=eof;
        
        // Needs header and recordInterval to be set; the end-of-file time itself is not used for
        // the timestamps.
        DIAMOND_Header h=file.header;
        long periodoMs = file.recordInterval.minutes*60L*1000L;
        
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.set(Calendar.DAY_OF_MONTH,h.startday);
        calendarStart.set(Calendar.MONTH,h.startmonth-1);
        calendarStart.set(Calendar.YEAR,h.startyear+2000);
        calendarStart.set(Calendar.HOUR_OF_DAY,h.starthour);
        calendarStart.set(Calendar.MINUTE,h.startminute);
        calendarStart.set(Calendar.SECOND, 0);
            calendarStart.set(Calendar.MILLISECOND, 0);

        Calendar calendarStop = Calendar.getInstance();
        calendarStop.set(Calendar.DAY_OF_MONTH,h.stopday);
        calendarStop.set(Calendar.MONTH,h.stopmonth-1);
        calendarStop.set(Calendar.YEAR,h.stopyear+2000);
        calendarStop.set(Calendar.HOUR_OF_DAY,h.stophour);
        calendarStop.set(Calendar.MINUTE,h.stopminute);
        calendarStop.set(Calendar.SECOND, 0);
            calendarStop.set(Calendar.MILLISECOND, 0);

        // Stop is exclusive and values are stored as computed, without TimeUtils.thisperiod.
        while (periodoMs>0 && calendarStart.before(calendarStop) )
        {
            file.ltimestamps.add(calendarStart.getTimeInMillis());
            calendarStart.setTimeInMillis(calendarStart.getTimeInMillis()+periodoMs);
        }
        
        if (file.lbinnedAxle.size()>0)      if (file.lbinnedAxle.size()!=file.ltimestamps.size())return;
        if (file.lbinnedSpeed.size()>0)     if (file.lbinnedSpeed.size()!=file.ltimestamps.size())return;
        if (file.lbinnedLength.size()>0)    if (file.lbinnedLength.size()!=file.ltimestamps.size())return;
        if (file.lbinnedError.size()>0)     if (file.lbinnedError.size()!=file.ltimestamps.size())return;
        if (file.lcount.size()>0)           if (file.lcount.size()!=file.ltimestamps.size())return;
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="V(...,...)">    
    private int V(byte[]trama)
    {
        // Parses the bytes as a hexadecimal string
        return Integer.parseInt(new String(trama),16);
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="V(int[],...,...)">    
    private int V(int[]trama,int apuntador,int longitud)
    {
        // Reads longitud entries as characters of hex text, e.g. '1','F' gives 31; non-hex text
        // throws NumberFormatException.
        byte[]aux=new byte[longitud];
        for (int i=apuntador;i<apuntador+longitud;i++) aux[i-apuntador]=(byte)trama[i];
        
        return Integer.parseInt(new String(aux),16);
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="S(int[],...,...)">    
    private String S(int[]trama,int apuntador,int longitud)
    {
        // Bytes become a String in the platform default charset; trim drops leading and trailing
        // characters up to space, NUL padding included.
        byte[]cadena=new byte[longitud];
        for(int i=apuntador;i<apuntador+longitud;i++)cadena[i-apuntador]=(byte)trama[i];
        return new String(cadena).trim();
    }    
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="S(byte[],...,...)">    
    private String S(byte[]trama,int apuntador,int longitud)
    {
        // Same as the int[] overload, for an already narrowed byte array.
        byte[]cadena=new byte[longitud];
        for(int i=apuntador;i<apuntador+longitud;i++) cadena[i-apuntador]=trama[i];
        return new String(cadena).trim();
    }    
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="DIAMOND_SubCharSet(...,...,...)">    
    private int DIAMOND_SubCharSet(byte in,int bit,int length)
    {
        // extracts 'length' bits whose highest bit is 'bit'
        int out=0; 
        // Builds a mask of bits bit-length+1 through bit, then shifts down: byte 0xB5 with bit 4,
        // length 5 masks 0x1F and gives 21. The mask never reaches past bit 7, so sign extension
        // of the byte does not affect the result.
        for(int i=bit-length+1;i<=bit;i++) out+=1<<i;
        out &=in;
        out>>=bit-length+1;
        return out;
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="DIAMOND_SubWordSet(...,...,...,...)">    
    private int DIAMOND_SubWordSet(byte high,byte low,int bit,int length)
    {
        // extracts 'length' bits whose highest bit is 'bit' from the 16-bit word high:low
        int out=0;
        
        int h=(int)high;
        int l=(int)low;
        
            // Bytes are made unsigned before joining so a negative high byte cannot set the upper
            // bits.
            if (h<0) h=256+h;            
            if (l<0) l=256+l;            
        
        int in=(h<<8)+l;
        
        // Example: high 0x01 and low 0xA0 with bit 8, length 4 keep bits 5-8 of 0x01A0 and give
        // 13.
        for(int i=bit-length+1;i<=bit;i++) out+=1<<i;
        out &=in;
        out>>=bit-length+1;
        return out;
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="DIAMOND_Word(...,...)">    
    private int DIAMOND_Word(byte low,byte high)
    {
        // unsigned little-endian 16-bit word
            int h=(int)high;
            int l=(int)low;
        
            // Bytes are made unsigned first; low 0x34 and high 0x12 give 0x1234, 4660, and two
            // 0xFF bytes give 65535.
            if (h<0) h=256+h;            
            if (l<0) l=256+l;            
            int valor=(h<<8)+l;

            return valor;
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="F(...,...)">    
    private String F(int numero,int longitud)
    {
        String s=numero+"";
        // Prepends zeros while the loop counter is below the remaining gap; with longitud 2, 7
        // becomes "07" and values of two or more digits are unchanged.
        for(int i=0;i<longitud-s.length();i++)s="0"+s;
        return s;
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="FS(...,...)">    
    private String FS(int numero,int longitud)
    {
        String s=numero+"";
        // Same loop with spaces: with longitud 2, 7 becomes " 7".
        for(int i=0;i<longitud-s.length();i++)s=" "+s;
        return s;
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="IntToString(...,...)">    
    private String IntToString(int valor,int digitos)
    {
        try 
        { 
            String res="";
            // Pads by comparison with 1000, 100 and 10, so 42 becomes "0042" and values of 1000 or
            // more are unchanged.
            if (valor<1000) res+="0";
            if (valor<100) res+="0";
            if (valor<10) res+="0";
            res+=valor;
            return res;
                    
        } catch(Exception e){return ""+valor;}     
    }
    //</editor-fold>
}
