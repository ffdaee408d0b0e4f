/*
 * Plain record of a serial number string, plus a retrieved flag.
 */
package art.servers.etdserver.protocols.diamond.file;

public final class DIAMOND_SerialNumber {
    
	public String serialnumber;
	public boolean retrieved;
}
