/*
 * Plain record of a date and time split into separate fields, plus a retrieved flag.
 */
package art.servers.etdserver.protocols.diamond.file;

public final class DIAMOND_TimeDate {
    
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	public int hseconds;
	public boolean retrieved;
}
