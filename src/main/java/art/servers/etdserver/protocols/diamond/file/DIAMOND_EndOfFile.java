/*
 * Plain record of a date and time split into fields, plus a retrieved flag.
 */
package art.servers.etdserver.protocols.diamond.file;

public final class DIAMOND_EndOfFile {
    
	public int year,month,day,hour,minute,second,hundredseconds;
	public boolean retrieved;
}
