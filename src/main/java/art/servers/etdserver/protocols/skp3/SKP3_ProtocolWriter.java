/*
 * Builds outgoing SKP3 frames in an in-memory byte buffer and defines the protocol's command,
 * error, alarm, data identifier and multiplier codes. Callers write the header, serial number,
 * command and parameters with the write methods. createMessage then copies the buffer, appends a
 * sum-modulo-256 checksum, escapes MASK and 0x7E bytes through applyMask, and wraps the result
 * between STX and ETX. Multi-byte values are written big-endian.
 */
package art.servers.etdserver.protocols.skp3;

import java.io.ByteArrayOutputStream;

public class SKP3_ProtocolWriter
{
	/**
	 * STX and ETX share the value 0x7E, so the single STX test in applyMask escapes both
	 * delimiters.
	 */
	public static final int STX = 0x7E;
	public static final int ETX = 0x7E;
	/**
	 * Inside a frame, a data byte equal to MASK is sent as MASK then MASK_FLAG, and one equal to
	 * 0x7E as MASK then STX_FLAG.
	 */
	public static final int MASK = 0x7D;
	public static final int STX_FLAG = 0x5E;
	public static final int MASK_FLAG = 0x5D;
	
	/**
	 * Each query code has bit 0x80 set, and its response code is the same value with that bit
	 * cleared: 0x8C pairs with 0x0C, and 0xC7 with 0x47.
	 */
	public static final int PING_CONTROLLER_QUERY = 0x81;
	public static final int PING_CONTROLLER_RESPONSE = 0x01;
	
	public static final int READ_SLAVE_DRIVER_VERSION_QUERY = 0x86;
	public static final int READ_SLAVE_DRIVER_VERSION_RESPONSE = 0x06;
	
	public static final int RESET_SLAVE_DRIVER_QUERY = 0xC7;
	public static final int RESET_SLAVE_DRIVER_RESPONSE = 0x47;
	
	public static final int CONFIGURE_DRIVER_QUERY = 0x8A;
	public static final int CONFIGURE_DRIVER_RESPONSE = 0x0A;
	
	public static final int READ_WRITE_TIME_QUERY = 0x8B;
	public static final int READ_WRITE_TIME_RESPONSE = 0x0B;
	
	public static final int READ_STATUS_CONTROLLER_QUERY = 0x8C;
	public static final int READ_STATUS_CONTROLLER_RESPONSE = 0x0C;
	
	public static final int READ_EVENT_QUERY = 0x8F;
	public static final int READ_EVENT_RESPONSE = 0x0F;
	
	public static final int READ_DATA_QUERY = 0xA0;
	public static final int READ_DATA_RESPONSE = 0x20;
	
	public static final int CLEAR_EVENTS_QUERY = 0xCF;
	public static final int CLEAR_EVENTS_RESPONSE = 0x4F;
	
	public static final int READ_DIAGNOSIS_DATA_QUERY = 0x90;
	public static final int READ_DIAGNOSIS_DATA_RESPONSE = 0x10;
		
	
	/**
	 * Each error flag is a separate bit, so several can be combined in one value and tested with a
	 * bitwise AND.
	 */
	public static final int ERROR_CFG_EXTERNAL_MEMORY = 0x01;	
	public static final int ERROR_CFG_RAM = 0x02;	
	public static final int ERROR_CFG_FLASH = 0x04;	
	public static final int ERROR_CFG_FRAM = 0x08;	
	public static final int ERROR_CFG_RTC = 0x10;	
	public static final int ERROR_CFG_WIZNET = 0x20;	
	public static final int ERROR_CFG_CPLD_HW = 0x40;	
	public static final int ERROR_CFG_CPLD_SW = 0x80;

	/**
	 * Alarm values repeat across groups (0xFFFF appears in every one), so a value alone does not
	 * identify its group.
	 */
	public static final int ALARM_CFG_EXTERNAL_MEMORY_READ_ERROR = 0xFFFF;	

	public static final int ALARM_CFG_RAM_UNINITIALISED = 0xFFFF;	
	public static final int ALARM_CFG_RAM_SHORTCIRCUIT_DATA = 0xFFFE;	
	public static final int ALARM_CFG_RAM_SHORTCIRCUIT_ADDRESS = 0xFFFD;	
	
	public static final int ALARM_CFG_FLASH_UNINITIALISED = 0xFFFF;	
	public static final int ALARM_CFG_FLASH_LACK_COMMS = 0xFFFE;	
	public static final int ALARM_CFG_FLASH_MODEL_ERROR = 0xFFFD;	
	
	public static final int ALARM_CFG_FRAM_UNINITIALISED = 0xFFFF;	
	public static final int ALARM_CFG_FRAM_LACK_COMMS = 0xFFFE;
	
	public static final int ALARM_CFG_RTC_UNINITIALISED = 0xFFFF;
	public static final int ALARM_CFG_RTC_LACK_COMMS = 0xFFFE;
	
	public static final int ALARM_CFG_WIZNET_UNINITIALISED = 0xFFFF;
	public static final int ALARM_CFG_WIZNET_NO_COMMS = 0xFFFD;
	
