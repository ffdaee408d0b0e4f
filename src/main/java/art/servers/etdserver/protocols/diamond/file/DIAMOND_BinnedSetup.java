/*
 * Plain record of the bin count and the name for each binning kind, plus a retrieved flag.
 */
package art.servers.etdserver.protocols.diamond.file;

public final class DIAMOND_BinnedSetup {
    
	public int numberspeed;
	public int numberaxle;
	public int numberlength;
	public int numbergap;
	public int numberheadway;
	public String namespeed;
	public String nameaxle;
	public String namelength;
	public String namegap;
	public String nameheadway;
	public boolean retrieved;
}
