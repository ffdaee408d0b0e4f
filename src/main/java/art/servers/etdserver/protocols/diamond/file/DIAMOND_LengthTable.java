/*
 * Bin table with a count, a file name and parallel min and max arrays.
 */
package art.servers.etdserver.protocols.diamond.file;

public final class DIAMOND_LengthTable {
    
	public int numberbins;
	public String filename;
	public int minvalues[];
	public int maxvalues[];
}
