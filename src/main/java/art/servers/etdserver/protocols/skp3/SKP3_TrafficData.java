/*
 * Holds one decoded traffic value with its identifier and a cfg code that sets the divisor applied
 * to the raw value.
 */
package art.servers.etdserver.protocols.skp3;

public class SKP3_TrafficData
{
	public int identifier = 0;
	public int cfg = 0;
	public int value = 0;
	
	/**
	 * Divides by the power of ten selected by cfg: cfg 2 with value 1234 gives 12.34. Any cfg
	 * outside 0..3 returns the value unscaled.
	 */
	public float getValue()
	{
		try{
			if( cfg == SKP3_ProtocolWriter.CFG_MULTIPLIER_1 )
				return value;
		
			if( cfg == SKP3_ProtocolWriter.CFG_MULTIPLIER_10 )
				return (float)value / (float)10;
			
			if( cfg == SKP3_ProtocolWriter.CFG_MULTIPLIER_100 )
				return (float)value / (float)100;
			
			if( cfg == SKP3_ProtocolWriter.CFG_MULTIPLIER_1000 )
				return (float)value / (float)1000;
			
		}catch( Exception ex){}
		
		return value;
	}
	
	public String toString( )
	{
		try{
			// Builds a dashed separator line plus one line each for identifier, cfg and raw value,
			// ending every line with CR LF.
			String message = "--------------------------\r\n";
			message += "TrafficData Id   : " + identifier + "\r\n";
			message += "TrafficData Cfg  : " + cfg + "\r\n";
			message += "TrafficData Value: " + value + "\r\n";
			
			return message;
		}catch( Exception ex){}
		
		return super.toString();
	}
}
