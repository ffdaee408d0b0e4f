/*
 * One vehicle record, with a method that prints it to standard output.
 */
package art.servers.etdserver.protocols.diamond.file;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DIAMOND_RawData {
	public long timestamp;
	public int carril;
	public float velocidad;
	public int longitud;
	public int[] longitudejes={};
	public int ejes;
	
	/**
	 * Formats timestamp as epoch milliseconds in the local time zone, then prints the axle lengths
	 * after " [ " on the same line, with no line break and without ejes.
	 */
	public void print() {
		SimpleDateFormat formato1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); 
		System.out.print(formato1.format(new Date(timestamp))+", lane = "+carril+", speed = "+velocidad+", length = "+longitud+" [ ");
		for(int i=0; i<longitudejes.length; i++) {
			System.out.print(longitudejes[i]+" ");
		}
	}
}
