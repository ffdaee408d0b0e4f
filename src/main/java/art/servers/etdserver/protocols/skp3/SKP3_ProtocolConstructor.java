/*
 * Builds the query frames sent to an SKP3 device. Each method fills a fresh SKP3_ProtocolWriter
 * with the 'SKP3' header, a two-byte serial number, the command code and its parameters. It then
 * calls createMessage, which adds the checksum, escapes the bytes and frames them.
 */
package art.servers.etdserver.protocols.skp3;

public class SKP3_ProtocolConstructor 
{	
	
	// constructor para PING_CONTROLLER_QUERY 0x81
	public static byte[] readSerialNumber( int type )
	{
		SKP3_ProtocolWriter writer = new SKP3_ProtocolWriter( );
		
		writer.writeHeader();
		writer.writeSerialNumber( 0 );
		
		writer.write( SKP3_ProtocolWriter.PING_CONTROLLER_QUERY );
		
		
		// tipo de aparato
		writer.write( type );
		
		return writer.createMessage( );
	}
	
	// constructor para READ_STATUS_CONTROLLER_QUERY 0x8C
	public static byte[] readStatus( int serialNumber )
	{
		SKP3_ProtocolWriter writer = new SKP3_ProtocolWriter( );
		
		writer.writeHeader();
		writer.writeSerialNumber( serialNumber );	
		writer.write( SKP3_ProtocolWriter.READ_STATUS_CONTROLLER_QUERY );
		
		return writer.createMessage( );
	}
	
	
	
	// constructor para READ_DATA_QUERY 0xA0
	public static byte[] readCurrentTrafficData( int serialNumber, long timeMls, int cfg2 )
	{
		
		SKP3_ProtocolWriter writer = new SKP3_ProtocolWriter( );
		
		// Milliseconds become whole seconds (1500 becomes 1), and writeInt sends them as four
		// big-endian bytes.
		int time = (int) ( timeMls / 1000 );
		
		writer.writeHeader();
		writer.writeSerialNumber( serialNumber );	
		writer.write( SKP3_ProtocolWriter.READ_DATA_QUERY );
		
		
		writer.write( 0x00 ); 
		
		
		writer.write( cfg2 ); 
		
		
		writer.write( 0x00 );
		writer.write( 0x00 );
		
		writer.writeInt( time ); 
		writer.write( 0 );
	
		return writer.createMessage( );
	}
	
}