	public static final int ALARM_CFG_CPLD_HW_UNKNOWN_ERROR = 0xFFFF;
	public static final int ALARM_CFG_CPLD_HW_WRITE_ERROR = 0xFFFE;
	public static final int ALARM_CFG_CPLD_HW_LIMIT_EXCEEDED = 0xFFFD;
	public static final int ALARM_CFG_CPLD_HW_UNKNOWN_COMMAND = 0xFFFC;
	public static final int ALARM_CFG_CPLD_HW_UNKNOWN_STATE = 0xFFFB;
	public static final int ALARM_CFG_CPLD_HW_OVERFLOW = 0xFFFA;
	public static final int ALARM_CFG_CPLD_HW_LACK_BUFFER_SPACE1 = 0xFFF9;
	public static final int ALARM_CFG_CPLD_HW_LACK_BUFFER_SPACE2 = 0xFFF8;
	
	public static final int ALARM_CFG_CPLD_SW_UNKNOWN_ERROR = 0xFFFF;
	public static final int ALARM_CFG_CPLD_SW_WRITE_ERROR = 0xFFFE;
	public static final int ALARM_CFG_CPLD_SW_LIMIT_EXCEEDED = 0xFFFD;
	public static final int ALARM_CFG_CPLD_SW_UNKNOWN_COMMAND = 0xFFFC;
	public static final int ALARM_CFG_CPLD_SW_UNKNOWN_STATE = 0xFFFB;
	public static final int ALARM_CFG_CPLD_SW_OVERFLOW = 0xFFFA;
	public static final int ALARM_CFG_CPLD_SW_LACK_BUFFER_SPACE1 = 0xFFF9;
	public static final int ALARM_CFG_CPLD_SW_LACK_BUFFER_SPACE2 = 0xFFF8;
	
	
	
	public static final int DATA_ID_TOTAL_L1 = 0x31;
	public static final int DATA_ID_TOTAL_L2 = 0x33;
	public static final int DATA_ID_K1_L1 = 0x7;
	public static final int DATA_ID_K1_L2 = 0x9;
	public static final int DATA_ID_K2_L1 = 0xC3;
	public static final int DATA_ID_K2_L2 = 0x203;
	public static final int DATA_ID_K3_L1 = 0xC4;
	public static final int DATA_ID_K3_L2 = 0x204;
	public static final int DATA_ID_AVG_SPEED_L1 = 0x4D;
	public static final int DATA_ID_AVG_SPEED_L2 = 0x4E;
	public static final int DATA_ID_MAX_SPEED_L1 = 0x47;
	public static final int DATA_ID_MAX_SPEED_L2 = 0x48;
	
	public static final int DATA_ID_30_L1 = 0x14E;
	public static final int DATA_ID_30_L2 = 0x14F;
	public static final int DATA_ID_30_40_L1 = 0x14A;
	public static final int DATA_ID_30_40_L2 = 0x14B;
	public static final int DATA_ID_40_50_L1 = 0x14C;
	public static final int DATA_ID_40_50_L2 = 0x14D;
	public static final int DATA_ID_50_60_L1 = 0x3F;
	public static final int DATA_ID_50_60_L2 = 0x40;
	public static final int DATA_ID_60_70_L1 = 0x41;
	public static final int DATA_ID_60_70_L2 = 0x42;
	public static final int DATA_ID_70_80_L1 = 0x150;
	public static final int DATA_ID_70_80_L2 = 0x151;
	public static final int DATA_ID_80_90_L1 = 0x152;
	public static final int DATA_ID_80_90_L2 = 0x153;
	public static final int DATA_ID_90_100_L1 = 0x178;
	public static final int DATA_ID_90_100_L2 = 0x198;
	public static final int DATA_ID_100_110_L1 = 0x179;
	public static final int DATA_ID_100_110_L2 = 0x199;
	public static final int DATA_ID_110_120_L1 = 0x17A;
	public static final int DATA_ID_110_120_L2 = 0x19A;
	public static final int DATA_ID_120_130_L1 = 0x17B;
	public static final int DATA_ID_120_130_L2 = 0x19B;
	public static final int DATA_ID_130_140_L1 = 0x17C;
	public static final int DATA_ID_130_140_L2 = 0x19C;
	public static final int DATA_ID_140_150_L1 = 0x17D;
	public static final int DATA_ID_140_150_L2 = 0x19D;
	public static final int DATA_ID_150_160_L1 = 0x17E;
	public static final int DATA_ID_150_160_L2 = 0x19E;
	public static final int DATA_ID_160_170_L1 = 0x17F;
	public static final int DATA_ID_160_170_L2 = 0x19F;
	public static final int DATA_ID_170_180_L1 = 0x180;
	public static final int DATA_ID_170_180_L2 = 0x1A0;
	public static final int DATA_ID_180_L1 = 0x181;
	public static final int DATA_ID_180_L2 = 0x1A1;

