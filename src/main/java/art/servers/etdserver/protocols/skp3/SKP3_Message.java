/*
 * Holds one received SKP3 frame as an int array and reads it in order through a cursor. setData
 * copies the input, passes it through SKP3_ProtocolAnalyser.unapplyMask and stores the returned
 * array, but it leaves the cursor where it was, so reset is needed before an instance is reused.
 * check consumes the five opening bytes (STX, then 'S', 'K', 'P', '3'). After that, readByte and
 * the multi-byte readers advance the cursor, and eof or eofCRC tell a reading loop where to stop.
 */
package art.servers.etdserver.protocols.skp3;

import art.library.utils.common.ArrayUtils;
import art.servers.etdserver.Shared;

public class SKP3_Message 
{
	private int[] data;
	/**
	 * Index of the next element readByte returns; every read advances it, and only reset moves it
	 * back to 0.
	 */
	private int pointer = 0;
	
	public SKP3_Message()
	{
	}
	
	public void setData( byte[] input ) 
	{
		// Bytes are widened to int here, so values 0x80 and above arrive negative (0xFE becomes
		// -2); readByte maps them back into 0..255.
		data = new int[ input.length ];
		
		for( int i=0 ; i<data.length ; i++ )
			data[i] = input[ i ];
		
		data = SKP3_ProtocolAnalyser.unapplyMask( data );
	}	
	
	public void setData( int[] input ) 
	{
		data = new int[ input.length ];
		
		for( int i=0 ; i<data.length ; i++ )
			data[i] = input[ i ];
		
		data = SKP3_ProtocolAnalyser.unapplyMask( data );
	}
	

	
	
	public void reset()
	{
		pointer = 0;
	}
	
	public int length() {
		return data.length;
	}
	
	public int readByte() throws Exception {
		// The cursor is incremented before the array access, so a read past the end throws
		// ArrayIndexOutOfBoundsException with the cursor already moved on.
		int v = data[ pointer++ ];
		if (v < 0)
		{
			v += 256;
		}
		return v;
	}
	

	
	
	
	
	
	public int readShort() throws Exception {
		// Little-endian: Java evaluates the left operand first, so the bytes 0x34 then 0x12 give
		// 0x1234.
		return readByte() + (readByte() << 8);
	}

	public int readShortHigh() throws Exception {
		// Big-endian: the bytes 0x12 then 0x34 give 0x1234.
		return (readByte() << 8) + readByte();
	}
	
	
	
	
	
	
	public int readInt() throws Exception {
		// Little-endian; a last byte of 0x80 or more makes the result negative, because the shift
		// by 24 reaches the sign bit.
		return readByte() + (readByte() << 8) + (readByte() << 16) + (readByte() << 24);
	}
	
	public int readIntHigh() throws Exception {
		return (readByte() << 24) + (readByte() << 16) + (readByte() << 8) + readByte();
	}
	
	
	
	
	
	
	
	public int[] readFully() throws Exception {
		// Copies everything from the cursor to the end without moving the cursor.
		int[] resultado = new int[ data.length - pointer ];
		System.arraycopy(data, pointer, resultado, 0, resultado.length );
		return resultado;
	}
	
	public int[] readIntArray(int count) throws Exception {
		int [] resultado = new int[count];
		// Throws IndexOutOfBoundsException when count exceeds the number of elements left.
		System.arraycopy(data, pointer, resultado, 0, resultado.length);
		pointer = pointer + count;
		return resultado;
	}
	
	
	
	
	public boolean eof() { 
		// Turns true one element short of the end: with 10 elements it is true at cursor 9, so the
		// last element is left unread.
		return pointer >= (data.length - 1) ;
	}

	public boolean eofCRC() { 
		// The same test two elements short of the end: with 10 elements it is true at cursor 8.
		return pointer >= (data.length - 2) ;
	}
	
	public void check() throws Exception {
		// Must run with the cursor at 0; on success it leaves the cursor at index 5, just after
		// the header.
		if (readByte() != SKP3_ProtocolWriter.STX) throw new Exception(Shared.getMessage( "Message not start with 0x7E" ));
		
		int S = readByte();
		if (S != 'S') throw new Exception(Shared.getMessage( "Message has not S byte of SKP3: " + S ));
		
		int K = readByte();
		if (K != 'K') throw new Exception(Shared.getMessage( "Message has not K byte of SKP3: " + K ));
		
		int P = readByte();
		if (P != 'P') throw new Exception(Shared.getMessage( "Message has not P byte of SKP3: " + P ));
		
		int V = readByte();
		if (V != '3') throw new Exception(Shared.getMessage( "Message has not 3 byte of SKP3: " + V ));
	}
	
	
	public byte[] toByteArray() {
		return ArrayUtils.toByteArray( data );
	}
	
	
	public String toString( )
	{
		String result = "";
		
		try
		{			
			for( int i=0 ; i<data.length ; i++ )
			{
				// Each value prints as two hex digits and a space, so 126 prints as "7E ".
				String svalue = String.format( "%02X", (data[i] & 0xFF) );
				
				result += svalue + " ";	
			}
			
			
		}
		catch( Exception ex )
		{
		}
		
		
		return result;
	}
}
