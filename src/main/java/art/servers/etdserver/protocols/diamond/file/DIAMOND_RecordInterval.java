/*
 * Plain record of an interval in minutes, plus a retrieved flag.
 */
package art.servers.etdserver.protocols.diamond.file;

public final class DIAMOND_RecordInterval {
    
	public int minutes;
	public boolean retrieved;
}