	/**
	 * These are the cfg codes that SKP3_TrafficData.getValue turns into division by 1, 10, 100 and
	 * 1000.
	 */
	public static final int CFG_MULTIPLIER_1 = 0x0;
	public static final int CFG_MULTIPLIER_10 = 0x1;
	public static final int CFG_MULTIPLIER_100 = 0x2;
	public static final int CFG_MULTIPLIER_1000 = 0x3;


	
	/**
	 * Collects the unframed bytes of the message being built; createMessage reads this buffer but
	 * never changes it.
	 */
	private ByteArrayOutputStream bos = new ByteArrayOutputStream();
	
	
	public SKP3_ProtocolWriter()
	{				
	}


	
	
	
	/**
	 * ByteArrayOutputStream.write keeps only the low eight bits, so both 0x1FF and -1 are stored
	 * as 0xFF.
	 */
	public void write( int data ) {
		bos.write( data );
	}
	
	/**
	 * Big-endian: 0x1234 becomes 0x12 followed by 0x34.
	 */
	public void writeShort( int data ) {
		bos.write( (data >> 8) & 0xFF );
		bos.write( data & 0xFF );
	}
	
	public void writeInt( int data ) {
		bos.write( (data >> 24) & 0xFF );
		bos.write( (data >> 16) & 0xFF );
		bos.write( (data >> 8) & 0xFF );
		bos.write( data & 0xFF );
	}
	
	public void writeString( String data ) {
		// Each char is cut to its low eight bits, so only characters up to U+00FF pass through
		// unchanged.
		for( int i=0 ; i< data.length() ; i++ )
			bos.write( data.charAt( i ) );
	}
	
	public void write( int[] data ) {
		for( int i=0 ; i< data.length ; i++ )
			write( data[ i ] );
	}
	

	
	
	
	
	public void writeSerialNumber( int serialNumber )
	{
		// High byte first; the eight-bit write drops everything above bit 15, so 0x11234 goes out
		// as 0x12, 0x34.
		bos.write( serialNumber >> 8 );
		bos.write( serialNumber & 0xFF );
	}
	
	
	public void writeHeader() 
	{		
		bos.write( (int)'S' );
		bos.write( (int)'K' );
		bos.write( (int)'P' );
		bos.write( (int)'3' );
	}
	
	public void STX() {
		bos.write( STX );
	}
	
	public void ETX() {
		bos.write( ETX );
	}
	
	
    
    /**
     * Works in two passes: the first sizes the result, counting two slots for each MASK or 0x7E
     * byte; the second copies the bytes and replaces each of those with a two-byte escape. For
     * example, [0x41, 0x7E, 0x7D] needs length 5 and becomes [0x41, 0x7D, 0x5E, 0x7D, 0x5D].
     */
    public int[] applyMask( int[] command )
    {        
		// Reordenar la trama con mask
		int newLength = 0;
		
		for( int i=0 ; i<command.length ; i++ )
		{
			if( command[ i ] == MASK ||
				command[ i ] == STX ||
				command[ i ] == ETX ) 
				
				newLength++;	
			
			newLength++;		
		}
		
		int[] result = new int[ newLength ];
		
		int index = 0;
		for( int i=0 ; i<command.length ; i++ )
		{
			if( command[ i ] == MASK ) {
				result[ index++ ] = MASK;
				result[ index++ ] = MASK_FLAG;
			}
			else
			if( command[ i ] == STX ) {
				result[ index++ ] = MASK;
				result[ index++ ] = STX_FLAG;
			}
			else
				result[ index++ ] = command[ i ];
		}
		
		return result;
    }
	
	
	/**
	 * Works on copies held in fresh writers, so this writer's buffer stays intact and repeated
	 * calls return the same frame. The checksum is computed over the unescaped bytes, then payload
	 * and checksum are escaped together. Only after that are the unescaped STX and ETX added, so
	 * 0x7E appears only at the two ends of the frame.
	 */
	public byte[] createMessage()
	{
		SKP3_ProtocolWriter writer = new SKP3_ProtocolWriter();
		int[] command = toIntegerArray();
        writer.write( command );
		writer.write( writer.crc( command ) );
		
		
		return createMessageMask( writer.applyMask( writer.toIntegerArray() ) );

	}
	
	
	
	private byte[] createMessageMask( int[] command )
	{
		SKP3_ProtocolWriter writer = new SKP3_ProtocolWriter();
		writer.write( STX );
		writer.write( command );
		writer.write( ETX );
		
		return writer.toByteArray();
	}
	
	
	/**
	 * Sums all entries modulo 256; for the header alone, 83+75+80+51 = 289 gives 33. With
	 * non-negative input, such as toIntegerArray produces, the result lies in 0..255.
	 */
	public int crc( int[] command )
	{
        int crc = 0;
        
        for( int i=0 ; i<command.length ; i++ )
            crc += command[ i ];

        return crc % 256;
	}
    

	
	
	public byte[] toByteArray() {
		return bos.toByteArray();
	}

	public int[] toIntegerArray() {
		// The & 0xFF mask turns signed bytes into 0..255, so -2 becomes 254.
		byte[] data = bos.toByteArray();
		
		int[] result = new int[ data.length ];
		
		for( int i=0 ; i < data.length ; i++ )
			result[ i ] = data[ i ] & 0xFF;

		return result;
	}
	

}
